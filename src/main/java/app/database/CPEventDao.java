/*
 * Keeps the CPEvents table of events, and clears their EventAttendee and CheckIOonSF rows, scoped
 * to the signed-in account in SwiperAppUtils.userAccount.accountId. InsertEvent looks for a row by
 * eid and that account id and either inserts ten columns by position or defers to Update, which
 * writes by column name; GetCPEvent and SelectAllCPEvent read the same ten positions back.
 * changeeventisActive and deleteeventwhereisactivefalse work as a pair: the first marks every
 * event in the shared SwiperAppUtils.events list inactive, the second deletes rows still inactive
 * with their dependent rows. SwiperAppUtils.userAccount must be set before most methods run.
 */
package app.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.db.Cell;
import app.db.DatabaseHelper;
import app.payment.Entity;
import com.jalnevo.swiper1.objects.CPEvent;

import java.util.Vector;

public class CPEventDao extends BaseDao<CPEvent> {

    /**
     * Removes one event of the current account by its eid; entity must be a CPEvent or the cast
     * throws before the try. Returns false only when execSQL throws, so deleting an absent eid
     * still returns true.
     */
    @Override
    public boolean Delete(Entity entity) {
        DatabaseHelper.openDataBase();
        CPEvent event = (CPEvent) entity;
        try {
            DatabaseHelper.database.execSQL("DELETE FROM CPEvents WHERE eid = ? and AccountNo=?",
                    new Object[]{event.eid, SwiperAppUtils.userAccount.accountId});
        } catch (Exception e) {

            return false;
        }
        return true;
    }

    public boolean DeleteAll() {
        DatabaseHelper.openDataBase();
        try {
            DatabaseHelper.database.execSQL("DELETE FROM CPEvents WHERE AccountNo=?",
                    new Object[]{SwiperAppUtils.userAccount.accountId});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Runs the same delete as Delete but keyed by a raw event id; failures are logged instead of
     * reported.
     */
    public void Deleteevent(String eventId) {
        DatabaseHelper.openDataBase();
        try {
            DatabaseHelper.database.execSQL("DELETE FROM CPEvents WHERE eid = ? and AccountNo=?",
                    new Object[]{eventId, SwiperAppUtils.userAccount.accountId});
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns the first row for eventId in the current account, or null when DatabaseHelper.get
     * returns null or anything in the outer try throws.
     */
    public CPEvent GetCPEvent(String eventId) {
        try {
            DatabaseHelper.openDataBase();
            String Query = "SELECT *FROM CPEvents WHERE eid=" + DatabaseUtils.sqlEscapeString(eventId) + " and AccountNo=" + DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.accountId);
            Cell[][] cells = DatabaseHelper.get(Query);
            CPEvent event = null;
            if (cells != null) {
                event = new CPEvent();

                // A failure while reading columns is swallowed here, so the caller can get an
                // event with only its leading fields filled.
                try {
                    event.eid = Obj2String(cells[0][0].value);
                    event.name = Obj2String(cells[0][1].value);
                    event.StartTime = Obj2String(cells[0][2].value);
                    event.EndTime = Obj2String(cells[0][3].value);
                    event.Accountid = Obj2String(cells[0][4].value);
                    event.lastSync = Obj2String(cells[0][5].value);
                    event.isActive = Obj2String(cells[0][6].value);
                    event.eventStatus = Obj2String(cells[0][7].value);
                    event.enameinternal = Obj2String(cells[0][8].value);
                    event.setAddressURL(Obj2String(cells[0][9].value));
                } catch (Exception ex) {
                }
            }
            return event;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean InsertEvent(CPEvent cpEvent) {
        SQLiteDatabase dataBase = null;
        try {
            dataBase = DatabaseHelper.openDataBase();
            dataBase.beginTransaction();
            String selectstate = "SELECT COUNT(*) FROM CPEvents WHERE eid=? and AccountNo=?";

            SQLiteStatement countrecords = dataBase.compileStatement(selectstate);
            String insertstate = "INSERT INTO CPEvents VALUES(?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement loginrecords = dataBase.compileStatement(insertstate);
            if (cpEvent != null) {

                countrecords.bindString(1, cpEvent.eid);
                countrecords.bindString(2, SwiperAppUtils.userAccount.accountId);
                if (countrecords.simpleQueryForLong() != 0) {

                    Update(cpEvent);

                } else {
                    // A null field makes bindString throw IllegalArgumentException; the catch logs
                    // it and endTransaction rolls the transaction back.
                    loginrecords.bindString(1, cpEvent.eid);
                    loginrecords.bindString(2, cpEvent.name);
                    loginrecords.bindString(3, cpEvent.StartTime);
                    loginrecords.bindString(4, cpEvent.EndTime);
                    loginrecords.bindString(5, cpEvent.Accountid);
                    loginrecords.bindString(6, cpEvent.lastSync);
                    loginrecords.bindString(7, cpEvent.isActive);
                    loginrecords.bindString(8, cpEvent.eventStatus);
                    loginrecords.bindString(9, cpEvent.enameinternal);
                    loginrecords.bindString(10, cpEvent.getAddressURL());
                    loginrecords.executeInsert();

                }
            }
            dataBase.setTransactionSuccessful();
            countrecords.close();
            loginrecords.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            dataBase.endTransaction();
        }

        return false;
    }

    @Override
    public Vector<CPEvent> SelectAllCPEvent(final String accountNo) {
        Vector<CPEvent> events = new Vector<CPEvent>();
        DatabaseHelper.openDataBase();

        Cell[][] cells = DatabaseHelper.get("select *from CPEvents where AccountNo=" + DatabaseUtils.sqlEscapeString(accountNo));

        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                CPEvent event = new CPEvent();
                event.eid = Obj2String(cells[i][0].value);
                event.name = Obj2String(cells[i][1].value);
                event.StartTime = Obj2String(cells[i][2].value);
                event.EndTime = Obj2String(cells[i][3].value);
                event.Accountid = Obj2String(cells[i][4].value);
                event.lastSync = Obj2String(cells[i][5].value);
                event.isActive = Obj2String(cells[i][6].value);
                event.eventStatus = Obj2String(cells[i][7].value);
                event.enameinternal = Obj2String(cells[i][8].value);
                event.setAddressURL(Obj2String(cells[i][9].value));

                events.add(event);
            }
        }
        return events;
    }

    @Override
    public boolean Update(Entity entity) {
        CPEvent cpEvent = (CPEvent) entity;
        try {
            DatabaseHelper.openDataBase();
        } catch (Exception ex) {
        }
        ContentValues values = new ContentValues();
        values.put("eid", "" + cpEvent.eid);
        values.put("ename", "" + cpEvent.name);
        // StartTime and EndTime are written only when they are neither empty nor the text "null"
        // in any case, so a blank value keeps the stored date; a Java null here throws
        // NullPointerException, which is not caught.
        if (!cpEvent.StartTime.equalsIgnoreCase("") && !cpEvent.StartTime.equalsIgnoreCase("null")) {
            values.put("StartDate", cpEvent.StartTime);
        }

        if (!cpEvent.EndTime.equalsIgnoreCase("") && !cpEvent.EndTime.equalsIgnoreCase("null")) {
            values.put("EndDate", cpEvent.EndTime);
        }
        values.put("AccountNo", cpEvent.Accountid);
        values.put("lastSync", cpEvent.lastSync);
        values.put("isActive", cpEvent.isActive);
        // An empty status keeps the stored one; unlike the dates, the text "null" is written as
        // is.
        if (!cpEvent.eventStatus.equalsIgnoreCase(""))
            values.put("eventStatus", cpEvent.eventStatus);
        values.put("enameinternal", cpEvent.enameinternal);
        values.put("eventAddress", cpEvent.getAddressURL());

        try {
            DatabaseHelper.database.update("CPEvents", values, "eid=? and AccountNo=?",
                    new String[]{cpEvent.eid, SwiperAppUtils.userAccount.accountId});
            DatabaseHelper.database.releaseMemory();
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Marks every event in the shared SwiperAppUtils.events list inactive, on the object and in
     * its row, with one Update per event; deleteeventwhereisactivefalse later removes the rows
     * still marked 'false'.
     */
    public void changeeventisActive() {
        for (int i = 0; i < SwiperAppUtils.events.size(); i++) {
            CPEvent cpEvent = SwiperAppUtils.events.get(i);
            cpEvent.isActive = "false";
            Update(cpEvent);
        }
    }

    /**
     * Deletes each event of the current account whose isActive reads "false" in any case, then its
     * EventAttendee and CheckIOonSF rows. The deletes run without a transaction, so an exception
     * ends the loop quietly and leaves the events already handled deleted.
     */
    public void deleteeventwhereisactivefalse() {
        DatabaseHelper.openDataBase();
        Vector<CPEvent> Events = SelectAllCPEvent(SwiperAppUtils.userAccount.accountId);
        try {
            for (int i = 0; i < Events.size(); i++) {
                CPEvent cpEvent = Events.get(i);
                if (cpEvent.isActive.equalsIgnoreCase("false")) {
                    DatabaseHelper.database.execSQL("DELETE FROM CPEvents WHERE eid=? and isActive = 'false' and AccountNo=?",
                            new Object[]{cpEvent.eid, SwiperAppUtils.userAccount.accountId});
                    DatabaseHelper.database.execSQL("DELETE FROM EventAttendee WHERE eid = ? and AccountNo=?",
                            new Object[]{cpEvent.eid, SwiperAppUtils.userAccount.accountId});
                    DatabaseHelper.database.execSQL("DELETE FROM CheckIOonSF WHERE eid = ? and AccountNo=?",
                            new Object[]{cpEvent.eid, SwiperAppUtils.userAccount.accountId});
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reports whether accountno has at least one event row: a count of 3 gives true, 0 gives
     * false, and an exception is logged and gives false.
     */
    public boolean getcount(String accountno) {
        SQLiteDatabase dataBase = null;
        try {
            dataBase = DatabaseHelper.openDataBase();
            dataBase.beginTransaction();
            String selectstate = "SELECT COUNT(*) FROM CPEvents where AccountNo=?";

            SQLiteStatement countrecords = dataBase.compileStatement(selectstate);
            countrecords.bindString(1, accountno);

            long count = countrecords.simpleQueryForLong();

            dataBase.setTransactionSuccessful();
            countrecords.close();
            if (count != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            dataBase.endTransaction();
        }

        return false;

    }

    /**
     * Keeps, in input order, the events that have at least one CheckInandOut row for the session
     * account; for events A, B, C where only B has check-ins the result is [B]. With an empty list
     * countrecords stays null, close throws and is logged, and the empty vector is still returned.
     */
    public Vector<CPEvent> getnumberofeventhascheckins(Vector<CPEvent> events) {
        Vector<CPEvent> cpEvents = new Vector<>();
        SQLiteDatabase dataBase = null;
        try {
            dataBase = DatabaseHelper.openDataBase();
            dataBase.beginTransaction();
            SQLiteStatement countrecords = null;
            for (int i = 0; i < events.size(); i++) {
                String selectstate = "SELECT COUNT(*) FROM CheckInandOut where eid=? and AccountNo=?";

                countrecords = dataBase.compileStatement(selectstate);
                countrecords.bindString(1, events.get(i).eid);
                countrecords.bindString(2, SwiperAppUtils.userAccount.accountId);

                if (countrecords.simpleQueryForLong() != 0) {
                    cpEvents.add(events.get(i));
                }
            }

            dataBase.setTransactionSuccessful();

            countrecords.close();


        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            dataBase.endTransaction();
        }

        return cpEvents;

    }

    /**
     * True only when the event's lastSync is neither SQL NULL, which simpleQueryForString returns
     * as null, nor empty. With no matching row simpleQueryForString throws SQLiteDoneException,
     * which is logged and gives false.
     */
    public boolean islastSync(String eventid) {
        SQLiteDatabase dataBase = null;
        try {
            dataBase = DatabaseHelper.openDataBase();
            dataBase.beginTransaction();
            String selectstate = "SELECT lastSync FROM CPEvents where eid=? and AccountNo=?";

            SQLiteStatement countrecords = dataBase.compileStatement(selectstate);
            countrecords.bindString(1, eventid);
            countrecords.bindString(2, SwiperAppUtils.userAccount.accountId);

            String lastSync = countrecords.simpleQueryForString();

            dataBase.setTransactionSuccessful();
            countrecords.close();
            if (lastSync == null) {
                return false;
            } else if (lastSync.equalsIgnoreCase("")) {
                return false;
            } else {
                return true;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            dataBase.endTransaction();
        }

        return false;
    }
}

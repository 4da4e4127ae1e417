/*
 * Records check-in and check-out rows in CheckInandOut, each holding account id, event id,
 * attendee id, time and status, and answers queries over them. The insert, the deletes, the
 * per-attendee list and getcount take the account id from SwiperAppUtils.userAccount, while the
 * two DISTINCT listings take it as an argument. Rows are read back by the same column positions
 * the insert binds.
 */
package app.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.db.Cell;
import app.db.DatabaseHelper;
import com.jalnevo.swiper1.objects.EventAttendeeCheckin;

import java.util.Vector;

public class CheckInDao extends BaseDao<EventAttendeeCheckin> {
    /**
     * Deletes all check-in rows of the session account only; false means execSQL threw.
     */
    public boolean DeleteAll() {
        DatabaseHelper.openDataBase();
        try {
            DatabaseHelper.database.execSQL("DELETE FROM CheckInandOut where AccountNo=?", new Object[]{SwiperAppUtils.userAccount.accountId});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Deleteeventcheckinrecords and Deleterecordsofaevent run the same delete for one event of the
     * session account; errors are only logged.
     */
    public void Deleteeventcheckinrecords(String eventid) {
        DatabaseHelper.openDataBase();
        try {
            DatabaseHelper.database.execSQL("DELETE FROM CheckInandOut where eid=? AND AccountNo=?", new Object[]{eventid, SwiperAppUtils.userAccount.accountId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Deleterecordsofaevent(String eventid)
    {
        DatabaseHelper.openDataBase();
        try {
            DatabaseHelper.database.execSQL("DELETE FROM CheckInandOut WHERE eid = ? and AccountNo=?", new Object[]{eventid, SwiperAppUtils.userAccount.accountId});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean InsertCheckinRecord(EventAttendeeCheckin eventAttendeeCheckin) {
        SQLiteDatabase dataBase = null;
        try {
            dataBase = DatabaseHelper.openDataBase();
            dataBase.beginTransaction();
            String insertstate = "INSERT INTO CheckInandOut VALUES(?,?,?,?,?)";
            SQLiteStatement loginrecords = dataBase.compileStatement(insertstate);
            if (eventAttendeeCheckin != null) {
                loginrecords.bindString(1,SwiperAppUtils.userAccount.accountId);
                loginrecords.bindString(2,eventAttendeeCheckin.eid);
                loginrecords.bindString(3,eventAttendeeCheckin.attid);
                loginrecords.bindString(4,eventAttendeeCheckin.time);
                loginrecords.bindString(5,eventAttendeeCheckin.status);
                loginrecords.executeInsert();
            }
            dataBase.setTransactionSuccessful();
            loginrecords.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            dataBase.endTransaction();
        }

        return false;
    }

    @Override
    public Vector<EventAttendeeCheckin> SelectAllChedinRecordseventattendee(String attid) {
        Vector<EventAttendeeCheckin> checkins = new Vector<EventAttendeeCheckin>();
        DatabaseHelper.openDataBase();

        Cell[][] cells = DatabaseHelper.get("select *from CheckInandOut where AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.accountId)+" AND attid="+DatabaseUtils.sqlEscapeString(attid));

        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                EventAttendeeCheckin checkin = new EventAttendeeCheckin();
                checkin.accountno = Obj2String(cells[i][0].value);
                checkin.eid = Obj2String(cells[i][1].value);
                checkin.attid = Obj2String(cells[i][2].value);
                checkin.time = Obj2String(cells[i][3].value);
                checkin.status = Obj2String(cells[i][4].value);
                checkins.add(checkin);
            }
        }
        return checkins;
    }

    /**
     * Lists each event id that has at least one check-in for accountid once, however many rows it
     * has.
     */
    public Vector<String> SelectAllEentsinChedinRecords(String accountid) {
        Vector<String> eids = new Vector<String>();
        DatabaseHelper.openDataBase();

        Cell[][] cells = DatabaseHelper.get("select DISTINCT eid from CheckInandOut where AccountNo="+DatabaseUtils.sqlEscapeString(accountid));

        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                eids.add(Obj2String(cells[i][0].value));
            }
        }
        return eids;
    }

    /**
     * Lists each attendee id with a row at eid under accountid once, whether the row is a check-in
     * or a check-out.
     */
    public Vector<String> SelectAllattendeinaeventChedinRecords(String eid, String accountid) {
        Vector<String> eids = new Vector<String>();
        DatabaseHelper.openDataBase();

        Cell[][] cells = DatabaseHelper.get("select DISTINCT attid from CheckInandOut where eid="+DatabaseUtils.sqlEscapeString(eid)+" AND AccountNo="+DatabaseUtils.sqlEscapeString(accountid));

        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                eids.add(Obj2String(cells[i][0].value));
            }
        }
        return eids;
    }

    /**
     * True when event eid has any check-in row for the session account; an exception is logged and
     * gives false.
     */
    public boolean getcount(String eid) {
        SQLiteDatabase dataBase = null;
        try {
            dataBase = DatabaseHelper.openDataBase();
            dataBase.beginTransaction();
            String selectstate = "SELECT COUNT(*) FROM CheckInandOut where eid=? and AccountNo=?";

            SQLiteStatement countrecords = dataBase.compileStatement(selectstate);
            countrecords.bindString(1,eid);
            countrecords.bindString(2,SwiperAppUtils.userAccount.accountId);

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
}

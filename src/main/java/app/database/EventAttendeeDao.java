/*
 * Stores and queries attendee check-in records in the EventAttendee table, one row per attendee of
 * an event, with every query and delete filtered on the current account from
 * SwiperAppUtils.userAccount.accountId. Rows map to EventAttendee by position across twelve
 * columns, and isCheckIn holds '1' for checked in, '0' for checked out, or an empty string counted
 * as neither. InsertEventAttendee upserts by attid and falls back to Update for an existing row.
 * Each count method opens its own transaction around a COUNT query, and getlevelsofevent combines
 * them per distinct level into TicketLevelCount objects. Failures are printed or swallowed and
 * come back as false, empty or zero values rather than exceptions.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.db.Cell;
import app.db.DatabaseHelper;
import app.payment.Entity;
import app.payment.TicketLevelCount;

import com.jalnevo.swiper1.objects.EventAttendee;

import java.util.Vector;

public class EventAttendeeDao extends BaseDao<EventAttendee> {
	public boolean DeleteAll() {
		DatabaseHelper.openDataBase();
		try {

			// Removes every attendee of the current account across all events; returns false only
			// if execSQL throws.
			DatabaseHelper.database.execSQL("DELETE FROM EventAttendee where AccountNo='"
					+ escape(SwiperAppUtils.userAccount.accountId) + "'");
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	public void Deleteattendeesofaevent(String eventcode) {
		DatabaseHelper.openDataBase();
		try {

			// Limits the delete to one event within the current account; errors are printed, not
			// rethrown.
			DatabaseHelper.database.execSQL("DELETE FROM EventAttendee WHERE eid = '" + escape(eventcode)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean InsertEventAttendee(EventAttendee obj) {
		SQLiteStatement insStatement = null, updStatement = null;
		SQLiteDatabase db = null;
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			// Existence is checked per attid within the current account, so the same attid stored
			// under another account does not block the insert.
			String countryinsert = "SELECT COUNT(*) FROM EventAttendee WHERE attid=? and AccountNo='"
					+ escape(SwiperAppUtils.userAccount.accountId) + "'";
			updStatement = db.compileStatement(countryinsert);

			// Twelve positional values in the order SelectAllEventAttendee reads them back: eid,
			// attid, name, ticket number, email, level, report name, isCheckIn, ticket guid, note,
			// last check time, account.
			insStatement = db.compileStatement("INSERT INTO EventAttendee VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
			if (obj != null) {
				updStatement.bindString(1, obj.attid);
				long count = updStatement.simpleQueryForLong();
				if (count == 0) {
					insStatement.bindString(1, obj.eid);
					insStatement.bindString(2, obj.attid);
					insStatement.bindString(3, obj.attName);
					insStatement.bindString(4, obj.ticketnumber);
					insStatement.bindString(5, obj.emailid);
					insStatement.bindString(6, obj.level);
					insStatement.bindString(7, obj.levelreportname);
					insStatement.bindString(8, obj.isCheckIn);
					insStatement.bindString(9, obj.ticketguid);
					insStatement.bindString(10, obj.note);
					insStatement.bindString(11, obj.LastCheckTime);
					insStatement.bindString(12, obj.AccountNo);
					insStatement.executeInsert();
				} else {
					// For an existing row, Update applies the object's fields but keeps the stored
					// isCheckIn and LastCheckTime when those are empty.
					Update(obj);
				}
			}

			db.setTransactionSuccessful();
			updStatement.close();
			insStatement.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			db.endTransaction();
		}
		// Returns false on every path, including after a successful insert.
		return false;
	}

	public Vector<EventAttendee> SelectAllEventAttendee(String eventcode, int selectionid) {
		Vector<EventAttendee> attendees = new Vector<EventAttendee>();
		// A selectionid of 0 skips the query and returns an empty vector; a value outside 1 to 6
		// leaves the condition empty, so every attendee of the event is returned.
		if (selectionid != 0) {

			String condition = "";
			switch (selectionid) {
			case 1:
				condition = "and isCheckIn='0'";
				break;
			case 2:
				condition = "and isCheckIn='1'";
				break;

			case 3:
				condition = "and (isCheckIn='0' or isCheckIn='1')";
				break;
			case 4:
				condition = "and isCheckIn=''";
				break;

			case 5:
				condition = "and (isCheckIn='' or isCheckIn='0')";
				break;
			case 6:
				condition = "and (isCheckIn='' or isCheckIn='1')";
				break;
			}
			DatabaseHelper.openDataBase();
			// Example: eventcode E1 with selectionid 2 runs the query with eid='E1', the account
			// filter and isCheckIn='1' appended.
			Cell[][] cells = DatabaseHelper.get("select *from EventAttendee where eid='" + escape(eventcode)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'" + condition);
			if (cells != null) {

				for (int i = 0; i < cells.length; i++) {
					EventAttendee objAttendee = new EventAttendee();
					objAttendee.eid = Obj2String(cells[i][0].value);
					objAttendee.attid = Obj2String(cells[i][1].value);
					objAttendee.attName = Obj2String(cells[i][2].value);
					objAttendee.ticketnumber = Obj2String(cells[i][3].value);
					objAttendee.emailid = Obj2String(cells[i][4].value);
					objAttendee.level = Obj2String(cells[i][5].value);
					objAttendee.levelreportname = Obj2String(cells[i][6].value);
					objAttendee.isCheckIn = Obj2String(cells[i][7].value);
					objAttendee.ticketguid = Obj2String(cells[i][8].value);
					objAttendee.note = Obj2String(cells[i][9].value);
					objAttendee.LastCheckTime = Obj2String(cells[i][10].value);
					objAttendee.AccountNo = Obj2String(cells[i][11].value);
					attendees.add(objAttendee);
				}
			}

		}
		return attendees;
	}

	public EventAttendee SelectAttendee(String ticketguid, String eventcode, int selectionid) {
		EventAttendee objAttendee = new EventAttendee();
		if (selectionid != 0) {
			String condition = "";
			switch (selectionid) {
			case 1:
				condition = "and isCheckIn='0'";
				break;
			case 2:
				condition = "and isCheckIn='1'";
				break;

			case 3:
				condition = "and (isCheckIn='0' or isCheckIn='1')";
				break;
			case 4:
				condition = "and isCheckIn=''";
				break;

			case 5:
				condition = "and (isCheckIn='' or isCheckIn='0')";
				break;
			case 6:
				condition = "and (isCheckIn='' or isCheckIn='1')";
				break;
			}
			DatabaseHelper.openDataBase();
			// Matches on the tguid column, which Update fills from ticketguid; only the first
			// returned row is mapped.
			Cell[][] cells = DatabaseHelper.get("select *from EventAttendee where tguid='" + escape(ticketguid)
					+ "' and eid='" + escape(eventcode) + "' and AccountNo='"
					+ escape(SwiperAppUtils.userAccount.accountId) + "'" + condition);
			if (cells != null) {

				objAttendee.eid = Obj2String(cells[0][0].value);
				objAttendee.attid = Obj2String(cells[0][1].value);
				objAttendee.attName = Obj2String(cells[0][2].value);
				objAttendee.ticketnumber = Obj2String(cells[0][3].value);
				objAttendee.emailid = Obj2String(cells[0][4].value);
				objAttendee.level = Obj2String(cells[0][5].value);
				objAttendee.levelreportname = Obj2String(cells[0][6].value);
				objAttendee.isCheckIn = Obj2String(cells[0][7].value);
				objAttendee.ticketguid = Obj2String(cells[0][8].value);
				objAttendee.note = Obj2String(cells[0][9].value);
				objAttendee.LastCheckTime = Obj2String(cells[0][10].value);
				objAttendee.AccountNo = Obj2String(cells[0][11].value);
				return objAttendee;
			}

		}
		// Reached when selectionid is 0 or get returns null.
		return null;
	}

	public boolean Update(Entity obj) {

		// The cast requires an EventAttendee; any other Entity throws ClassCastException before
		// anything is written.
		EventAttendee objAttendee = (EventAttendee) obj;
		try {
			DatabaseHelper.openDataBase();
		} catch (Exception e) {
		}
		ContentValues ctVal = new ContentValues();
		ctVal.put("eid", objAttendee.eid);
		ctVal.put("attid", objAttendee.attid);
		ctVal.put("attName", objAttendee.attName);
		ctVal.put("ticketnumber", objAttendee.ticketnumber);
		ctVal.put("emailid", objAttendee.emailid);
		ctVal.put("level", objAttendee.level);
		ctVal.put("levelreportname", objAttendee.levelreportname);
		// An empty isCheckIn leaves the stored status alone, so an update without a status does
		// not clear an earlier check-in.
		if (!objAttendee.isCheckIn.equalsIgnoreCase("")) {
			ctVal.put("isCheckIn", objAttendee.isCheckIn);
		}
		ctVal.put("tguid", objAttendee.ticketguid);
		ctVal.put("note", objAttendee.note);
		// Likewise an empty or literal "null" time keeps the stored LastCheckTime.
		if (!objAttendee.LastCheckTime.equalsIgnoreCase("") && !objAttendee.LastCheckTime.equalsIgnoreCase("null")) {
			ctVal.put("LastCheckTime", objAttendee.LastCheckTime);
		}
		try {

			// Rows are matched by attid within the current account; all other listed columns,
			// including eid, are overwritten from the object.
			DatabaseHelper.database.update("EventAttendee", ctVal, "attid='" + escape(objAttendee.attid)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'", null);
			DatabaseHelper.database.releaseMemory();
		} catch (Exception e) {
		}

		// Returns false whether or not the update ran.
		return false;
	}

	public String getEventAttendeeStats(String eventcode) {
		SQLiteStatement insStatement = null;
		SQLiteDatabase db = null;
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			// Three counts for the event: all rows, rows with isCheckIn '1' and rows with
			// isCheckIn '0'.
			String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid='" + escape(eventcode)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'";
			insStatement = db.compileStatement(attendeeinsert);
			long attendeecount = insStatement.simpleQueryForLong();
			String checkedincount = "SELECT COUNT(*) FROM EventAttendee where eid='" + escape(eventcode)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "' and isCheckIn='1'";
			long checkingcount = db.compileStatement(checkedincount).simpleQueryForLong();
			String checkedoutcount = "SELECT COUNT(*) FROM EventAttendee where eid='" + escape(eventcode)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "' and isCheckIn='0'";
			long checkoutcount = db.compileStatement(checkedoutcount).simpleQueryForLong();
			db.setTransactionSuccessful();
			insStatement.close();
			// Example: 10 attendees with 3 checked in and 2 checked out gives "Checked-In: 3/10 |
			// Checked-Out: 2/10"; rows with an empty status appear only in the totals.
			String stats = "Checked-In: " + checkingcount + "/" + attendeecount + " | " + "Checked-Out: "
					+ checkoutcount + "/" + attendeecount;

			return stats;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Empty string when any of the queries fails.
		return "";
	}

	public boolean getcount(String eventcode) {
		SQLiteStatement insStatement = null;
		SQLiteDatabase db = null;
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid='" + escape(eventcode)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'";
			insStatement = db.compileStatement(attendeeinsert);
			long attendeecount = insStatement.simpleQueryForLong();

			db.setTransactionSuccessful();
			insStatement.close();
			// True when at least one attendee of the event is stored for this account.
			return attendeecount != 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return false;
	}

	// Counts checked-in attendees of an event, for all levels (0) or for one level (1)
	public long getcountforcheckins(String eventcode, int selectionid, String attlevel) {
		SQLiteStatement insStatement = null;
		SQLiteDatabase db = null;
		// Stays 0 when selectionid is neither 0 nor 1, or is 1 with a null or empty level, since
		// no query runs then.
		long attendeecount = 0;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			if (selectionid == 0) {
				String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid=? and AccountNo=? and isCheckIn=?";
				insStatement = db.compileStatement(attendeeinsert);
				insStatement.bindString(1, eventcode);
				insStatement.bindString(2, SwiperAppUtils.userAccount.accountId);
				insStatement.bindLong(3, 1);
				attendeecount = insStatement.simpleQueryForLong();

			} else if (selectionid == 1 && attlevel != null && !attlevel.equalsIgnoreCase("")) {
				String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid=? and AccountNo=?and level=? and isCheckIn=?";
				insStatement = db.compileStatement(attendeeinsert);
				insStatement.bindString(1, eventcode);
				insStatement.bindString(2, SwiperAppUtils.userAccount.accountId);
				insStatement.bindString(3, attlevel);
				insStatement.bindLong(4, 1);
				attendeecount = insStatement.simpleQueryForLong();
			}

			db.setTransactionSuccessful();
			insStatement.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return attendeecount;
	}

	// Counts checked-out attendees of an event, for all levels (0) or for one level (1)
	public long getcountforcheckouts(String eventcode, int selectionid, String attlevel) {
		SQLiteStatement insStatement = null;
		SQLiteDatabase db = null;
		// Same defaults as getcountforcheckins; the queries differ only in matching isCheckIn
		// against 0.
		long attendeecount = 0;
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			if (selectionid == 0) {
				String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid=? and AccountNo=? and isCheckIn=?";
				insStatement = db.compileStatement(attendeeinsert);
				insStatement.bindString(1, eventcode);
				insStatement.bindString(2, SwiperAppUtils.userAccount.accountId);
				insStatement.bindLong(3, 0);
				attendeecount = insStatement.simpleQueryForLong();
			} else if (selectionid == 1 && attlevel != null && !attlevel.equalsIgnoreCase("")) {
				String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid=? and AccountNo=?and level=? and isCheckIn=?";
				insStatement = db.compileStatement(attendeeinsert);
				insStatement.bindString(1, eventcode);
				insStatement.bindString(2, SwiperAppUtils.userAccount.accountId);
				insStatement.bindString(3, attlevel);
				insStatement.bindLong(4, 0);
				attendeecount = insStatement.simpleQueryForLong();

			}
			db.setTransactionSuccessful();
			insStatement.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();

		}
		return attendeecount;
	}

	/**
	 * Counts every attendee of an event regardless of status, or only those of one level when
	 * selectionid is 1 and attlevel is non-empty; other inputs give 0.
	 */
	public long getcountforregisteredattendees(String eventcode, int selectionid, String attlevel) {
		SQLiteStatement insStatement = null;
		SQLiteDatabase db = null;
		long attendeecount = 0;
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			if (selectionid == 0) {
				String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid=? and AccountNo=?";
				insStatement = db.compileStatement(attendeeinsert);
				insStatement.bindString(1, eventcode);
				insStatement.bindString(2, SwiperAppUtils.userAccount.accountId);

				attendeecount = insStatement.simpleQueryForLong();

			} else if (selectionid == 1 && attlevel != null && !attlevel.equalsIgnoreCase("")) {
				String attendeeinsert = "SELECT COUNT(*) FROM EventAttendee where eid=? and AccountNo=? and level=?";
				insStatement = db.compileStatement(attendeeinsert);
				insStatement.bindString(1, eventcode);
				insStatement.bindString(2, SwiperAppUtils.userAccount.accountId);
				insStatement.bindString(3, attlevel);
				attendeecount = insStatement.simpleQueryForLong();
			}

			db.setTransactionSuccessful();
			insStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();

		}
		return attendeecount;
	}

	public String getlevelreportname(String eventcode, String level) {
		SQLiteStatement insStatement = null;
		SQLiteDatabase db = null;
		// Stays empty when the query fails, including when no row matches, since
		// simpleQueryForString throws SQLiteDoneException in that case and it is caught below.
		String levelreportname = "";
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();

			String attendeeinsert = "SELECT DISTINCT levelreportname FROM EventAttendee where eid=? and AccountNo=? and level=?";
			insStatement = db.compileStatement(attendeeinsert);
			insStatement.bindString(1, eventcode);
			insStatement.bindString(2, SwiperAppUtils.userAccount.accountId);
			insStatement.bindString(3, level);
			// With several distinct report names for the level, only the first returned row's
			// value is kept.
			levelreportname = insStatement.simpleQueryForString();

			db.setTransactionSuccessful();
			insStatement.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();

		}
		return levelreportname;
	}

	public Vector<TicketLevelCount> getlevelsofevent(String eventcode) {
		Vector<TicketLevelCount> ticklevels = new Vector<TicketLevelCount>();
		DatabaseHelper.openDataBase();
		// One TicketLevelCount per distinct level of the event in this account; a null result
		// gives an empty vector.
		Cell[][] cells = DatabaseHelper.get("SELECT DISTINCT level FROM EventAttendee where eid='" + escape(eventcode)
				+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'");
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				TicketLevelCount ticketLevel = new TicketLevelCount();
				ticketLevel.fallbackName = Obj2String(cells[i][0].value);
				// usedCount takes the checked-in count, reservedCount the checked-out count and
				// capacity the total for the level. Example: a level with 5 rows, 2 marked '1' and
				// 1 marked '0', gives 2, 1 and 5. Each call opens its own transaction, so every
				// level costs four further queries.
				ticketLevel.usedCount = getcountforcheckins(eventcode, 1, ticketLevel.fallbackName);
				ticketLevel.reservedCount = getcountforcheckouts(eventcode, 1, ticketLevel.fallbackName);
				ticketLevel.capacity = getcountforregisteredattendees(eventcode, 1, ticketLevel.fallbackName);
				ticketLevel.levelLabel = getlevelreportname(eventcode, ticketLevel.fallbackName);
				ticklevels.add(ticketLevel);
			}
		}
		return ticklevels;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escape(String value) {
		// String.valueOf turns null into the text "null" before each single quote is doubled.
		return String.valueOf(value).replace("'", "''");
	}

}

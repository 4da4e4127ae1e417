/*
 * Stores and reads check-in records in the CheckIOonSF table. Its deletes, lookups and updates
 * filter on the signed-in account id from SwiperAppUtils.userAccount. InsertCheckIOonSFRecord
 * works as an upsert keyed on SERID: it counts matching rows, then either hands the record to
 * Update or inserts all seven columns in positional order. SelectChedinRecordsofAttendee merges
 * one attendee's rows from CheckInandOut and CheckIOonSF into a single list.
 */
package app.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.db.Cell;
import app.db.DatabaseHelper;
import app.payment.CheckInRecord;
import app.payment.Entity;

import java.util.Vector;

public class CheckInRecordStore extends BaseDao<CheckInRecord> {

	/**
	 * Removes only the signed-in account's rows, not the whole table; any exception is swallowed
	 * and reported as false.
	 */
	@Override
	public boolean DeleteAll() {
		DatabaseHelper.openDataBase();
		try {
			DatabaseHelper.database.execSQL("DELETE FROM CheckIOonSF where AccountNo=?",
					new Object[] { SwiperAppUtils.userAccount.accountId });
			return true;
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * Deletes every CheckIOonSF row for one event id under the signed-in account; a failure is
	 * only printed.
	 */
	public void Deleteattendeesofaevent(String eventId) {
		DatabaseHelper.openDataBase();
		try {
			DatabaseHelper.database
					.execSQL("DELETE FROM CheckIOonSF WHERE eid = ? and AccountNo=?",
							new Object[] { eventId,
									SwiperAppUtils.userAccount.accountId });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The existence check keys on SERID plus the signed-in account id, while the inserted row
	 * takes its account from record.accountNo, so a later call finds the row only when the two
	 * agree. Returns false on every path.
	 */
	public boolean InsertCheckIOonSFRecord(CheckInRecord record) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement st = db
					.compileStatement("SELECT COUNT(*) FROM CheckIOonSF WHERE SERID=? and Accountno=?");
			SQLiteStatement st2 = db
					.compileStatement("INSERT INTO CheckIOonSF VALUES(?,?,?,?,?,?,?)");
			if (record != null) {
				st.bindString(1, ((CheckInRecord) record).serId);
				st.bindString(2, SwiperAppUtils.userAccount.accountId);
				// A non-zero count means a row with this SERID already exists, so the record
				// replaces it through Update instead of adding a duplicate.
				if (st.simpleQueryForLong() != 0) {
					Update((CheckInRecord) record);
				} else {
					// Bind order must follow the table's column order, which is the same order
					// SelectChedinRecordsofAttendee reads by index: account, event, attendee,
					// SERID, time, check-in flag, device.
					st2.bindString(1, ((CheckInRecord) record).accountNo);
					st2.bindString(2, ((CheckInRecord) record).eventId);
					st2.bindString(3, ((CheckInRecord) record).attendeeId);
					st2.bindString(4, ((CheckInRecord) record).serId);
					st2.bindString(5, ((CheckInRecord) record).checkTime);
					st2.bindString(6, ((CheckInRecord) record).isCheckIn);
					st2.bindString(7, ((CheckInRecord) record).deviceId);
					st2.executeInsert();
				}
			}
			// Reached only when nothing threw, so an exception skips this and endTransaction in
			// finally rolls the transaction back.
			db.setTransactionSuccessful();
			st.close();
			st2.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return false;
	}

	/**
	 * Returns CheckInandOut rows first, then CheckIOonSF rows; the Vector is empty when neither
	 * table has a match.
	 */
	public Vector<CheckInRecord> SelectChedinRecordsofAttendee(String attendeeid)

	{
		Vector<CheckInRecord> checkinrecords = new Vector<CheckInRecord>();
		DatabaseHelper.openDataBase();
		// Only five CheckInandOut columns are read, so serId and deviceId stay unset on these
		// records.
		Cell[][] map = DatabaseHelper
				.get("select *from CheckInandOut where attid=" + sqlLiteral(attendeeid)
						+ " and AccountNo="
						+ sqlLiteral(SwiperAppUtils.userAccount.accountId));

		if (map != null && map.length != 0) {

			for (int row = 0; row < map.length; row++) {
				CheckInRecord pp1 = new CheckInRecord();
				pp1.accountNo = Obj2String(map[row][0].value);
				pp1.eventId = Obj2String(map[row][1].value);
				pp1.attendeeId = Obj2String(map[row][2].value);
				pp1.checkTime = Obj2String(map[row][3].value);
				pp1.isCheckIn = Obj2String(map[row][4].value);
				checkinrecords.add(pp1);
			}
		}

		map = DatabaseHelper
				.get("select * from CheckIOonSF where attid=" + sqlLiteral(attendeeid)
						+ " and AccountNo="
						+ sqlLiteral(SwiperAppUtils.userAccount.accountId));
		if (map != null) {

			for (int row = 0; row < map.length; row++) {
				CheckInRecord pp1 = new CheckInRecord();
				pp1.accountNo = Obj2String(map[row][0].value);
				pp1.eventId = Obj2String(map[row][1].value);
				pp1.attendeeId = Obj2String(map[row][2].value);
				pp1.serId = Obj2String(map[row][3].value);
				pp1.checkTime = Obj2String(map[row][4].value);
				pp1.isCheckIn = Obj2String(map[row][5].value);
				pp1.deviceId = Obj2String(map[row][6].value);
				checkinrecords.add(pp1);
			}
		}

		return checkinrecords;
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded ones, so it's becomes 'it''s';
	 * String.valueOf turns null into the text null, so a null id matches the literal 'null'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Overwrites all seven columns of the row matching the record's SERID and the signed-in
	 * account. SQLite column names ignore case, so Accountno and AccountNo name the same column.
	 * Errors are swallowed and the result is false on every path.
	 */
	@Override
	public boolean Update(Entity records) {
		CheckInRecord record = (CheckInRecord) records;

		try {
			DatabaseHelper.openDataBase();
		} catch (Exception ex) {

		}

		ContentValues values = new ContentValues();

		values.put("Accountno", record.accountNo);
		values.put("eid", record.eventId);
		values.put("attid", record.attendeeId);
		values.put("SERID", record.serId);
		values.put("CheckTime", record.checkTime);
		values.put("IsCheckIn", record.isCheckIn);
		values.put("DID", record.deviceId);
		try {
			DatabaseHelper.database.update("CheckIOonSF", values,
					"SERID=? and AccountNo=?", new String[] { record.serId,
							SwiperAppUtils.userAccount.accountId });
			SQLiteDatabase.releaseMemory();
		} catch (Exception ex) {
		}
		return false;
	}

}

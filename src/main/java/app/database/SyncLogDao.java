/*
 * Keeps one last-sync time per module and account in the SyncLog table, whose columns are module,
 * lastSync and AccountNo in that order. When the module equals SwiperAppUtils.countryStatesFile,
 * ignoring case, writes use the fixed AccountNo "11111" instead of the user's account, so that row
 * does not depend on who is logged in, and Selectcountriesupdate reads it back. InsertToSynclog is
 * the upsert entry point and defers to UpdateEventSync when the key already exists.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.db.Cell;
import app.db.DatabaseHelper;

import com.jalnevo.swiper1.objects.CPEvent;

public class SyncLogDao extends BaseDao<CPEvent> {
	public boolean InsertToSynclog(String loginuser, String lastsync) {
		SQLiteStatement insStatement = null, updStatement = null;
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			String checksql = "SELECT COUNT(*) FROM SyncLog WHERE module=?  and AccountNo=?";
			updStatement = db.compileStatement(checksql);
			insStatement = db.compileStatement("INSERT INTO SyncLog VALUES(?,?,?)");
			// A null module or time skips both insert and update, yet the transaction still
			// commits.
			if (loginuser != null && lastsync != null) {
				updStatement.bindString(1, loginuser);
				// Uses the same account choice as the insert below and UpdateEventSync, so check,
				// insert and update all agree on one key.
				updStatement.bindString(2, loginuser.equalsIgnoreCase(SwiperAppUtils.countryStatesFile) ? "11111"
						: SwiperAppUtils.userAccount.accountId);

				long count = updStatement.simpleQueryForLong();
				if (count == 0) {
					insStatement.bindString(1, loginuser);
					insStatement.bindString(2, lastsync);
					insStatement.bindString(3, loginuser.equalsIgnoreCase(SwiperAppUtils.countryStatesFile) ? "11111"
							: SwiperAppUtils.userAccount.accountId);
					insStatement.executeInsert();
				} else {
					UpdateEventSync(loginuser, lastsync);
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
		// Returns false on every path.
		return false;
	}

	public String Selectcountriesupdate() {
		String lastsynctime = "";
		DatabaseHelper.openDataBase();
		Cell[][] cells = DatabaseHelper.get("select lastSync from SyncLog where module='"
				+ SwiperAppUtils.countryStatesFile + "' and AccountNo='11111'");
		if (cells != null) {
			lastsynctime = Obj2String(cells[0][0].value);
		}
		return lastsynctime;
	}

	public String Selectsynctime(String profilename) {
		String lastsynctime = "";
		DatabaseHelper.openDataBase();
		// Per-account lookup keyed on the module name; returns an empty string when get returns
		// null.
		Cell[][] cells = DatabaseHelper.get("select lastSync from SyncLog where module='" + escape(profilename)
				+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'");
		if (cells != null) {
			lastsynctime = Obj2String(cells[0][0].value);
		}
		return lastsynctime;
	}

	public boolean UpdateEventSync(String loginuser, String lastsync) {
		try {
			DatabaseHelper.openDataBase();
		} catch (Exception e) {
		}
		ContentValues ctVal = new ContentValues();
		ctVal.put("module", loginuser);
		ctVal.put("lastSync", lastsync);
		try {
			// The where clause repeats the key choice of InsertToSynclog; module is rewritten with
			// the value it is matched on, so in effect only lastSync changes.
			DatabaseHelper.database.update("SyncLog", ctVal, "module='" + escape(loginuser) + "' and AccountNo='"
					+ escape(loginuser.equalsIgnoreCase(SwiperAppUtils.countryStatesFile) ? "11111"
							: SwiperAppUtils.userAccount.accountId)
					+ "'", null);
			DatabaseHelper.database.releaseMemory();
		} catch (Exception e) {
		}
		return false;
	}

	public boolean deleteEventSync(String loginuser) {
		DatabaseHelper.openDataBase();
		try {
			// Deletes only the current account's row for the module, so a countryStatesFile row
			// stored under "11111" is not matched here.
			DatabaseHelper.database.execSQL("DELETE FROM SyncLog WHERE module = '" + escape(loginuser)
					+ "' and AccountNo='" + escape(SwiperAppUtils.userAccount.accountId) + "'");
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escape(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}

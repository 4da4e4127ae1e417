/*
 * Keeps one settings row per user account in the SettingsInfo table, keyed by AccountNo, whose
 * value always comes from SwiperAppUtils.userAccount.getUserIDandAcc() rather than from the
 * objects passed in. Every method calls DatabaseHelper.openDataBase() before touching the table,
 * then works either on the handle it returns or on the static DatabaseHelper.database. Writes
 * follow a count-then-insert-or-update pattern: InsertSettingInfo inserts a full row or defers to
 * Update, and UpdateSettings creates a default row before changing one column. getSettingInfo and
 * getEventSettings read the account's row back into OrderSettings and ResponseFlags objects.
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
import app.payment.OrderSettings;
import app.payment.ResponseFlags;

/**
 * OrderSettings fields map onto SettingsInfo columns by position: accountId to GenenralSettings,
 * terminalId to DefaultAdditionalContribution, and so on through deviceType to deviceName. Update,
 * the INSERT binds and getSettingInfo's column indexes all use this same order, so a change to one
 * must be made in all three.
 */
public class SettingsDao extends BaseDao<OrderSettings> {

	/**
	 * Removes the current account's row and returns true whenever execSQL completes without
	 * throwing, including when no row matched.
	 */
	@Override
	public boolean Delete(Entity entity) {
		DatabaseHelper.openDataBase();
		OrderSettings subAccount = (OrderSettings) entity;
		boolean isDeleted = false;
		try {
			DatabaseHelper.database.execSQL("DELETE FROM SettingsInfo WHERE AccountNo = ?",
					new Object[] { SwiperAppUtils.userAccount.getUserIDandAcc() });
			isDeleted = true;
		} catch (Exception e) {
		}
		return isDeleted;
	}

	/**
	 * Overwrites the ten settings columns of the account's row through an AccountNo=? update and
	 * leaves EventSettings as it is. If no row exists, nothing is written, so the row must be
	 * created first; InsertSettingInfo does this by calling Update only after a nonzero count.
	 * Exceptions from opening or updating are swallowed.
	 */
	@Override
	public boolean Update(Entity entity) {
		OrderSettings order_Settings = (OrderSettings) entity;
		try {
			DatabaseHelper.openDataBase();
		} catch (Exception e) {
		}
		ContentValues updateValues = new ContentValues();
		updateValues.put("AccountNo", SwiperAppUtils.userAccount.getUserIDandAcc());
		updateValues.put("GenenralSettings", order_Settings.accountId);
		updateValues.put("DefaultAdditionalContribution",
				order_Settings.terminalId);
		updateValues.put("DefaultAdditionalSurcharge",
				order_Settings.deviceSerial);
		updateValues.put("OrderMode",
				order_Settings.getOrderMode());
		updateValues.put("DefaultTransactionItem",
				order_Settings.merchantName);
		updateValues.put("QuestionsAndTerms",
				order_Settings.merchantEmail);
		updateValues.put("ReceiptInformation",
				order_Settings.merchantPhone);
		updateValues.put("SmsInfo",
				order_Settings.merchantAddress);
		updateValues.put("DefaultRecurring",
				order_Settings.merchantCountry);
		updateValues.put("deviceName", order_Settings.deviceType);
		try {
			DatabaseHelper.database
					.update("SettingsInfo",
							updateValues,
							"AccountNo=?",
							new String[] { SwiperAppUtils.userAccount.getUserIDandAcc() });
			DatabaseHelper.database.releaseMemory();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Performs an upsert inside one transaction, where the COUNT(*) query decides between calling
	 * Update and binding all twelve INSERT parameters. A null sInfo still commits an empty
	 * transaction. Any exception is printed and skips setTransactionSuccessful, so work done on
	 * this transaction is rolled back.
	 */
	public boolean InsertSettingInfo(OrderSettings sInfo) {
		SQLiteDatabase sqclite =null;
		SQLiteStatement sqliteStatement,sqliteStatement_2;
		try {
			sqclite = DatabaseHelper.openDataBase();
			String nSql = "SELECT COUNT(*) FROM SettingsInfo WHERE AccountNo=?";

			// An INSERT with no column list must supply exactly one value per column, so the
			// twelve placeholders and the bind order below must follow the table's column order.
			String nInsertSql = "INSERT INTO SettingsInfo VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
			sqclite.beginTransaction();
			sqliteStatement = sqclite.compileStatement(nSql);
			sqliteStatement_2 = sqclite.compileStatement(nInsertSql);
			if(sInfo!=null)
			{
	
						sqliteStatement.bindString(1, 
								SwiperAppUtils.userAccount
										.getUserIDandAcc());
						// an existing row for this account is updated instead of inserted
						if (sqliteStatement.simpleQueryForLong() != 0) {
							Update(sInfo);
						}
						else
						{
							sqliteStatement_2.bindString(1, 
									SwiperAppUtils.userAccount
											.getUserIDandAcc());
							sqliteStatement_2.bindString(2, sInfo.accountId);
							sqliteStatement_2.bindString(3, sInfo.terminalId);
							sqliteStatement_2.bindString(4, sInfo.deviceSerial);
							sqliteStatement_2.bindString(5, sInfo.getOrderMode());
							sqliteStatement_2.bindString(6, sInfo.merchantName);
							sqliteStatement_2.bindString(7, sInfo.merchantEmail);
							sqliteStatement_2.bindString(8, sInfo.merchantPhone);
							sqliteStatement_2.bindString(9, sInfo.merchantAddress);
							sqliteStatement_2.bindString(10, sInfo.merchantCountry);
							sqliteStatement_2.bindString(11, sInfo.deviceType);
							// The twelfth column is filled from
							// SwiperAppUtils.eventManager.getResponse(), not from sInfo.
							sqliteStatement_2.bindString(12, SwiperAppUtils.eventManager.getResponse());
							
							
							sqliteStatement_2.executeInsert();
						}

				}
			sqclite.setTransactionSuccessful();
			sqliteStatement.close();
			sqliteStatement_2.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// Runs whether or not the body threw. It commits if setTransactionSuccessful was
			// reached and rolls back otherwise.
			sqclite.endTransaction();
		}
		return false;
	}

	/**
	 * Builds the AccountNo filter as a literal quoted by sqlEscapeString and maps only the first
	 * returned row. Returns null when DatabaseHelper.get yields null, so callers must check the
	 * result before use.
	 */
	public OrderSettings getSettingInfo() {
		OrderSettings serverInfo = null;
		DatabaseHelper.openDataBase();
		String selSQL= "select * from SettingsInfo"
				           +" "+" WHERE AccountNo = " + DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc());
		Cell[][] tableData = DatabaseHelper.get(selSQL);
		if (tableData != null) {
			serverInfo = new OrderSettings();

			Obj2String(tableData[0][0].value);
			serverInfo.accountId = Obj2String(tableData[0][1].value);
			serverInfo.terminalId = Obj2String(tableData[0][2].value);
			serverInfo.deviceSerial = Obj2String(tableData[0][3].value);
			// The stored order mode string is passed to getOrderModeCustomPayemnt instead of being
			// assigned to a field.
			serverInfo.getOrderModeCustomPayemnt(Obj2String(tableData[0][4].value));
			serverInfo.merchantName = Obj2String(tableData[0][5].value);
			serverInfo.merchantEmail = Obj2String(tableData[0][6].value);
			serverInfo.merchantPhone = Obj2String(tableData[0][7].value);
			serverInfo.merchantAddress = Obj2String(tableData[0][8].value);
			serverInfo.merchantCountry = Obj2String(tableData[0][9].value);
			serverInfo.deviceType = Obj2String(tableData[0][10].value);
			
		}
		return serverInfo;
	}
	
	/**
	 * Always returns a ResponseFlags object. When the account has no row, setResponse is never
	 * called, so callers get the object's initial state.
	 */
	public ResponseFlags getEventSettings(){
		ResponseFlags eventFlags = new ResponseFlags();
		DatabaseHelper.openDataBase();
		String selSQL = "select EventSettings from SettingsInfo where AccountNo="
				+ DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc());
		Cell[][] tableData = DatabaseHelper
				.get(selSQL);
		if (tableData != null) {
			eventFlags.setResponse(Obj2String(tableData[0][0].value));
		}
		return eventFlags;
		
	}

	/**
	 * Writes only the EventSettings column for the account. If the account has no row, nothing
	 * changes, and errors are swallowed.
	 */
	public boolean setEventSettings(ResponseFlags response) {
		try {
			DatabaseHelper.openDataBase();
		} catch (Exception e) {
		}
		ContentValues updateValues = new ContentValues();
		updateValues.put("EventSettings", response.getResponse());
		try {
			DatabaseHelper.database
					.update("SettingsInfo",
							updateValues,
							"AccountNo=?",
							new String[] { SwiperAppUtils.userAccount.getUserIDandAcc() });
			DatabaseHelper.database.releaseMemory();
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Sets one named column to value for the account, first creating a row from a fresh
	 * OrderSettings when the count is zero. column is used as a ContentValues key, so it must name
	 * an existing SettingsInfo column; for example, UpdateSettings("OrderMode", m) rewrites just
	 * OrderMode.
	 */
	public void UpdateSettings(String column,String value)
	{
			SQLiteDatabase sqclite =null;
			SQLiteStatement sqliteStatement,sqliteStatement_2;
			try {
		    try {
				DatabaseHelper.openDataBase();
			} catch (Exception e) {
			}
				sqclite = DatabaseHelper.openDataBase();
				String nSql = "SELECT COUNT(*) FROM SettingsInfo WHERE AccountNo=?";

				String nInsertSql = "INSERT INTO SettingsInfo VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
				sqclite.beginTransaction();
				sqliteStatement = sqclite.compileStatement(nSql);
				sqliteStatement_2 = sqclite.compileStatement(nInsertSql);
		
							sqliteStatement.bindString(1, 
									SwiperAppUtils.userAccount
											.getUserIDandAcc());
							// a default row is created first when the account has none
							if (sqliteStatement.simpleQueryForLong() == 0) {
								// The default row takes its values from a newly constructed
								// OrderSettings, so it holds whatever that class initialises its
								// fields to.
								OrderSettings sInfo=new OrderSettings();
								sqliteStatement_2.bindString(1, 
										SwiperAppUtils.userAccount
												.getUserIDandAcc());
								sqliteStatement_2.bindString(2, sInfo.accountId);
								sqliteStatement_2.bindString(3, sInfo.terminalId);
								sqliteStatement_2.bindString(4, sInfo.deviceSerial);
								sqliteStatement_2.bindString(5, sInfo.getOrderMode());
								sqliteStatement_2.bindString(6, sInfo.merchantName);
								sqliteStatement_2.bindString(7, sInfo.merchantEmail);
								sqliteStatement_2.bindString(8, sInfo.merchantPhone);
								sqliteStatement_2.bindString(9, sInfo.merchantAddress);
								sqliteStatement_2.bindString(10, sInfo.merchantCountry);
								sqliteStatement_2.bindString(11, sInfo.deviceType);
								sqliteStatement_2.bindString(12, SwiperAppUtils.eventManager.getResponse());
								
								
								sqliteStatement_2.executeInsert();
							}
							ContentValues updateValues = new ContentValues();
							updateValues.put(column, value);
							try {
								DatabaseHelper.database
										.update("SettingsInfo",
												updateValues,
												"AccountNo=?",
												new String[] { SwiperAppUtils.userAccount.getUserIDandAcc() });
								DatabaseHelper.database.releaseMemory();
							} catch (Exception e) {
							}

				
				sqclite.setTransactionSuccessful();
				sqliteStatement.close();
				sqliteStatement_2.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// Commits the seeded row only if setTransactionSuccessful ran. An exception before
				// that point rolls back work done on sqclite.
				sqclite.endTransaction();
			}
		
	}

}

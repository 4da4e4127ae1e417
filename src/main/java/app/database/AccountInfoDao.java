/*
 * Stores and reads account records in the AccountInfo table, one row per AccountNo built by
 * getAccountIDwithUser(). InsertAccountInfo checks whether that key exists and either inserts all
 * 14 columns by position or hands off to UpdateAccountinfo, which writes the same values by column
 * name. getLoginUserInfo reads them back by position, so insert, update and read must keep one
 * column order. Each method calls DatabaseHelper.openDataBase() before touching the table.
 */
package app.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.db.Cell;
import app.db.DatabaseHelper;
import app.payment.SmsSettings;

public class AccountInfoDao extends BaseDao<SmsSettings> {

    /**
     * Clears every account row, not only the current one. An exception from execSQL gives false;
     * one from openDataBase is not caught and reaches the caller.
     */
    public boolean DeleteAll() {
        DatabaseHelper.openDataBase();
        try {
            DatabaseHelper.database.execSQL("DELETE FROM AccountInfo");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Upsert keyed by getAccountIDwithUser(). If a row exists, it goes through UpdateAccountinfo.
     * Otherwise the 14 fields are bound in table column order. Returns true once the transaction is
     * marked successful, and false if it throws.
     */
    public boolean InsertAccountInfo(SmsSettings smsSettings) {

        SQLiteDatabase dataBase = null;
        try {
            dataBase = DatabaseHelper.openDataBase();
            dataBase.beginTransaction();

            // Both statements are compiled before the null check, so with a null smsSettings
            // nothing is written, yet the transaction is committed and the method returns true.
            SQLiteStatement queryCardsrecords = dataBase.compileStatement("SELECT COUNT(*) FROM AccountInfo WHERE AccountNo=?");
            SQLiteStatement insertAccountInfo = dataBase.compileStatement("INSERT INTO AccountInfo VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            if (smsSettings != null) {

                queryCardsrecords.bindString(1, smsSettings.getAccountIDwithUser());
                if (queryCardsrecords.simpleQueryForLong() != 0) {
                    // The existing row is rewritten inside the open transaction.
                    // UpdateAccountinfo's result is ignored and it swallows its own errors, so
                    // this branch reports true even if that update changed nothing.
                    UpdateAccountinfo(smsSettings);
                } else {
                    // bindString throws IllegalArgumentException for a null value, so any null
                    // field here lands in the catch block: the transaction is rolled back and
                    // false is returned.
                    insertAccountInfo.bindString(1, smsSettings.getAccountIDwithUser());
                    insertAccountInfo.bindString(2, smsSettings.accountGuid);
                    insertAccountInfo.bindString(3, smsSettings.accountName);
                    insertAccountInfo.bindString(4, smsSettings.authCode);
                    insertAccountInfo.bindString(5, smsSettings.clientId);
                    insertAccountInfo.bindString(6, smsSettings.clientSecret);
                    insertAccountInfo.bindString(7, smsSettings.currencyCode);
                    insertAccountInfo.bindString(8, smsSettings.description);
                    insertAccountInfo.bindString(9, smsSettings.instanceUrl);
                    insertAccountInfo.bindString(10, smsSettings.refreshToken);
                    insertAccountInfo.bindString(11, smsSettings.tokenId);
                    insertAccountInfo.bindString(12, smsSettings.getBooleanInfo());
                    insertAccountInfo.bindString(13, smsSettings.signature);
                    insertAccountInfo.bindString(14, smsSettings.region);
                    insertAccountInfo.executeInsert();

                }
            }
            dataBase.setTransactionSuccessful();
            queryCardsrecords.close();
            insertAccountInfo.close();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back the insert.
            dataBase.endTransaction();
        }
        return false;
    }

    /**
     * Overwrites all 14 columns of the row whose AccountNo matches, including AccountNo itself
     * with the same value. Failures to open or update are swallowed and every path returns false,
     * so callers cannot learn whether a row changed; zero matching rows is not an error.
     */
    public boolean UpdateAccountinfo(SmsSettings smsSettings) {
        try {
            DatabaseHelper.openDataBase();
        } catch (Exception exception) {
        }
        ContentValues values = new ContentValues();
        values.put("AccountNo", smsSettings.getAccountIDwithUser());
        values.put("AccountGuid", smsSettings.accountGuid);
        values.put("AccountName", smsSettings.accountName);
        values.put("Access_token", smsSettings.authCode);
        values.put("ConsumerKey", smsSettings.clientId);
        values.put("ConsumerSecret", smsSettings.clientSecret);
        // region goes to the status column. Insert and read rely on the same positions.
        values.put("CurrencyCode", smsSettings.currencyCode);
        values.put("Description", smsSettings.description);
        values.put("InstanceURL", smsSettings.instanceUrl);
        values.put("Refresh_token", smsSettings.refreshToken);
        values.put("Token_id", smsSettings.tokenId);
        values.put("Cards", smsSettings.getBooleanInfo());
        values.put("Signature", smsSettings.signature);
        values.put("status", smsSettings.region);
        try {
            DatabaseHelper.database.update("AccountInfo", values, "AccountNo=?", new String[]{smsSettings.getAccountIDwithUser()});
            DatabaseHelper.database.releaseMemory();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rewrites only Access_token and InstanceURL for the matching AccountNo and leaves the other
     * columns as they are; errors are swallowed and nothing is reported.
     */
    public void UpdateSFDetails(SmsSettings userAccount) {
        try {
            DatabaseHelper.openDataBase();
        } catch (Exception exception) {
        }
        ContentValues values = new ContentValues();
        values.put("Access_token", userAccount.authCode);
        values.put("InstanceURL", userAccount.instanceUrl);
        try {
            DatabaseHelper.database.update("AccountInfo", values, "AccountNo=?", new String[]{userAccount.getAccountIDwithUser()});
            DatabaseHelper.database.releaseMemory();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first matching row mapped back to SmsSettings by the insert's column positions,
     * or null when DatabaseHelper.get returns null. sqlEscapeString quotes the key and doubles any
     * single quote, so organization id org1 and user name user1 give the literal 'org1/user1'.
     */
    public SmsSettings getLoginUserInfo(String strUserName, String organiztionId) {

        SmsSettings info = null;

        DatabaseHelper.openDataBase();
        // Account rows are keyed as "<organization id>/<user name>"
        Cell[][] cells = DatabaseHelper.get("select * from AccountInfo WHERE AccountNo =" + DatabaseUtils.sqlEscapeString(organiztionId + "/" + strUserName));

        if (cells != null) {
            info = new SmsSettings();
            info.setAccountIDwithUser(Obj2String(cells[0][0].value));
            info.accountGuid = Obj2String(cells[0][1].value);
            info.accountName = Obj2String(cells[0][2].value);
            info.authCode = Obj2String(cells[0][3].value);
            info.clientId = Obj2String(cells[0][4].value);
            info.clientSecret = Obj2String(cells[0][5].value);
            info.currencyCode = Obj2String(cells[0][6].value);
            info.description = Obj2String(cells[0][7].value);
            info.instanceUrl = Obj2String(cells[0][8].value);
            info.refreshToken = Obj2String(cells[0][9].value);
            info.tokenId = Obj2String(cells[0][10].value);
            info.setBooleanInfo(Obj2String(cells[0][11].value));
            info.signature = Obj2String(cells[0][12].value);
            info.region = Obj2String(cells[0][13].value);
        }

        return info;
    }
}

/*
 * Stores named entries per country in the States table, whose columns are, in order, CountryCode,
 * StateName and StateAbbrev; these are filled from NamePair.label and NamePair.description.
 * insertstate looks for an existing name within the country and either inserts a row or hands off
 * to updateState. getstatesforcountry lists one country's entries and deletionStates clears them.
 */
package app.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.db.Cell;
import app.db.DatabaseHelper;
import app.payment.NamePair;

import java.util.Vector;

public class StateDao extends BaseDao<NamePair> {

	/**
	 * Removes every row for countryCode. Failures are swallowed, so callers get no signal when the
	 * delete did not run.
	 */
	public void deletionStates(String countryCode) {
		DatabaseHelper.openDataBase();
		try {
			DatabaseHelper.database
					.execSQL("DELETE FROM States "
							+ "where CountryCode=?", new Object[] { countryCode });
		} catch (Exception e) {
		}

	}

	/**
	 * Reads states for SwiperAppUtils.country, not a parameter, sorted by StateName; returns
	 * an empty vector when none match.
	 */
	public Vector<NamePair> getstatesforcountry() {
		Vector<NamePair>states=new Vector<>();
		DatabaseHelper.openDataBase();
		
		// The country code is quoted with sqlEscapeString because it is concatenated into the SQL
		// text rather than bound as a parameter.
		String selSQL ="select *from States where CountryCode="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.country.code) +" ORDER BY StateName ASC";
		Cell[][] tableData = DatabaseHelper.get(selSQL);
		int i = 0;
		if(tableData !=null){
			while (i < tableData.length) {
				NamePair object=new NamePair();
				Obj2String(tableData[i][0].value);
				// Column 1 is StateName and column 2 is StateAbbrev, matching the positional
				// INSERT order in insertstate.
				object.label = Obj2String(tableData[i][1].value);
				object.description = Obj2String(tableData[i][2].value);
				states.add(object);
				i++;
			}
		}
		return states;
	}

	/*
	 * Inserts the state for the given country, or updates it when a state
	 * with the same name already exists there.
	 */

	public void insertstate(NamePair list, String countryCode) {
		SQLiteDatabase sqclite = null;
		SQLiteStatement sqliteStatement, sqliteStatement_2;
		try {
			sqclite = DatabaseHelper.openDataBase();
			String nSql = "SELECT COUNT(*) FROM States WHERE StateName=? and CountryCode=?";

			// The three positional placeholders are bound below as country code, label and
			// description, so they must follow the table's column order.
			String nInsertSql = "INSERT INTO States VALUES(?,?,?)";
			sqclite.beginTransaction();
			sqliteStatement = sqclite.compileStatement(nSql);
			sqliteStatement_2 = sqclite.compileStatement(nInsertSql);
			// A null list still commits an empty transaction without writing anything.
			if (list != null) {

				sqliteStatement.bindString(1, list.label);
				sqliteStatement.bindString(2, countryCode);
				if (sqliteStatement.simpleQueryForLong() != 0) {
					updateState(list, countryCode);
				} else {
					sqliteStatement_2.bindString(1, countryCode);
					sqliteStatement_2.bindString(2, list.label);
					sqliteStatement_2.bindString(3, list.description);
					sqliteStatement_2.executeInsert();
				}

			}
			sqclite.setTransactionSuccessful();
			sqliteStatement.close();
			sqliteStatement_2.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			sqclite.endTransaction();
		}

	}

	/**
	 * Rewrites the row matched by name and country. Because CountryCode and StateName are set to
	 * the same values they are matched on, only StateAbbrev actually changes; for example, label
	 * North, description N and country C turn row (C, North, old) into (C, North, N).
	 */
	public final void updateState(NamePair list, String countryCode) {
		SQLiteDatabase sqclite = null;
		SQLiteStatement sqliteStatement;
		try {
			sqclite = DatabaseHelper.openDataBase();
			sqclite.beginTransaction();
			String Sql = "UPDATE States set CountryCode=?,StateName=?,StateAbbrev=? WHERE StateName=? and CountryCode=?";
			sqliteStatement = sqclite.compileStatement(Sql);
			if (list != null) {

				sqliteStatement.bindString(1, countryCode);
				sqliteStatement.bindString(2, list.label);
				sqliteStatement.bindString(3, list.description);
				sqliteStatement.bindString(4, list.label);
				sqliteStatement.bindString(5, countryCode);
				sqliteStatement.executeInsert();

			}
			sqclite.setTransactionSuccessful();
			sqliteStatement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {

			// Commits if setTransactionSuccessful was reached and rolls back otherwise.
			sqclite.endTransaction();
		}

	}

}

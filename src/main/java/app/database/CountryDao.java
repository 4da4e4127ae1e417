/*
 * Reads and writes rows of the Countries table through the shared DatabaseHelper connection,
 * mapping each row to a Country by column position: name, abbreviation, code, ISD code, zip-code
 * flag, then Active. The read methods build SQL text and pass it to DatabaseHelper.get, while the
 * write methods compile statements inside a transaction. insertcountry is the upsert entry point:
 * it counts rows with the same CountryCode and then either inserts or hands the object to
 * updateCountry. countriesALTERTable adds a text column to the table at run time.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.db.Cell;
import app.db.DatabaseHelper;
import app.payment.Country;

import java.util.Vector;

public class CountryDao extends BaseDao<Country> {
	@Override
	public Vector<Country> SelectAll() {
		Vector<Country> countries = new Vector<Country>();
		DatabaseHelper.openDataBase();
		// Only rows whose Active is '1' are returned, sorted by name; a null result from get
		// yields an empty vector rather than null.
		Cell[][] cells = DatabaseHelper.get("select *from Countries WHERE Active='1' ORDER BY CountryName ASC");
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				Country objcountry = new Country();
				// Columns are read by index, so this mapping depends on the table's column order;
				// Active at index 5 is not read and is set to "1" below.
				objcountry.name = Obj2String(cells[i][0].value);
				objcountry.abbrev = Obj2String(cells[i][1].value);
				objcountry.code = Obj2String(cells[i][2].value);
				objcountry.isdCode = Obj2String(cells[i][3].value);
				objcountry.zipCodeRequired = Obj2String(cells[i][4].value);
				objcountry.active = "1";
				countries.add(objcountry);
			}
		}
		return countries;
	}

	/**
	 * Rows are matched on CountryCode. Parameters 3 and 7 are both bound to code, so this
	 * cannot move a row to a different code.
	 */
	public final void updateCountry(Country objCountry) {
		SQLiteStatement updStatement = null;
		SQLiteDatabase db = null;
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			updStatement = db
					.compileStatement("UPDATE Countries set CountryName=?,CountryAbbrev=?,CountryCode=?,ISDCode=?,ZipCodeRequired=?,Active=? WHERE CountryCode=?");
			// With a null country nothing is bound or run, but the transaction is still marked
			// successful and committed.
			if (objCountry != null) {
				updStatement.bindString(1, objCountry.name);
				updStatement.bindString(2, objCountry.abbrev);
				updStatement.bindString(3, objCountry.code);
				updStatement.bindString(4, objCountry.isdCode);
				updStatement.bindString(5, objCountry.zipCodeRequired);
				updStatement.bindString(6, objCountry.active);
				updStatement.bindString(7, objCountry.code);
				updStatement.executeInsert();
			}

			db.setTransactionSuccessful();
			updStatement.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			// Runs on both paths; if an exception skipped setTransactionSuccessful, ending the
			// transaction here rolls the update back.
			db.endTransaction();
		}

	}

	// Adds a text column to Countries; a new Active column starts as '1' for every row
	public void countriesALTERTable(String column) {
		try {
			// Open failures are ignored here; the next block works on DatabaseHelper.database
			// directly.
			DatabaseHelper.openDataBase();
		} catch (Exception e) {
		}
		try {
			// The column name is concatenated as is, so callers must pass a plain identifier; any
			// failure, such as adding a column that already exists, is swallowed.
			DatabaseHelper.database.execSQL("ALTER TABLE Countries ADD COLUMN " + column + " TEXT");
			if (column.equalsIgnoreCase("Active")) {
				DatabaseHelper.database.execSQL("UPDATE Countries set Active = '1'");
			}
			DatabaseHelper.database.releaseMemory();
		} catch (Exception e) {
		}
	}

	public Country getCountryObj(String CountryName) {
		DatabaseHelper.openDataBase();
		// Matches the name exactly and maps only the first row; when nothing matches the result is
		// null, not an empty Country.
		String sql = "select *from Countries where CountryName='" + escape(CountryName) + "'";
		Cell[][] cells = DatabaseHelper.get(sql);
		if (cells != null && cells.length > 0) {
			Country objmycountry = new Country();
			objmycountry.name = Obj2String(cells[0][0].value);
			objmycountry.abbrev = Obj2String(cells[0][1].value);
			objmycountry.code = Obj2String(cells[0][2].value);
			objmycountry.isdCode = Obj2String(cells[0][3].value);
			objmycountry.zipCodeRequired = Obj2String(cells[0][4].value);
			objmycountry.active = "1";
			return objmycountry;
		}
		return null;
	}

	public Country getCountryObjByCode(String iscdCode) {
		DatabaseHelper.openDataBase();
		// Same lookup as getCountryObj but keyed on the CountryCode column; the first matching row
		// wins.
		String sql = "select *from Countries where CountryCode='" + escape(iscdCode) + "'";
		Cell[][] cells = DatabaseHelper.get(sql);
		if (cells != null && cells.length > 0) {
			Country objmycountry = new Country();
			objmycountry.name = Obj2String(cells[0][0].value);
			objmycountry.abbrev = Obj2String(cells[0][1].value);
			objmycountry.code = Obj2String(cells[0][2].value);
			objmycountry.isdCode = Obj2String(cells[0][3].value);
			objmycountry.zipCodeRequired = Obj2String(cells[0][4].value);
			objmycountry.active = "1";
			return objmycountry;
		}
		return null;
	}

	public void insertcountry(Country objCountry) {
		SQLiteStatement insStatement = null, updStatement = null;
		SQLiteDatabase db = null;
		try {

			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			String countryinsert = "SELECT COUNT(*) FROM Countries WHERE CountryCode=?";
			updStatement = db.compileStatement(countryinsert);
			// The six placeholders fill the columns positionally in the order the readers use,
			// with Active taken from the object rather than forced to "1".
			insStatement = db.compileStatement("INSERT INTO Countries VALUES(?,?,?,?,?,?)");
			if (objCountry != null) {
				updStatement.bindString(1, objCountry.code);
				long count = updStatement.simpleQueryForLong();
				// Example: a country whose code is already stored gives a count of 1, so no insert
				// happens and its row is rewritten by updateCountry instead.
				if (count == 0) {
					insStatement.bindString(1, objCountry.name);
					insStatement.bindString(2, objCountry.abbrev);
					insStatement.bindString(3, objCountry.code);
					insStatement.bindString(4, objCountry.isdCode);
					insStatement.bindString(5, objCountry.zipCodeRequired);
					insStatement.bindString(6, objCountry.active);
					insStatement.executeInsert();

				} else {

					updateCountry(objCountry);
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

	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escape(String value) {
		// String.valueOf turns null into the text "null"; each ' becomes '', so Côte d'Ivoire is
		// written as Côte d''Ivoire.
		return String.valueOf(value).replace("'", "''");
	}

}

/*
 * Manages product option rows in the ProductDetails table, each keyed by product id, the object's
 * type and title, and the account key from getUserIDandAcc(). Every read and write of an
 * OptionsObject here stores its type field in the OptionTitle column and its title field in
 * Optiontype, and the crossing must stay consistent. InsertOption upserts a row and fills missing
 * order numbers from the order-number queries. OrderNum orders option types, and UpdateOrderNum
 * sets it for all rows of a type. OrderNumName orders names within a type, and -1 means unset for
 * both. Readers return Vectors sorted by these numbers.
 */
package app.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.db.Cell;
import app.db.DatabaseHelper;

import com.jalnevo.swiper1.objects.OptionsObject;

import java.util.Vector;

public class OptionsStore extends BaseDao<OptionsObject> {

	/**
	 * Deletes one option row using the crossed mapping, with type going to OptionTitle and title
	 * to Optiontype; failures return false.
	 */
	public boolean Deleteoptions(OptionsObject entity) {
		DatabaseHelper.openDataBase();
		try {
			DatabaseHelper.database
					.execSQL("DELETE FROM ProductDetails WHERE Productid=? and OptionTitle=? and Optiontype=? and AccountNo=?",
							new Object[] { entity.optionId, entity.type,
									entity.title,
									SwiperAppUtils.userAccount.getUserIDandAcc() });

			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Removes every option row of one product for the signed-in account.
	 */
	public boolean Deleteoptions(String proid) {
		DatabaseHelper.openDataBase();
		try {
			DatabaseHelper.database
					.execSQL("DELETE FROM ProductDetails WHERE Productid = ? and AccountNo=?",
							new Object[] { proid,
									SwiperAppUtils.userAccount.getUserIDandAcc() });

			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * When Updateornot is set and oldoption is given, the row matching oldoption's key is
	 * rewritten with newoption without an existence check. Otherwise newoption is updated in place
	 * if its key exists, or inserted. The result is false on every path. A null newoption with no
	 * update only commits an empty transaction.
	 */
	public boolean InsertOption(OptionsObject oldoption,
			OptionsObject newoption, boolean Updateornot) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement st = db
					.compileStatement("SELECT COUNT(*) FROM ProductDetails WHERE Productid=? and OptionTitle=? and Optiontype=? and AccountNo=?");
			SQLiteStatement st2 = db
					.compileStatement("INSERT INTO ProductDetails VALUES(?,?,?,?,?,?,?,?,?,?)");

			if (Updateornot && oldoption != null) {
				updateOptionssss(oldoption, newoption);
			} else {
				if (newoption != null) {
					st.bindString(1, newoption.optionId);
					st.bindString(2, newoption.type);
					st.bindString(3, newoption.title);
					st.bindString(4, SwiperAppUtils.userAccount.getUserIDandAcc());
					// Key found: passing newoption as both arguments rewrites the row in place,
					// and a -1 OrderNumName falls back to itself, so that column is left
					// unchanged.
					if (st.simpleQueryForLong() != 0) {
						updateOptionssss(newoption, newoption);
					} else {
						// no explicit order: reuse the option type's order, else append after the highest
						int OrderNummm=newoption.OrderNum;
						// Example: adding title Size to a product whose types hold OrderNum 0, 1
						// and 2 finds no Size row, so the type lookup gives -1 and the maximum of
						// 2 yields 3; if Size rows already hold 1, that 1 is reused.
						if(OrderNummm==-1)
						{
							OrderNummm=(int)getOptionTypeOrderNumber(newoption.optionId, newoption.title);
							if(OrderNummm==-1)
							{
								long ll=getOptionMaxOrderNumber(newoption.optionId);
								OrderNummm=(int)ll+1;
							}
						}
						
						int OrderNummmName=newoption.OrderNumName;
						// Names start at 0: with no name yet in this type the lookup returns -1,
						// so -1 + 1 = 0; with names at 0 and 1 the new one gets 2.
						if(OrderNummmName==-1)
						{
							long ll=getOptionNameOrderNumberMax(newoption.optionId, newoption.title);
							OrderNummmName=(int)ll+1;
						}
						// Bind order follows the ten table columns, the same indices the readers
						// use: product, OptionTitle, Optiontype, price, FMV, image, active flag,
						// account, OrderNum, OrderNumName.
						st2.bindString(1, newoption.optionId);
						st2.bindString(2, newoption.type);
						st2.bindString(3, newoption.title);
						st2.bindDouble(4, newoption.unitprice);
						st2.bindDouble(5, newoption.FMV);
						st2.bindString(6, newoption.imageid);
						st2.bindString(7, newoption.getIsActiveSKU());
						st2.bindString(8, SwiperAppUtils.userAccount.getUserIDandAcc());
						st2.bindLong(9, OrderNummm);
						st2.bindLong(10, OrderNummmName);
						st2.executeInsert();

					}
				}
			}
			// Reached only without an exception, so a failed insert or update is rolled back by
			// endTransaction.
			db.setTransactionSuccessful();
			st2.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return false;
	}
	
	/**
	 * Returns the highest OrderNum of any row for the product, or 0 when nothing matches or an
	 * error occurs; the caller's +1 therefore starts the first type of an empty product at 1.
	 */
	public final long getOptionMaxOrderNumber(String optionid) {
		SQLiteDatabase db = null;
		long maxOrder;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement st = db
					.compileStatement("SELECT MAX(OrderNum) FROM ProductDetails WHERE Productid=? and AccountNo=?");
			st.bindString(1, optionid);
			st.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
			maxOrder = st.simpleQueryForLong();
			db.setTransactionSuccessful();

			st.close();
			if (maxOrder == 0) {
				return 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			db.endTransaction();
		}

		return maxOrder;
	}
	
	/**
	 * Here optionOrderNum is matched against Optiontype. Returns -1 when there are no rows or on
	 * error, so a caller adding 1 starts at 0.
	 */
	public long getOptionNameOrderNumberMax(String optionid,
			String optionOrderNum) {
		SQLiteDatabase db = null;
		long noOfNames;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement st = db
					.compileStatement("SELECT IFNULL(MAX(OrderNumName), -1) FROM ProductDetails WHERE Productid=? and Optiontype=? and AccountNo=?");
			st.bindString(1, optionid);
			st.bindString(2, optionOrderNum);
			st.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
			noOfNames = st.simpleQueryForLong();
			db.setTransactionSuccessful();

			st.close();
			if (noOfNames < 0) {
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		} finally {
			db.endTransaction();
		}

		return noOfNames;
	}
	
	/**
	 * Returns the OrderNum already used by this product's rows of one Optiontype, with the second
	 * argument compared against Optiontype. It returns -1 when the maximum comes back as 0, which
	 * includes no match, and -1 on error.
	 */
	public long getOptionTypeOrderNumber(String optionid, String optionOrderNum) {
		SQLiteDatabase db = null;
		long noOfNames;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement st = db
					.compileStatement("SELECT MAX(OrderNum) FROM ProductDetails WHERE Productid=? and Optiontype=? and AccountNo=?");
			st.bindString(1, optionid);
			st.bindString(2, optionOrderNum);
			st.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
			noOfNames = st.simpleQueryForLong();
			db.setTransactionSuccessful();

			st.close();
			if (noOfNames == 0) {
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		} finally {
			db.endTransaction();
		}

		return noOfNames;
	}

	/**
	 * Sets OrderNum on every row of one product and Optiontype, so all names of a type share one
	 * order; the numeric product id is bound as text to match the string stored on insert. Errors
	 * are ignored.
	 */
	public void UpdateOrderNum(int orderNum, long optionId, String optionType) {
		try {
			DatabaseHelper.openDataBase();
		} catch (Exception ex) {

		}

		ContentValues values = new ContentValues();
		values.put("OrderNum", orderNum);
		try {
			DatabaseHelper.database
					.update("ProductDetails",
							values,
							"Productid=? and Optiontype=? and AccountNo=?",
							new String[] {
									String.valueOf(optionId),
									optionType,
									SwiperAppUtils.userAccount
											.getUserIDandAcc() });
			SQLiteDatabase.releaseMemory();
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets OrderNumName on the single row identified by the option's crossed key, with title
	 * compared against Optiontype and type against Optiontitle.
	 */
	public void UpdateOrderNumTitle(int orderNum, OptionsObject option) {
		try {
			DatabaseHelper.openDataBase();
		} catch (Exception ex) {

		}

		ContentValues values = new ContentValues();
		values.put("OrderNumName", orderNum);
		try {
			DatabaseHelper.database
					.update("ProductDetails",
							values,
							"Productid=? and Optiontype=? and Optiontitle=? and AccountNo=?",
							new String[] {
									option.optionId,
									option.title,
									option.type,
									SwiperAppUtils.userAccount
											.getUserIDandAcc() });
			SQLiteDatabase.releaseMemory();
		} catch (Exception ex) {
		}
	}

	/**
	 * True when the product has at least one option row for the signed-in account; errors read as
	 * false.
	 */
	public boolean isOptionsAvailable(String productid) {
		SQLiteDatabase db = null;
		long noOfNames;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement st = db
					.compileStatement("SELECT COUNT(*) FROM ProductDetails WHERE Productid=? and AccountNo=?");
			st.bindString(1, productid);
			st.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
			noOfNames = st.simpleQueryForLong();
			db.setTransactionSuccessful();

			st.close();
			if (noOfNames == 0) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Same count test narrowed to one option. Here optiontitle is compared with Optiontitle and
	 * optiontype with Optiontype, so these parameters follow column names, not OptionsObject field
	 * names.
	 */
	public boolean isOptionNameAvailable(String productid, String optiontype,
			String optiontitle) {
		SQLiteDatabase db = null;
		long noOfNames;
		try {
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement st = db
					.compileStatement("SELECT COUNT(*) FROM ProductDetails WHERE Productid=? and Optiontitle=? and Optiontype=? and AccountNo=?");
			st.bindString(1, productid);
			st.bindString(2, optiontitle);
			st.bindString(3, optiontype);
			st.bindString(4, SwiperAppUtils.userAccount.getUserIDandAcc());
			noOfNames = st.simpleQueryForLong();
			db.setTransactionSuccessful();
			st.close();
			if (noOfNames == 0) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Collects a product's image ids in the order SQLite returns them, skipping null and empty
	 * values.
	 */
	public Vector<String> selectedOptionImages(String productid) {
		Vector<String> selectedoptionImgs = new Vector<String>();
		DatabaseHelper.openDataBase();

		Cell[][] map = DatabaseHelper
				.get("SELECT imageid FROM ProductDetails WHERE Productid="
						+ sqlLiteral(productid) + " and AccountNo="
						+ sqlLiteral(SwiperAppUtils.userAccount.getUserIDandAcc()));

		selectedoptionImgs.clear();

		if (map != null) {
			for (int row = 0; row < map.length; row++) {
				String str = Obj2String(map[row][0].value);

				if (str != null && !str.equalsIgnoreCase("")) {
					selectedoptionImgs.add(str);
				}
			}

		}
		return selectedoptionImgs;
	}

	/**
	 * Returns the active options of one product and Optiontype, sorted by OrderNumName. IsActive
	 * LIKE 'true%' matches any value starting with true, and SQLite's LIKE ignores ASCII case.
	 * Column 7, the account, is not read back.
	 */
	public Vector<OptionsObject> getnumberofoptionLables(String optionid,
			String title, Double act) {
		Vector<OptionsObject> optionsA = new Vector<OptionsObject>();
		DatabaseHelper.openDataBase();
		Cell[][] map = DatabaseHelper
				.get("SELECT * FROM ProductDetails WHERE Productid=" + sqlLiteral(optionid)
						+ " and Optiontype=" + sqlLiteral(title) + " and IsActive LIKE "
						+ "'true%'" + " and AccountNo="
						+ sqlLiteral(SwiperAppUtils.userAccount.getUserIDandAcc()) + " ORDER BY OrderNumName");

		if (map != null) {

			for (int row = 0; row < map.length; row++) {
				OptionsObject option = new OptionsObject();
				option.optionId = Obj2String(map[row][0].value);
				option.type = Obj2String(map[row][1].value);
				option.title = Obj2String(map[row][2].value);
				option.unitprice = Obj2Double(map[row][3].value);
				option.FMV = Obj2Double(map[row][4].value);
				option.imageid = Obj2String(map[row][5].value);
				option.setIsActiveSKU(Obj2String(map[row][6].value));
				option.OrderNum=Obj2Int(map[row][8].value);
				option.OrderNumName=Obj2Int(map[row][9].value);

				// skip options whose price would make the total negative
				if (option.unitprice + act < 0) {
				} else {
					// Example: with act = -5.0, an option priced 5.0 sums to 0 and is kept, while
					// one priced 4.5 sums to -0.5 and is dropped.
					optionsA.add(option);
				}

			}
		}

		return optionsA;
	}

	/**
	 * Same read as getnumberofoptionLables, but it keeps inactive options and applies no price
	 * filter.
	 */
	public Vector<OptionsObject> getnumberofoptionLablesforsetting(
			String optionid, String title) {
		Vector<OptionsObject> options = new Vector<OptionsObject>();
		DatabaseHelper.openDataBase();

		Cell[][] map = DatabaseHelper
				.get("SELECT * FROM ProductDetails WHERE Productid=" + sqlLiteral(optionid)
						+ " and Optiontype=" + sqlLiteral(title) + " and AccountNo="
						+ sqlLiteral(SwiperAppUtils.userAccount.getUserIDandAcc()) + " ORDER BY OrderNumName");

		if (map != null) {

			for (int row = 0; row < map.length; row++) {
				OptionsObject option = new OptionsObject();
				option.optionId = Obj2String(map[row][0].value);
				option.type = Obj2String(map[row][1].value);
				option.title = Obj2String(map[row][2].value);

				option.unitprice = Obj2Double(map[row][3].value);
				option.FMV = Obj2Double(map[row][4].value);
				option.imageid = Obj2String(map[row][5].value);
				option.setIsActiveSKU(Obj2String(map[row][6].value));
				option.OrderNum=Obj2Int(map[row][8].value);
				option.OrderNumName=Obj2Int(map[row][9].value);
				options.add(option);
			}

		}
		return options;
	}

	/**
	 * Lists the distinct Optiontype values of a product in OrderNum order. With act = false, only
	 * types having an active row are listed; act = true includes all. Both query branches end in a
	 * space so the appended and clause joins correctly.
	 */
	public Vector<String> getnumberofoptiontitles(String optionid, boolean act) {
		Vector<String> options = new Vector<String>();
		DatabaseHelper.openDataBase();
		String query;

		if (!act)
			query = "SELECT DISTINCT Optiontype FROM ProductDetails WHERE Productid="
					+ sqlLiteral(optionid) + " and IsActive LIKE 'true%' ";
		else
			query = "SELECT DISTINCT Optiontype FROM ProductDetails WHERE Productid="
					+ sqlLiteral(optionid) + " ";

		Cell[][] map = DatabaseHelper.get(query + "and AccountNo="
				+ sqlLiteral(SwiperAppUtils.userAccount.getUserIDandAcc()) + " ORDER BY OrderNum");
				

		if (map != null) {
			for (int row = 0; row < map.length; row++) {
				options.add(Obj2String(map[row][0].value));
			}
		}
		return options;
	}
	
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Adds an INTEGER column defaulting to -1, the unset value the order-number logic tests for; a
	 * failure, such as when the column already exists, is ignored.
	 */
	public void storeOptionsALTER(String colName)
	{

		try {
			DatabaseHelper.openDataBase();
		} catch (Exception e) {

		}
		try {
			DatabaseHelper.database
					.execSQL("ALTER TABLE ProductDetails ADD COLUMN "
							+ colName + " INTEGER DEFAULT "+"-1");

			SQLiteDatabase.releaseMemory();
		} catch (Exception ex) {
		}
	}
	/**
	 * Rewrites the row matching oldOptions' key with every field of options. A negative OrderNum
	 * is replaced by the order already used by the new title's type, which is itself -1 when none
	 * is found. A negative OrderNumName falls back to oldOptions' value; if that is also negative,
	 * the column keeps its stored value.
	 */
	public void updateOptionssss(OptionsObject oldOptions,
			OptionsObject options) {
		try {
			DatabaseHelper.openDataBase();
		} catch (Exception ex) {

		}
		int OrderNumm=options.OrderNum;
		if(OrderNumm<0)
		{
			OrderNumm=(int) getOptionTypeOrderNumber(options.optionId, options.title);
		}
		
		ContentValues values = new ContentValues();
		values.put("Productid", options.optionId);
		values.put("Optiontitle", options.type);
		values.put("Optiontype", options.title);
		values.put("Unitprice", options.unitprice);
		values.put("FMV", options.FMV);
		values.put("imageid", options.imageid);
		values.put("IsActive", options.getIsActiveSKU());
		values.put("OrderNum", OrderNumm);
		int OrderNummName=options.OrderNumName;
		if(OrderNummName<0)
		{
			OrderNummName=oldOptions.OrderNumName;
		}
		if(OrderNummName>=0)
			values.put("OrderNumName", OrderNummName);
		try {
			DatabaseHelper.database
					.update("ProductDetails",
							values,
							"Productid=? and OptionTitle=? and Optiontype=? and AccountNo=?",
							new String[] {
									oldOptions.optionId,
									oldOptions.type,
									oldOptions.title,
									SwiperAppUtils.userAccount
											.getUserIDandAcc() });
			SQLiteDatabase.releaseMemory();
		} catch (Exception ex) {
		}
	}
}

/*
 * Stores and reads per-product price rows in the SQLite table ProductPrice, and every query and
 * write is limited to the current account from SwiperAppUtils.userAccount.getUserIDandAcc(). Rows
 * are turned into MultiPriceObject instances by column position, in the order the CREATE
 * statements give. InsertPrice adds a row, or hands an existing one to updatePrice. The list
 * readers sort by OrderNum, which UpdateOrderNum sets. They can filter on whether the stored Price
 * text starts with "-1" and, through isWithinDates, on whether today lies inside each row's date
 * range.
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
import com.jalnevo.swiper1.objects.MultiPriceObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class ProductPriceTable extends BaseDao<MultiPriceObject>
{

	public void CreateProductPriceTableList()
	{
		// Any failure to open is swallowed here, and the CREATE below then runs on whatever
		// DatabaseHelper.database already holds.
		try
		{

			DatabaseHelper.openDataBase();

		}
		catch(Exception e)
		{

		}

		try
		{

			// IF NOT EXISTS means repeat calls leave an existing table and its rows unchanged.
			// Every column except id and OrderNum is TEXT, so prices and flags are written as
			// strings.
			DatabaseHelper.database.execSQL("CREATE TABLE IF NOT EXISTS ProductPrice (" +
					"id integer primary key autoincrement, " +
					"itemName TEXT," +
					"Productid TEXT, " +
					"PriceLabel TEXT, " +
					"Price TEXT," +
					" Tax TEXT," +
					"FMV TEXT," +
					" SKU TEXT," +
					" StartDate TEXT," +
					" EndDate TEXT," +
					" isDef TEXT," +
					" OrderNum INTEGER DEFAULT -1," +
					" minPrice TEXT," +
					" maxPrice TEXT," +
					" AccountNo TEXT)");

			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e)
		{

		}

	}

	// Rebuilds the ProductPrice table, filling itemName from the old PriceLabel column
	public void CreateProductPriceNewTableList()
	{
		try
		{

			DatabaseHelper.openDataBase();

		}
		catch(Exception e)
		{

		}

		try
		{

			// This fails if ProductPriceNew already exists. The catch then swallows it and the old
			// table is never dropped.
			DatabaseHelper.database.execSQL("CREATE TABLE ProductPriceNew (" +
					"id integer primary key autoincrement, " +
					"itemName TEXT," +
					"Productid TEXT, " +
					"PriceLabel TEXT, " +
					"Price TEXT," +
					" Tax TEXT," +
					"FMV TEXT," +
					" SKU TEXT," +
					" StartDate TEXT," +
					" EndDate TEXT," +
					" isDef TEXT," +
					" OrderNum INTEGER DEFAULT -1," +
					" minPrice TEXT," +
					" maxPrice TEXT," +
					" AccountNo TEXT)");

			// id is left out of both column lists, so every copied row gets a new autoincrement
			// id. The first selected PriceLabel fills itemName, and the second keeps PriceLabel
			// itself.
			DatabaseHelper.database.execSQL("INSERT INTO ProductPriceNew (" +
					"itemName," +
					"Productid," +
					" PriceLabel," +
					" Price," +
					" Tax," +
					"FMV," +
					" SKU," +
					" StartDate," +
					" EndDate," +
					" isDef," +
					" OrderNum," +
					" minPrice," +
					" maxPrice," +
					" AccountNo) SELECT " +
					"PriceLabel," +
					" Productid," +
					" PriceLabel, " +
					"Price," +
					" Tax," +
					"FMV," +
					" SKU," +
					" StartDate," +
					" EndDate," +
					" isDef," +
					" OrderNum," +
					" minPrice," +
					" maxPrice," +
					" AccountNo from  ProductPrice");


			// The old table must be dropped before the rename, because the name ProductPrice has
			// to be free.
			DatabaseHelper.database.execSQL("DROP TABLE ProductPrice");
			DatabaseHelper.database.execSQL("ALTER TABLE ProductPriceNew RENAME TO ProductPrice;");

			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e)
		{

		}

	}



	public  boolean Delete(Entity entity) {

		// This open is outside the try, so a failure to open is thrown to the caller instead of
		// returning false.
		DatabaseHelper.openDataBase();
		MultiPriceObject device = (MultiPriceObject) entity;
		boolean result = false;

		try {

			// The result is true whenever the statement runs without an exception, even if no row
			// matched the product, price id and account.
			DatabaseHelper.database.execSQL("DELETE FROM ProductPrice WHERE Productid = ? and id="+device.id+ " and AccountNo=?", new Object[]{String.valueOf(device.productId), SwiperAppUtils.userAccount.getUserIDandAcc()});
			result = true;
		} catch (Exception e) {

		}
		return result;

	}

	public  boolean DeleteOtherPrice(Entity entity) {

		DatabaseHelper.openDataBase();
		MultiPriceObject device = (MultiPriceObject) entity;
		boolean result = false;

		try {

			// Uses the same key as Delete: product id, price row id and account.
			DatabaseHelper.database.execSQL("DELETE FROM ProductPrice WHERE Productid =? and id="+device.id+ " and AccountNo=?", new Object[]{String.valueOf(device.productId), SwiperAppUtils.userAccount.getUserIDandAcc()});
			result = true;
		} catch (Exception e) {

		}
		return result;

	}
	public  boolean DeleteTemp(String ProductId) {

		DatabaseHelper.openDataBase();
		boolean result = false;

		try {

			// Removes every price row of the product for the current account, whatever its price
			// id.
			DatabaseHelper.database.execSQL("DELETE FROM ProductPrice WHERE Productid = ? and AccountNo=?", new Object[]{String.valueOf(ProductId), SwiperAppUtils.userAccount.getUserIDandAcc()});
			result = true;
		} catch (Exception e) {

		}

		return result;

	}

	public boolean InsertPrice(MultiPriceObject objMultiPrice) {

		boolean insert = false;
		SQLiteDatabase sqlitedb = null;
		// The transaction covers both the existence check and the insert or update, so the two
		// happen together.
		try {
			sqlitedb = DatabaseHelper.openDataBase();
			sqlitedb.beginTransaction();
			SQLiteStatement dbCountCheck = sqlitedb.compileStatement("SELECT COUNT(*) FROM ProductPrice WHERE Productid=? and id=? and AccountNo=?");
			SQLiteStatement dbInsert = sqlitedb.compileStatement("INSERT INTO ProductPrice(itemName,Productid, PriceLabel, Price, Tax,FMV, SKU, StartDate, EndDate, isDef, OrderNum, minPrice, maxPrice, AccountNo) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			if (objMultiPrice != null) {

				// An empty start date is replaced with today's date in MM/dd/yyyy form. This
				// changes the caller's object and is also what gets stored.
				if (objMultiPrice.startDate.equalsIgnoreCase(""))
				{
					Date date = new Date();
					SimpleDateFormat mdyFormat = new SimpleDateFormat("MM/dd/yyyy");
					objMultiPrice.startDate = mdyFormat.format(date);
				}

				dbCountCheck.bindString(1, objMultiPrice.productId + "");
				dbCountCheck.bindLong(2, objMultiPrice.id);
				dbCountCheck.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
				// The row is matched on product id, price row id and account. A count above zero
				// means this price already exists, so updatePrice rewrites it instead of adding a
				// duplicate.
				long count = dbCountCheck.simpleQueryForLong();
				if (count != 0) {

					updatePrice(objMultiPrice);

				}else {

					dbInsert.bindString(1, objMultiPrice.itemName+"");
					dbInsert.bindString(2, objMultiPrice.productId + "");
					dbInsert.bindString(3, objMultiPrice.PriceLabel.trim());
					dbInsert.bindString(4, objMultiPrice.untPrice + "");
					dbInsert.bindString(5, objMultiPrice.tax + "");
					dbInsert.bindString(6, objMultiPrice.taxDeductibleFMV + "");
					dbInsert.bindString(7, objMultiPrice.sku.trim());
					dbInsert.bindString(8, objMultiPrice.startDate);
					dbInsert.bindString(9, objMultiPrice.endDate);
					// The default flag is stored as the text "true" or "false". The readers turn
					// it back into a boolean with equalsIgnoreCase("true").
					dbInsert.bindString(10, (objMultiPrice.isDefault ? "true" : "false"));
					// orderNo is stored as given. The readers sort on this value, and the schema
					// default is -1.
					dbInsert.bindLong(11, objMultiPrice.orderNo);

					dbInsert.bindString(12, objMultiPrice.minPrice+"");
					dbInsert.bindString(13, objMultiPrice.maxPrice+"");
					dbInsert.bindString(14, SwiperAppUtils.userAccount.getUserIDandAcc());

					dbInsert.executeInsert();
				}

			}

			sqlitedb.setTransactionSuccessful();
			dbInsert.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If openDataBase throws, sqlitedb is still null when this line runs.
			sqlitedb.endTransaction();
		}
		// insert is never assigned after being set to false, so this method returns false.
		return insert;
	}

	public void UpdateOrderNum(int OderNum,long ProductId,long PriceId)
	{

		try
		{

			DatabaseHelper.openDataBase();

		}
		catch(Exception e)
		{

		}
		ContentValues cv1 = new ContentValues();

		cv1.put("OrderNum", OderNum);

		try {
			// Sets the position of one price row. getDefaultPrices, selectedProductPrices and
			// selectedOtherPricePrices all sort by this value.
			DatabaseHelper.database.update("ProductPrice", cv1, "Productid=? and id="+PriceId+ " and AccountNo=?", new String[]{String.valueOf(ProductId), SwiperAppUtils.userAccount.getUserIDandAcc()});

			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e)
		{

		}

	}



	public Vector<MultiPriceObject> getDefaultPrices(String ProductId)
	{

		Vector<MultiPriceObject> v = new Vector<MultiPriceObject>();

		DatabaseHelper.openDataBase();



		Date date = new Date();
		SimpleDateFormat mdyFormat = new SimpleDateFormat("MM/dd/yyyy");
		String currentData=mdyFormat.format(date);

		// The values go through sqlEscapeString and are joined into the SQL. The select * column
		// order has to match the indexes 0 to 13 read below, and AccountNo at index 14 is not
		// read.
		Cell[][] cell = DatabaseHelper.get("select *from ProductPrice where Productid="+DatabaseUtils.sqlEscapeString(String.valueOf(ProductId))+" and AccountNo="+ DatabaseUtils.sqlEscapeString(String.valueOf(SwiperAppUtils.userAccount.getUserIDandAcc()))+" ORDER BY OrderNum");
		v.clear();
		if(cell!=null)
		{


			for(int i=0; i<cell.length; i++)
			{
				MultiPriceObject MultiPriceObj = new MultiPriceObject();


				MultiPriceObj.id = Obj2Int(cell[i][0].value);
				MultiPriceObj.itemName = Obj2String(cell[i][1].value);
				MultiPriceObj.productId = Obj2Int(cell[i][2].value);
				MultiPriceObj.PriceLabel = Obj2String(cell[i][3].value);
				MultiPriceObj.untPrice = Obj2Double(cell[i][4].value);
				MultiPriceObj.tax = Obj2Double(cell[i][5].value);
				MultiPriceObj.taxDeductibleFMV = Obj2Double(cell[i][6].value);
				MultiPriceObj.sku = Obj2String(cell[i][7].value);
				MultiPriceObj.startDate = Obj2String(cell[i][8].value);
				MultiPriceObj.endDate = Obj2String(cell[i][9].value);
				// The stored text flag becomes a boolean. Any value other than "true" in any case
				// reads as false.
				MultiPriceObj.isDefault = Obj2String(cell[i][10].value).equalsIgnoreCase("true");
				MultiPriceObj.orderNo = Obj2Int(cell[i][11].value);
				MultiPriceObj.minPrice = Obj2Double(cell[i][12].value);
				MultiPriceObj.maxPrice = Obj2Double(cell[i][13].value);

				// Passing true makes isWithinDates return true at once, so every row is kept
				// whatever its dates.
				boolean isWithinDate = isWithinDates(MultiPriceObj.startDate,MultiPriceObj.endDate,true);
				if(isWithinDate)
				{
					v.add(MultiPriceObj);
				}
			}
		}
		return v;
	}

	/**
	 * Each price is copied into a new MultiPriceObject and given ProductId, so all rows end up
	 * under that product. InsertPrice then inserts or updates each one. The method returns false
	 * in every case.
	 */
	public boolean insertTemp(Vector<MultiPriceObject> vmPrice,long ProductId)
	{


		if(vmPrice!=null)
		{
			for(int i=0; i<vmPrice.size(); i++)
			{
				MultiPriceObject MultiPriceObj = new MultiPriceObject();
				MultiPriceObj.addPrice(vmPrice.get(i));
				MultiPriceObj.productId=ProductId;
				InsertPrice(MultiPriceObj);

			}
		}

		return false;
	}

	/**
	 * Clears the default flag on every price row of the product. This method and
	 * setPriceDefaultSelected use DatabaseHelper.database without calling openDataBase themselves.
	 */
	public void setPriceDefaultFalse(String ProductId)
	{

		ContentValues cv1 = new ContentValues();


		cv1.put("isDef", "false");




		try {
			DatabaseHelper.database.update("ProductPrice", cv1, "Productid=? and AccountNo=?", new String[]{String.valueOf(ProductId), SwiperAppUtils.userAccount.getUserIDandAcc()});
			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e) {

		}


	}

	/**
	 * Flags only the row whose id is PriceId. If setPriceDefaultFalse runs first, at most one row
	 * of the product is left marked default, because id is the primary key.
	 */
	public void setPriceDefaultSelected(String ProductId,long PriceId)
	{

		ContentValues cv1 = new ContentValues();


		cv1.put("isDef", "true");




		try {
			DatabaseHelper.database.update("ProductPrice", cv1, "Productid=? and id="+PriceId+ " and AccountNo=?", new String[]{String.valueOf(ProductId), SwiperAppUtils.userAccount.getUserIDandAcc()});
			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e) {

		}


	}

	public Vector<MultiPriceObject> selectedProductPrices(String ProductId,boolean isOutDated,boolean isEqual)
	{

		Vector<MultiPriceObject> v = new Vector<MultiPriceObject>();

		DatabaseHelper.openDataBase();



		Date date = new Date();
		SimpleDateFormat mdyFormat = new SimpleDateFormat("MM/dd/yyyy");
		String currentData=mdyFormat.format(date);

		// isEqual chooses between rows whose Price text starts with "-1" and all other rows. For
		// example, a double price of -1 is stored as "-1.0" by the +"" conversion, so it matches
		// LIKE '-1%'.
		Cell[][] cell = DatabaseHelper.get("select *from ProductPrice where Productid="+DatabaseUtils.sqlEscapeString(String.valueOf(ProductId))+" "+(isEqual?"and Price LIKE '-1%'":"and Price NOT LIKE '-1%'")+" and AccountNo="+ DatabaseUtils.sqlEscapeString(String.valueOf(SwiperAppUtils.userAccount.getUserIDandAcc()))+" ORDER BY OrderNum");
		v.clear();
		if(cell!=null)
		{


			for(int i=0; i<cell.length; i++)
			{
				MultiPriceObject MultiPriceObj = new MultiPriceObject();


				MultiPriceObj.id = Obj2Int(cell[i][0].value);
				MultiPriceObj.itemName = Obj2String(cell[i][1].value);
				MultiPriceObj.productId = Obj2Int(cell[i][2].value);
				MultiPriceObj.PriceLabel = Obj2String(cell[i][3].value);
				MultiPriceObj.untPrice = Obj2Double(cell[i][4].value);
				MultiPriceObj.tax = Obj2Double(cell[i][5].value);
				MultiPriceObj.taxDeductibleFMV = Obj2Double(cell[i][6].value);
				MultiPriceObj.sku = Obj2String(cell[i][7].value);
				MultiPriceObj.startDate = Obj2String(cell[i][8].value);
				MultiPriceObj.endDate = Obj2String(cell[i][9].value);
				MultiPriceObj.isDefault = Obj2String(cell[i][10].value).equalsIgnoreCase("true");
				MultiPriceObj.orderNo = Obj2Int(cell[i][11].value);
				MultiPriceObj.minPrice = Obj2Double(cell[i][12].value);
				MultiPriceObj.maxPrice = Obj2Double(cell[i][13].value);

				// isOutDated is passed on as eqalDate. When it is true no date filtering happens.
				// When it is false only rows whose range contains today are kept.
				boolean isWithinDate = isWithinDates(MultiPriceObj.startDate,MultiPriceObj.endDate,isOutDated);
				if(isWithinDate)
				{
					v.add(MultiPriceObj);
				}
			}
		}
		return v;
	}

	public MultiPriceObject selectedOtherPricePrices(String ProductId,boolean isOutDated)
	{

		DatabaseHelper.openDataBase();

		MultiPriceObject MultiPriceObj =null;

		Date date = new Date();
		SimpleDateFormat mdyFormat = new SimpleDateFormat("MM/dd/yyyy");
		String currentData=mdyFormat.format(date);

		// Only rows whose Price text starts with "-1" are fetched, sorted by OrderNum.
		Cell[][] cell = DatabaseHelper.get("select *from ProductPrice where Productid="+DatabaseUtils.sqlEscapeString(String.valueOf(ProductId))+" and Price LIKE '-1%' and AccountNo="+ DatabaseUtils.sqlEscapeString(String.valueOf(SwiperAppUtils.userAccount.getUserIDandAcc()))+" ORDER BY OrderNum");
		if(cell!=null)
		{


			// Only the first row in OrderNum order is looked at. If it fails the date check, the
			// method returns null even when a later row would pass.
			for(int i=0; i<1; i++)
			{
				 MultiPriceObj = new MultiPriceObject();


				MultiPriceObj.id = Obj2Int(cell[i][0].value);
				MultiPriceObj.itemName = Obj2String(cell[i][1].value);
				MultiPriceObj.productId = Obj2Int(cell[i][2].value);
				MultiPriceObj.PriceLabel = Obj2String(cell[i][3].value);
				MultiPriceObj.untPrice = Obj2Double(cell[i][4].value);
				MultiPriceObj.tax = Obj2Double(cell[i][5].value);
				MultiPriceObj.taxDeductibleFMV = Obj2Double(cell[i][6].value);
				MultiPriceObj.sku = Obj2String(cell[i][7].value);
				MultiPriceObj.startDate = Obj2String(cell[i][8].value);
				MultiPriceObj.endDate = Obj2String(cell[i][9].value);
				MultiPriceObj.isDefault = Obj2String(cell[i][10].value).equalsIgnoreCase("true");
				MultiPriceObj.orderNo = Obj2Int(cell[i][11].value);

				MultiPriceObj.minPrice = Obj2Double(cell[i][12].value);
				MultiPriceObj.maxPrice = Obj2Double(cell[i][13].value);

				boolean isWithinDate = isWithinDates(MultiPriceObj.startDate,MultiPriceObj.endDate,isOutDated);
				if(isWithinDate)
				{
					return MultiPriceObj;
				}
			}
		}
		return null;

	}



	public void updatePrice(MultiPriceObject object)
	{

		try
		{

			DatabaseHelper.openDataBase();

		}
		catch(Exception e)
		{

		}
		ContentValues cv1 = new ContentValues();

		// Every column is rewritten, including Productid and AccountNo, which are set to the same
		// values the WHERE clause matches on.
		cv1.put("itemName", object.itemName+"");
		cv1.put("Productid", object.productId+"");
		cv1.put("PriceLabel", object.PriceLabel.trim());
		cv1.put("Price", object.untPrice+"");
		cv1.put("Tax", object.tax+"");
		cv1.put("FMV", object.taxDeductibleFMV+"");
		cv1.put("SKU", object.sku.trim());
		cv1.put("StartDate", object.startDate);
		cv1.put("EndDate", object.endDate);
		cv1.put("isDef",(object.isDefault?"true":"false"));
		cv1.put("OrderNum", object.orderNo);
		cv1.put("minPrice", object.minPrice+"");
		cv1.put("maxPrice", object.maxPrice+"");
		cv1.put("AccountNo", SwiperAppUtils.userAccount.getUserIDandAcc());

		try {
			// The row is found by product id, price row id and account. If nothing matches, no row
			// changes and no error is raised.
			DatabaseHelper.database.update("ProductPrice", cv1, "Productid=? and id="+object.id+ " and AccountNo=?", new String[]{String.valueOf(object.productId), SwiperAppUtils.userAccount.getUserIDandAcc()});

			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e)
		{

		}

	}

	// True when today lies between the start and end dates; empty dates count as today
	public final boolean isWithinDates(String startDate,String endDate,boolean eqalDate)
	{
		// When true, the dates are never parsed.
		if(eqalDate)
		{
			return true;
		}
		Date date = new Date();
		Date StartDate = new Date();
		Date endDates = new Date();
		SimpleDateFormat mdyFormat = new SimpleDateFormat("MM/dd/yyyy");
		// Today is turned into text and parsed back below, giving midnight today, so all three
		// compared values are whole days. For example, a start date equal to today's string
		// compares as 0 and passes the i<=0 check.
		String currentDate=mdyFormat.format(date);
		 mdyFormat = new SimpleDateFormat("MM/dd/yyyy");
		try {

			// An empty start or end date is taken as today. With both empty, the range is just
			// today and the method returns true.
			if(startDate.equalsIgnoreCase(""))
			{
				StartDate = mdyFormat.parse(currentDate);
			}
			else {
				StartDate = mdyFormat.parse(startDate);
			}

			if(endDate.equalsIgnoreCase(""))
			{
				endDates = mdyFormat.parse(currentDate);
			}
			else {
				endDates = mdyFormat.parse(endDate);
			}

			if(!currentDate.equalsIgnoreCase(""))
			{
				date = mdyFormat.parse(currentDate);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The start must be on or before today, and the end on or after today. Both bounds are
		// inclusive.
		int i = StartDate.compareTo(date);

		if(i<=0)
		{
			int b = endDates.compareTo(date);
			if(b>=0)
			{
				return true;
			}
		}

		return false;
	}

	public boolean isFixedPriceFieldItem(String ProductId)
	{
		boolean isCustom = false;
		SQLiteDatabase sqlitedb = null;

		try
		{
			sqlitedb = DatabaseHelper.openDataBase();
			sqlitedb.beginTransaction();
			// Counts the product's rows whose Price text does not start with "-1". The result is
			// true when at least one exists.
			SQLiteStatement dbCountCheck = sqlitedb.compileStatement("SELECT COUNT(*) FROM ProductPrice WHERE Productid=? and Price NOT LIKE '-1%' and AccountNo=?");

			dbCountCheck.bindString(1, ProductId);
			dbCountCheck.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());

			long count = dbCountCheck.simpleQueryForLong();
			if(count != 0)
			{
				isCustom = true;
			}
			sqlitedb.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// endTransaction runs even when the count fails. If openDataBase threw, sqlitedb is
			// still null here.
			sqlitedb.endTransaction();
		}
		return isCustom;
	}

	public boolean isPriceExis(String ProductId)
	{
		boolean isCustom = false;
		SQLiteDatabase sqlitedb = null;

		try
		{
			sqlitedb = DatabaseHelper.openDataBase();
			sqlitedb.beginTransaction();
			// Counts every price row of the product for the current account, with no price or date
			// filter. The result is true when at least one exists.
			SQLiteStatement dbCountCheck = sqlitedb.compileStatement("SELECT COUNT(*) FROM ProductPrice WHERE Productid=? and AccountNo=?");

			dbCountCheck.bindString(1,""+ProductId);
			dbCountCheck.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());

			long count = dbCountCheck.simpleQueryForLong();
			if(count != 0)
			{
				isCustom = true;
			}
			sqlitedb.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			sqlitedb.endTransaction();
		}
		return isCustom;
	}



}

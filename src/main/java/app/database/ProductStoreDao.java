/*
 * Stores and loads products in the ProductStore table, with most queries limited to the current
 * account from SwiperAppUtils.userAccount.getUserIDandAcc(), and keeps the linked ProductDetails,
 * ProductPrice and option rows in step. The insert methods look for an existing row by id, by name
 * and category, or by sku. They update that row if found; otherwise they assign the next product
 * id and order number and insert. The read methods rebuild TransactionItem objects from rows by
 * column position and add prices from priceDao and options from OptionsStore; some also cache
 * items in SwiperAppUtils.cartItemsById. Most methods first call DatabaseHelper.openDataBase() and
 * then use the shared static DatabaseHelper.database, so the account must be set before any call.
 */
package app.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.payment.Entity;
import app.db.Cell;
import app.db.DatabaseHelper;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.OptionsMain;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class ProductStoreDao extends BaseDao<TransactionItem>
{
	/**
	 * Shared price-table helper that the read paths and the AWS insert path use to load prices and
	 * test whether prices exist for a product id; savePrices and UpdateAWS create their own
	 * ProductPriceTable instead.
	 */
	public ProductPriceTable priceDao;

	public ProductStoreDao()
	{
		priceDao = new ProductPriceTable();
	}

	/**
	 * Removes one product's store, details and price rows for the current account. An itemID of 0
	 * skips the deletes but still reports true. Either way SwiperAppUtils.currentItem is reset to
	 * a fresh empty item afterwards.
	 */
	@Override
	public boolean Delete(Entity entity)
	{
		boolean returnValue = false;
		DatabaseHelper.openDataBase();

		TransactionItem product = (TransactionItem) entity;
		try
		{
			if (product.itemID != 0)
			{
				// ProductStore is matched on the numeric productId, while the two related tables
				// compare Productid to a quoted string of the same id.
				DatabaseHelper.database.execSQL("DELETE FROM ProductStore WHERE productId = " + product.itemID + " and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
				DatabaseHelper.database.execSQL("DELETE FROM ProductDetails WHERE Productid = '" + product.itemID + "' and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
				DatabaseHelper.database.execSQL("DELETE FROM ProductPrice WHERE Productid = '" + product.itemID + "' and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
			}
			// Reached only when no delete threw; an exception leaves false and drops any later
			// deletes.
			returnValue = true;
		}
		catch (Exception e)
		{
		}

		SwiperAppUtils.currentItem = new TransactionItem();
		return returnValue;
	}

	/**
	 * Clears all three product tables for the current account. Each statement runs on its own
	 * outside a transaction, so an exception stops the remaining deletes and returns false.
	 */
	public boolean DeleteAll()
	{
		boolean returnValue = false;
		DatabaseHelper.openDataBase();
		try
		{
			DatabaseHelper.database.execSQL("DELETE FROM ProductStore WHERE AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
			DatabaseHelper.database.execSQL("DELETE FROM ProductDetails WHERE AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
			DatabaseHelper.database.execSQL("DELETE FROM ProductPrice WHERE AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
			returnValue = true;
		}
		catch (Exception e)
		{
		}

		return returnValue;
	}

	/**
	 * Adds the item as a new ProductStore row, or hands it to Update when a row with the same
	 * itemID already exists for the account. The result is false on every path, so callers cannot
	 * use it to tell whether a row was written.
	 */
	@Override
	public boolean InsertTransaction(TransactionItem item)
	{
		TransactionItem transItem = (TransactionItem) item;
		SQLiteDatabase database = null;
		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			// Four statements compiled inside one transaction: an existence check by id, the
			// largest product id for the account, the largest order number in the item's category,
			// and the 16-column insert.
			SQLiteStatement statementselect = database.compileStatement("SELECT COUNT(*) FROM ProductStore WHERE productId=? and AccountNo=?");
			SQLiteStatement statementselectid = database.compileStatement("SELECT MAX(productId) FROM ProductStore WHERE AccountNo=?");
			SQLiteStatement statementselectordernum = database.compileStatement("SELECT MAX(OrderNum) FROM ProductStore WHERE Category=? and AccountNo=?");
			SQLiteStatement statementInsert = database.compileStatement("INSERT INTO ProductStore VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			if (transItem != null)
			{
				statementselect.bindLong(1, transItem.itemID);
				statementselect.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
				long count = statementselect.simpleQueryForLong();
				// A match by id means the caller is editing an existing product, so its fields are
				// rewritten instead of a duplicate row being added.
				if (count != 0)
				{
					Update(transItem);
				}
				else
				{
					statementselectid.bindString(1, SwiperAppUtils.userAccount.getUserIDandAcc());
					long maxvalue = statementselectid.simpleQueryForLong();
					statementselectordernum.bindString(1, transItem.categoryId);
					statementselectordernum.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
					// The new row goes at the end of its category. For example, if the largest
					// OrderNum in the category is 7, the item gets 8.
					long maxordernum = statementselectordernum.simpleQueryForLong() + 1L;
					if (maxvalue != -1)
					{
						// The id is the account's largest productId plus one, so with 41 as the
						// highest the new row gets 42. The item object is changed in place, so the
						// caller sees the new id.
						transItem.itemID = maxvalue + 1L;
						// Values bind by position and must follow the table's column order: sku,
						// name, price, tax, tax-deductible value, campaign, image, category,
						// inventory, note, id, active flag, scan flag, account, order number,
						// label.
						statementInsert.bindString(1, transItem.sku);
						statementInsert.bindString(2, transItem.description);
						statementInsert.bindString(3, transItem.untPrice + "");
						statementInsert.bindString(4, transItem.taxper + "");
						statementInsert.bindString(5, transItem.taxDeductibleFMV + "");
						statementInsert.bindString(6, transItem.campaign);
						statementInsert.bindString(7, transItem.imageid);
						statementInsert.bindString(8, transItem.categoryId);
						statementInsert.bindString(9, transItem.inventory);
						statementInsert.bindString(10, transItem.note);
						statementInsert.bindLong(11, transItem.itemID);
						statementInsert.bindString(12, transItem.isActive);
						// Products added through this path are always stored with the scan flag
						// "false".
						statementInsert.bindString(13, "false");
						statementInsert.bindString(14, SwiperAppUtils.userAccount.getUserIDandAcc());
						statementInsert.bindLong(15, maxordernum);
						statementInsert.bindString(16, transItem.label);
						statementInsert.executeInsert();

					}
				}

			}
			// The transaction commits only if no exception came first; on an exception
			// endTransaction in the finally block rolls the work back.
			database.setTransactionSuccessful();
			statementselect.close();
			statementselectid.close();
			statementInsert.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}


		return false;
	}

	/**
	 * Imports an item matched by trimmed, lower-cased name within its category, not by id. An
	 * existing match is passed to UpdateAWS with the id found; otherwise the item gets the next id
	 * and order number, and its options and prices are saved before the store row is inserted.
	 */
	public boolean InsertTransactionAWS(TransactionItem item)
	{
		TransactionItem transItem = (TransactionItem) item;
		SQLiteDatabase database = null;
		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			// The name binds lower-cased and trimmed, but the stored ItemName is only lower-cased
			// by SQL, so stored names with leading or trailing spaces do not match.
			SQLiteStatement statementselect = database.compileStatement("SELECT COUNT(*) FROM ProductStore WHERE lower(ItemName)=? and Category=? and AccountNo=?");
			SQLiteStatement statementselectid = database.compileStatement("SELECT MAX(productId) FROM ProductStore WHERE AccountNo=?");
			SQLiteStatement statmentSelcetAccount = database.compileStatement("SELECT productId FROM ProductStore WHERE lower(ItemName)=? and Category=? and AccountNo=?");
			SQLiteStatement statementselectordernum = database.compileStatement("SELECT MAX(OrderNum) FROM ProductStore WHERE Category=? and AccountNo=?");
			SQLiteStatement statementInsert = database.compileStatement("INSERT INTO ProductStore VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			if (transItem != null)
			{
				statementselect.bindString(1, (transItem.description.trim().toLowerCase()));
				statementselect.bindString(2, transItem.categoryId);
				statementselect.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
				long count = statementselect.simpleQueryForLong();

				if (count != 0)
				{
					statmentSelcetAccount.bindString(1, (transItem.description.trim().toLowerCase()));
					statmentSelcetAccount.bindString(2, transItem.categoryId);
					statmentSelcetAccount.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
					// When several rows share the name in the category, simpleQueryForLong returns
					// the productId of the first row.
					long transactionItemID = statmentSelcetAccount.simpleQueryForLong();
					UpdateAWS(transItem, transactionItemID);

				}
				else
				{
					statementselectid.bindString(1, SwiperAppUtils.userAccount.getUserIDandAcc());
					long maxvalue = statementselectid.simpleQueryForLong();
					statementselectordernum.bindString(1, transItem.categoryId);
					statementselectordernum.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
					long maxordernum = statementselectordernum.simpleQueryForLong() + 1L;
					if (maxvalue != -1)
					{
						// The id must be assigned before options and prices are saved, because
						// both are keyed by this new id.
						transItem.itemID = maxvalue + 1L;
						if (transItem.vctOptionsMains != null && transItem.vctOptionsMains.size() > 0)
						{
							saveOptions(transItem.itemID + "", transItem.vctOptionsMains);
						}
						// With no price entries supplied and none stored for the new id,
						// setSinglePriceItem is called on the item; the size check below then
						// decides whether any prices get written.
						if (transItem.vctMultiPriceObjects.size() == 0 && !priceDao.isPriceExis(transItem.itemID + ""))
						{
							transItem.setSinglePriceItem();
						}

						if (transItem.vctMultiPriceObjects != null && transItem.vctMultiPriceObjects.size() > 0)
						{
							savePrices(transItem.itemID, transItem.vctMultiPriceObjects);
						}

						statementInsert.bindString(1, transItem.sku);
						statementInsert.bindString(2, transItem.description);
						statementInsert.bindString(3, transItem.untPrice + "");
						statementInsert.bindString(4, transItem.taxper + "");
						statementInsert.bindString(5, transItem.taxDeductibleFMV + "");
						statementInsert.bindString(6, transItem.campaign);
						statementInsert.bindString(7, transItem.imageid);
						statementInsert.bindString(8, transItem.categoryId);
						statementInsert.bindString(9, transItem.inventory);
						statementInsert.bindString(10, transItem.note);
						statementInsert.bindLong(11, transItem.itemID);
						statementInsert.bindString(12, transItem.isActive);
						statementInsert.bindString(13, "false");
						statementInsert.bindString(14, SwiperAppUtils.userAccount.getUserIDandAcc());
						statementInsert.bindLong(15, maxordernum);
						statementInsert.bindString(16, transItem.label);
						statementInsert.executeInsert();

					}
				}
			}
			database.setTransactionSuccessful();
			statementselect.close();
			statementselectid.close();
			statementInsert.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}
		return false;
	}

	/**
	 * Adds or updates an item keyed by its sku and scan flag, for items entered by scanning. A sku
	 * match goes to UpdateScan; otherwise the row is inserted with the item's own isScan value.
	 */
	@Override
	public boolean InsertTransactionScan(TransactionItem item)
	{
		TransactionItem transItem = (TransactionItem) item;
		SQLiteDatabase database = null;
		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			// Here the scan flag and account are written into the SQL text, so only the sku
			// placeholder is bound below.
			SQLiteStatement statementselect = database.compileStatement("SELECT COUNT(*) FROM ProductStore WHERE lower(sku)=? and isScan='" + transItem.isScan + "' and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
			SQLiteStatement statementselectid = database.compileStatement("SELECT MAX(productId) FROM ProductStore where AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
			SQLiteStatement statementselectordernum = database.compileStatement("SELECT MAX(OrderNum) FROM ProductStore WHERE Category=? and AccountNo=?");
			SQLiteStatement statementInsert = database.compileStatement("INSERT INTO ProductStore VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			if (transItem != null)
			{
				statementselect.bindString(1, (transItem.sku.trim().toLowerCase()));
				long count = statementselect.simpleQueryForLong();
				if (count != 0)
				{
					UpdateScan(transItem);
				}
				else
				{
					long maxvalue = statementselectid.simpleQueryForLong();
					statementselectordernum.bindString(1, transItem.categoryId);
					statementselectordernum.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
					// Unlike the other insert paths, no 1 is added, so the new row takes the same
					// OrderNum as the category's current last item.
					long maxordernum = statementselectordernum.simpleQueryForLong();
					if (maxvalue != -1)
					{
						transItem.itemID = maxvalue + 1L;
						statementInsert.bindString(1, transItem.sku);
						statementInsert.bindString(2, transItem.description);
						statementInsert.bindString(3, transItem.untPrice + "");
						statementInsert.bindString(4, transItem.taxper + "");
						statementInsert.bindString(5, transItem.taxDeductibleFMV + "");
						statementInsert.bindString(6, transItem.campaign);
						statementInsert.bindString(7, transItem.imageid);
						statementInsert.bindString(8, transItem.categoryId);
						statementInsert.bindString(9, transItem.inventory);
						statementInsert.bindString(10, transItem.note);
						statementInsert.bindLong(11, transItem.itemID);
						statementInsert.bindString(12, transItem.isActive);
						statementInsert.bindString(13, transItem.isScan);
						statementInsert.bindString(14, SwiperAppUtils.userAccount.getUserIDandAcc());
						statementInsert.bindLong(15, maxordernum);
						statementInsert.bindString(16, transItem.label);
						statementInsert.executeInsert();

					}
				}
			}
			database.setTransactionSuccessful();
			statementselect.close();
			statementselectid.close();
			statementInsert.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}

		return false;
	}

	/**
	 * Builds the account's full product list in OrderNum order for backup, with prices and options
	 * loaded. Items that end up with no price entry are left out.
	 */
	public Vector<TransactionItem> SelectAllForBackup()
	{
		Vector<TransactionItem> tran = new Vector<TransactionItem>();
		DatabaseHelper.openDataBase();
		// Every column is read back by position: index 10 is productId, 12 the scan flag, 14
		// OrderNum and 15 label. Index 13, the account column, is skipped.
		Cell[][] cll = DatabaseHelper.get("select *from ProductStore where AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "' ORDER BY OrderNum");

		tran.clear();
		if (cll != null)
		{
			for (int i = 0; i < cll.length; i++)
			{

				TransactionItem ent = new TransactionItem();

				ent.sku = Obj2String(cll[i][0].value);
				ent.description = Obj2String(cll[i][1].value);
				ent.untPrice = Obj2Double(cll[i][2].value);
				ent.taxper = Obj2Double(cll[i][3].value);
				ent.taxDeductibleFMV = Obj2Double(cll[i][4].value);
				ent.campaign = Obj2String(cll[i][5].value);
				ent.imageid = Obj2String(cll[i][6].value);
				ent.categoryId = Obj2String(cll[i][7].value);
				ent.inventory = Obj2String(cll[i][8].value);
				ent.note = Obj2String(cll[i][9].value);
				ent.itemID = Obj2Int(cll[i][10].value);
				ent.isActive = Obj2String(cll[i][11].value);
				ent.isScan = Obj2String(cll[i][12].value);

				ent.orderNumber = Obj2Int(cll[i][14].value);
				ent.label = Obj2String(cll[i][15].value);
				ent.source = "Store";
				// A product whose prices are not fixed-field gets open fields. Only fixed-field
				// products load a separate "other" open price.
				ent.isOpenFields = !priceDao.isFixedPriceFieldItem(ent.itemID + "");
				if (!ent.isOpenFields)
				{
					ent.openPrice = priceDao.selectedOtherPricePrices("" + ent.itemID, true);
				}
				ent.vctMultiPriceObjects = priceDao.selectedProductPrices("" + ent.itemID, true, ent.isOpenFields);
				if (ent.vctMultiPriceObjects.size() == 0 && !priceDao.isPriceExis(ent.itemID + ""))
				{
					ent.setSinglePriceItem();
				}
				// The stored Price column is discarded here. The unit price comes only from a
				// single price entry, and stays 0 when there are several entries or an open price.
				ent.untPrice = 0;
				if (ent.vctMultiPriceObjects.size() == 1)
				{
					ent.sku = ent.vctMultiPriceObjects.get(0).sku;
					if (ent.openPrice == null)
					{
						ent.untPrice = ent.vctMultiPriceObjects.get(0).untPrice;
					}
					ent.taxDeductibleFMV = ent.vctMultiPriceObjects.get(0).taxDeductibleFMV;
				}

				// Options load only for a real id with a non-negative price; at this point
				// untPrice is 0 or the single entry's price.
				if (ent.itemID != 0 && ent.untPrice >= 0)
				{
					OptionsStore options = new OptionsStore();

					if (options.isOptionsAvailable(ent.itemID + ""))
					{
						Vector<OptionsMain> optionsVct = new Vector<OptionsMain>();

						Vector oldoption = options.getnumberofoptiontitles(ent.itemID + "", true);
						for (int i2 = 0; i2 < oldoption.size(); i2++)
						{
							// The first initializing with first option title(ex:flavours)
							OptionsMain feature = new OptionsMain();
							feature.title = (String) oldoption.get(i2);
							feature.itemID = ent.itemID;
							// The second initializing with all the available options for the above selected tiltle.
							feature.vecoObjects = options.getnumberofoptionLablesforsetting(ent.itemID + "", (String) oldoption.get(i2));
							ent.vctOptionsMains.add(feature);
						}
					}
				}
				// The open price is moved into the price list and marked by a unit price of -1, so
				// the item passes the size check below even with no other entries.
				if (ent.openPrice != null)
				{
					ent.vctMultiPriceObjects.add(ent.openPrice);
					ent.openPrice = null;
					ent.untPrice = -1;
				}

				if (ent.vctMultiPriceObjects.size() > 0)
				{
					tran.add(ent);
				}

			}
		}

		return tran;
	}

	/**
	 * Rewrites every editable column of the row matched by productId and account, sku included.
	 * The scan flag is never written here. The result is false on every path.
	 */
	@Override
	public boolean Update(Entity entity)
	{

		TransactionItem prod = (TransactionItem) entity;

		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}
		ContentValues vals = new ContentValues();
		vals.put("sku", prod.sku);
		vals.put("ItemName", prod.description);
		vals.put("Price", "" + prod.untPrice);
		vals.put("tax", "" + prod.taxper);
		vals.put("taxdeductible", "" + prod.taxDeductibleFMV);
		vals.put("campaign", prod.campaign);
		vals.put("ImageURL", prod.imageid);
		vals.put("Category", prod.categoryId);
		vals.put("SKUInventory", prod.inventory);
		vals.put("note", prod.note);
		vals.put("isActive", prod.isActive);
		vals.put("AccountNo", SwiperAppUtils.userAccount.getUserIDandAcc());
		vals.put("OrderNum", prod.orderNumber);
		vals.put("label", prod.label);

		try
		{
			// Only the productId is concatenated; the account is quoted inline, and the last
			// argument is null because the clause has no placeholders.
			DatabaseHelper.database.update("ProductStore", vals, "productId=" + prod.itemID + " and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc()
					+ "'", null);
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	/**
	 * Refreshes an imported product that InsertTransactionAWS matched. It stamps the found
	 * productID onto the item, saves its options, and replaces prices by calling DeleteTemp before
	 * savePrices. It then rewrites the store row, found again by name, category and account.
	 */
	public boolean UpdateAWS(Entity entity, long productID)
	{
		TransactionItem prod = (TransactionItem) entity;
		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}

		// Options and prices are keyed by this id, so it has to be set before they are saved.
		prod.itemID = productID;

		if (prod.vctOptionsMains != null && prod.vctOptionsMains.size() > 0)
		{
			saveOptions(prod.itemID + "", prod.vctOptionsMains);
		}
		if (prod.vctMultiPriceObjects.size() == 0 && !priceDao.isPriceExis(prod.itemID + ""))
		{
			prod.setSinglePriceItem();
		}

		if (prod.vctMultiPriceObjects != null && prod.vctMultiPriceObjects.size() > 0)
		{
			ProductPriceTable price = new ProductPriceTable();
			price.DeleteTemp(prod.itemID + "");
			savePrices(prod.itemID, prod.vctMultiPriceObjects);
		}

		ContentValues vals = new ContentValues();
		vals.put("ItemName", prod.description);
		vals.put("Price", "" + prod.untPrice);
		vals.put("tax", "" + prod.taxper);
		vals.put("taxdeductible", "" + prod.taxDeductibleFMV);
		vals.put("campaign", prod.campaign);
		vals.put("ImageURL", prod.imageid);
		vals.put("Category", prod.categoryId);
		vals.put("SKUInventory", prod.inventory);
		vals.put("note", prod.note);
		vals.put("isActive", prod.isActive);
		vals.put("AccountNo", SwiperAppUtils.userAccount.getUserIDandAcc());
		vals.put("OrderNum", prod.orderNumber);
		vals.put("label", prod.label);

		try
		{
			// The row is matched by lower-cased name instead of by id, and sku is not in the
			// values, so the stored sku is left as it was.
			DatabaseHelper.database.update("ProductStore", vals, "lower(ItemName)=? and Category=? and AccountNo=?",
					new String[]{prod.description.trim().toLowerCase(), prod.categoryId, SwiperAppUtils.userAccount.getUserIDandAcc()});
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	/**
	 * Moves one product to a new position within its category by writing only OrderNum; callers
	 * that reorder several items call it once per item.
	 */
	public void UpdateOrderNum(long pid, int orderNum)
	{
		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}
		ContentValues vals = new ContentValues();
		vals.put("OrderNum", orderNum);

		try
		{
			DatabaseHelper.database.update("ProductStore", vals, "productId=" + pid + " and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'", null);
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Updates the row whose lower-cased sku matches the item's trimmed, lower-cased sku for the
	 * account. The scan flag is not part of the match here, and sku, scan flag and account are not
	 * rewritten.
	 */
	public boolean UpdateScan(Entity entity)
	{

		TransactionItem product = (TransactionItem) entity;
		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}
		ContentValues vals = new ContentValues();

		vals.put("ItemName", product.description);
		vals.put("Price", "" + product.untPrice);
		vals.put("tax", "" + product.taxper);
		vals.put("taxdeductible", "" + product.taxDeductibleFMV);
		vals.put("campaign", product.campaign);
		vals.put("ImageURL", product.imageid);
		vals.put("Category", product.categoryId);
		vals.put("SKUInventory", product.inventory);
		vals.put("note", product.note);

		vals.put("isActive", product.isActive);
		vals.put("OrderNum", product.orderNumber);
		vals.put("label", product.label);

		try
		{
			DatabaseHelper.database.update("ProductStore", vals, "lower(sku)=? and AccountNo=?", new String[]{product.sku.trim().toLowerCase(), SwiperAppUtils.userAccount.getUserIDandAcc()});
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	/**
	 * Deletes the details and price rows of every product in the category but leaves the
	 * ProductStore rows. The ids come from those store rows, so this must run before the store
	 * rows are deleted.
	 */
	public final void deleteCategoryDetails(String category)
	{
		DatabaseHelper.openDataBase();
		ArrayList<String> productIds = getProductIdsInCategory(category);
		for (int i = 0; i < productIds.size(); i++)
		{
			try
			{
				// A failure on one id is swallowed, so the loop still goes on to the remaining
				// products.
				if (productIds.get(i) != null)
				{
					DatabaseHelper.database.execSQL("DELETE FROM ProductDetails WHERE Productid = '" + productIds.get(i) + "' and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
					DatabaseHelper.database.execSQL("DELETE FROM ProductPrice WHERE Productid = '" + productIds.get(i) + "' and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Returns the category's product ids as strings, in the order the query yields them; the
	 * category is quoted through DatabaseUtils.sqlEscapeString.
	 */
	public final ArrayList<String> getProductIdsInCategory(String Cat)
	{

		ArrayList<String> returnArray = new ArrayList<String>();
		DatabaseHelper.openDataBase();
		Cell[][] cll = DatabaseHelper.get("select productId from ProductStore WHERE Category=" + DatabaseUtils.sqlEscapeString(Cat) + " and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "'");

		for (int i = 0; i < cll.length; i++)
		{
			returnArray.add(Obj2String(cll[i][0].value));
		}

		return returnArray;
	}

	/**
	 * Writes every option of every option group. Each OptionsObject is changed in place to carry
	 * the product id as optionId and its group's title as type before it is inserted.
	 */
	public final void saveOptions(String ProductId, Vector<OptionsMain> vectorOne)
	{
		OptionsStore options = new OptionsStore();

		for (int i = 0; i < vectorOne.size(); i++)
		{
			for (int j = 0; j < vectorOne.get(i).vecoObjects.size(); j++)
			{
				OptionsObject optn = vectorOne.get(i).vecoObjects.get(j);
				optn.optionId = ProductId;
				optn.type = vectorOne.get(i).title;
				options.InsertOption(null, optn, false);
			}
		}
	}

	/**
	 * Flips the active flag of one product. Because isActive returns false when the read fails or
	 * finds no row, a failed read always writes "true".
	 */
	public void changevisibilityofitem(Long cageId)
	{
		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}
		ContentValues vals = new ContentValues();
		boolean isActive = isActive(cageId);
		vals.put("IsActive", isActive ? "false" : "true");
		try
		{
			DatabaseHelper.database.update("ProductStore", vals, "productId=" + cageId + " and AccountNo=?",
					new String[]{SwiperAppUtils.userAccount.getUserIDandAcc()});
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Changes each price entry in place to carry productId, then inserts it through a fresh
	 * ProductPriceTable.
	 */
	public final void savePrices(long productId, Vector<MultiPriceObject> vectorOne)
	{
		ProductPriceTable priceDao = new ProductPriceTable();
		for (int i = 0; i < vectorOne.size(); i++)
		{
			MultiPriceObject object = vectorOne.get(i);
			object.productId = productId;
			priceDao.InsertPrice(object);
		}
	}

	/**
	 * Reads one product's stored OrderNum. If no row matches, simpleQueryForLong throws, the
	 * exception is caught and 0 is returned.
	 */
	public long getProductOrderNumber(TransactionItem product)
	{
		long orderNum = 0l;
		SQLiteDatabase database = null;

		try
		{
			// Each read here is wrapped in a transaction that is marked successful and ended in
			// finally, the same pattern as the count and flag checks below.
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			SQLiteStatement statementselectid = database.compileStatement("SELECT OrderNum FROM ProductStore WHERE productId=? and AccountNo=?");
			statementselectid.bindLong(1, product.itemID);
			statementselectid.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
			orderNum = statementselectid.simpleQueryForLong();
			database.setTransactionSuccessful();
			statementselectid.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}


		return orderNum;
	}

	/**
	 * Finds a product id by trimmed, lower-cased name within the item's category, using the same
	 * match as InsertTransactionAWS. It returns 0 when nothing matches or the query fails.
	 */
	public long getproductidforname(TransactionItem transItem)
	{
		long productid = 0l;
		SQLiteDatabase database = null;

		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			SQLiteStatement statmentSelcetAccount = database.compileStatement("SELECT productId FROM ProductStore WHERE lower(ItemName)=? and Category=? and AccountNo=?");
			statmentSelcetAccount.bindString(1, (transItem.description.trim().toLowerCase()));
			statmentSelcetAccount.bindString(2, transItem.categoryId);
			statmentSelcetAccount.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
			productid = statmentSelcetAccount.simpleQueryForLong();
			database.setTransactionSuccessful();
			statmentSelcetAccount.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}


		return productid;
	}

	/**
	 * Returns true only when the stored IsActive text equals "true" ignoring case. Any other text,
	 * a missing row or an error gives false.
	 */
	public boolean isActive(Long transItem)
	{
		SQLiteDatabase database = null;

		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			SQLiteStatement statementSelectAccount = database.compileStatement("SELECT IsActive FROM ProductStore WHERE productId=? and AccountNo=?");
			statementSelectAccount.bindLong(1, transItem);
			statementSelectAccount.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
			String isactive = statementSelectAccount.simpleQueryForString();
			database.setTransactionSuccessful();
			statementSelectAccount.close();
			if ("true".equalsIgnoreCase(isactive))
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * The first parameter is the category and the second the product name; the result is true when
	 * at least one product in that category has the same trimmed, case-insensitive name.
	 */
	public boolean isProductNameAvailableSameCategory(String transItem,String proName)
	{
		SQLiteDatabase database = null;

		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			SQLiteStatement statementselect = database.compileStatement("SELECT COUNT(*) FROM ProductStore WHERE Category=? and lower(ItemName) = ? and AccountNo=?");
			statementselect.bindString(1, transItem);
			statementselect.bindString(2, proName.trim().toLowerCase());
			statementselect.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
			long count = statementselect.simpleQueryForLong();
			database.setTransactionSuccessful();
			statementselect.close();
			if (count == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Loads one category's products in OrderNum order. When isSettings is false, inactive products
	 * are left out, a single named price sets selItemName, and a lone open price becomes the only
	 * price entry. Items with options are also cached by id in SwiperAppUtils.cartItemsById.
	 */
	public Vector<TransactionItem> selectedCategory(String selCategory, boolean isSettings)
	{
		Vector<TransactionItem> tran = new Vector<TransactionItem>();

		DatabaseHelper.openDataBase();

		// The active filter is added only outside settings, so the settings screen also lists
		// inactive products.
		Cell[][] cll = DatabaseHelper.get("select *from ProductStore WHERE Category=" + DatabaseUtils.sqlEscapeString(selCategory) + (isSettings ? "" : " and IsActive = 'true'") + " and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "' ORDER BY OrderNum");

		tran.clear();
		if (cll != null)
		{
			for (int i = 0; i < cll.length; i++)
			{

				TransactionItem ent = new TransactionItem();

				ent.sku = Obj2String(cll[i][0].value);
				ent.description = Obj2String(cll[i][1].value);
				ent.untPrice = Obj2Double(cll[i][2].value);
				ent.taxper = Obj2Double(cll[i][3].value);
				ent.taxDeductibleFMV = Obj2Double(cll[i][4].value);
				ent.campaign = Obj2String(cll[i][5].value);
				ent.imageid = Obj2String(cll[i][6].value);
				ent.categoryId = Obj2String(cll[i][7].value);
				ent.inventory = Obj2String(cll[i][8].value);
				ent.note = Obj2String(cll[i][9].value);
				ent.itemID = Obj2Int(cll[i][10].value);
				ent.isActive = Obj2String(cll[i][11].value);
				ent.isScan = Obj2String(cll[i][12].value);

				ent.orderNumber = Obj2Int(cll[i][14].value);
				ent.label = Obj2String(cll[i][15].value);
				ent.source = "Store";
				ent.isOpenFields = !priceDao.isFixedPriceFieldItem(ent.itemID + "");
				if (!ent.isOpenFields)
				{
					ent.openPrice = priceDao.selectedOtherPricePrices("" + ent.itemID, isSettings);

				}
				ent.vctMultiPriceObjects = priceDao.selectedProductPrices("" + ent.itemID, isSettings, ent.isOpenFields);

				if (ent.vctMultiPriceObjects.size() == 0 && !priceDao.isPriceExis(ent.itemID + ""))
				{
					ent.setSinglePriceItem();

				}

				ent.untPrice = 0;
				if (ent.vctMultiPriceObjects.size() == 1)
				{
					// selItemName is taken only from a non-empty price name, and only when the
					// item has no separate open price.
					if (!(ent.vctMultiPriceObjects.get(0).itemName.equalsIgnoreCase("")))
					{
						if (!isSettings && ent.openPrice == null)
						{
							ent.selItemName = ent.vctMultiPriceObjects.get(0).itemName;
						}
					}

					ent.sku = ent.vctMultiPriceObjects.get(0).sku;
					if (ent.openPrice == null)
					{
						ent.untPrice = ent.vctMultiPriceObjects.get(0).untPrice;

					}

					ent.taxDeductibleFMV = ent.vctMultiPriceObjects.get(0).taxDeductibleFMV;
				}

				if (ent.itemID != 0 && ent.untPrice >= 0)
				{

					// check for options "enable and disable"
					// get the titles of the selected product.
					OptionsStore options = new OptionsStore();
					boolean available = options.isOptionsAvailable(ent.itemID + "");
					if (available)
					{
						Vector<OptionsMain> optionsVct = new Vector<OptionsMain>();

						Vector oldoption = options.getnumberofoptiontitles(ent.itemID + "", isSettings);
						for (int i2 = 0; i2 < oldoption.size(); i2++)
						{
							// The first initializing with first option title(ex:flavours)
							OptionsMain feature = new OptionsMain();
							feature.title = (String) oldoption.get(i2);
							feature.itemID = ent.itemID;
							// The second initializing with all the available options for the above selected tiltle.
							feature.vecoObjects = options.getnumberofoptionLables(ent.itemID + "", (String) oldoption.get(i2), ent.untPrice);
							ent.vctOptionsMains.add(feature);
						}
						// Cache the item together with its options by id.
						SwiperAppUtils.cartItemsById.put(ent.itemID + "", ent);
					}
				}
				// Unlike the backup path, the open price is added only when no other entries exist
				// and only outside settings.
				if (ent.vctMultiPriceObjects.size() == 0)
				{
					if (ent.openPrice != null && !isSettings)
					{
						ent.vctMultiPriceObjects.add(ent.openPrice);
						ent.openPrice = null;
						ent.untPrice = -1;
					}
				}
				if (ent.vctMultiPriceObjects.size() > 0)
				{
					tran.add(ent);
				}

			}
		}
		return tran;
	}

	/**
	 * Deletes a category's products: details and prices first, through deleteCategoryDetails, then
	 * the store rows. Reversing the two steps would empty the id lookup and leave the related rows
	 * behind.
	 */
	public void selectedCategoryDeletion(String selCategory)
	{
		DatabaseHelper.openDataBase();
		try
		{

			deleteCategoryDetails(selCategory);
			DatabaseHelper.database.execSQL("DELETE FROM ProductStore WHERE Category=? and AccountNo=?",
					new Object[]{selCategory, SwiperAppUtils.userAccount.getUserIDandAcc()});
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Returns true when the category holds at least one active product with a price row valid
	 * today. Because of GROUP BY, the query returns one row per product; with no qualifying
	 * product it returns no rows, simpleQueryForLong throws, and the catch returns false.
	 */
	public boolean selectedCategoryIsActiveItemsCount(String transItem)
	{

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		// Today as yyyyMMdd. Equal-length digit strings in this form compare as text in date
		// order.
		String params = dateFormat.format(date);

		SQLiteDatabase database = null;
		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			// Each stored date is rebuilt in year-month-day order from characters 7-10, 1-2 and
			// 4-5 of the stored text. A price row counts when today falls between start and end,
			// or when it has started and EndDate is empty.
			SQLiteStatement statementselect = database.compileStatement("SELECT COUNT(*) FROM ProductStore WHERE " +
					" Category=? and AccountNo=? and IsActive = " +
					"'true' and productId in (Select Productid from ProductPrice where AccountNo=?" +
					" and (cast((substr(StartDate,7,4)||substr(StartDate,1," +
					"2)||substr(StartDate,4,2)) as text) <= cast('" + params + "' as text) and" +
					" cast((substr(EndDate,7,4)||substr(EndDate,1,2)||substr(EndDate,4,2)) as text)" +
					" >= cast('" + params + "' as text) or(cast((substr(StartDate,7,4)||substr(" +
					"StartDate,1,2)||substr(StartDate,4,2)) as text) <= cast('" + params + "' " +
					"as text) and EndDate=''))) Group by productId");
			statementselect.bindString(1, transItem);

			statementselect.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
			statementselect.bindString(3, SwiperAppUtils.userAccount.getUserIDandAcc());
			long count = statementselect.simpleQueryForLong();
			database.setTransactionSuccessful();
			statementselect.close();
			if (count == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Tells whether the category has any product row at all for the account, active or not; an
	 * error also yields false.
	 */
	public boolean selectedCategoryItemsPresent(String transItem)
	{
		SQLiteDatabase database = null;

		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			SQLiteStatement statementselect = database.compileStatement("SELECT COUNT(*) FROM ProductStore WHERE Category=? and AccountNo=?");
			statementselect.bindString(1, transItem);
			statementselect.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
			long count = statementselect.simpleQueryForLong();
			database.setTransactionSuccessful();
			statementselect.close();
			if (count == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Moves every product of the account from oldCategory to newCategory with a single update. The
	 * result is false on every path.
	 */
	public boolean selectedCategoryUpdate(String oldCategory, String newCategory)
	{

		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}
		ContentValues vals = new ContentValues();
		vals.put("Category", newCategory);

		try
		{
			DatabaseHelper.database.update("ProductStore", vals, "Category=? and AccountNo=?",
					new String[]{oldCategory, SwiperAppUtils.userAccount.getUserIDandAcc()});
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	/**
	 * Same loading as selectedCategory, except that option labels come from
	 * getnumberofoptionLablesforsetting without a price and nothing is cached in
	 * SwiperAppUtils.cartItemsById.
	 */
	public Vector<TransactionItem> selectedCategoryforsettings(
			String selCategory, boolean isSettings)
	{
		Vector<TransactionItem> tran = new Vector<TransactionItem>();

		DatabaseHelper.openDataBase();

		Cell[][] cll = DatabaseHelper
				.get("select *from ProductStore WHERE Category=" + DatabaseUtils.sqlEscapeString(selCategory) + (isSettings ? "" : " and IsActive = 'true'") + " and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "' ORDER BY OrderNum");

		tran.clear();
		if (cll != null)
		{
			for (int i = 0; i < cll.length; i++)
			{

				TransactionItem ent = new TransactionItem();

				ent.sku = Obj2String(cll[i][0].value);
				ent.description = Obj2String(cll[i][1].value);
				ent.untPrice = Obj2Double(cll[i][2].value);
				ent.taxper = Obj2Double(cll[i][3].value);
				ent.taxDeductibleFMV = Obj2Double(cll[i][4].value);
				ent.campaign = Obj2String(cll[i][5].value);
				ent.imageid = Obj2String(cll[i][6].value);
				ent.categoryId = Obj2String(cll[i][7].value);
				ent.inventory = Obj2String(cll[i][8].value);
				ent.note = Obj2String(cll[i][9].value);
				ent.itemID = Obj2Int(cll[i][10].value);
				ent.isActive = Obj2String(cll[i][11].value);
				ent.isScan = Obj2String(cll[i][12].value);

				ent.orderNumber = Obj2Int(cll[i][14].value);
				ent.label = Obj2String(cll[i][15].value);
				ent.source = "Store";
				ent.isOpenFields = !priceDao.isFixedPriceFieldItem(ent.itemID
						+ "");
				if (!ent.isOpenFields)
				{
					ent.openPrice = priceDao.selectedOtherPricePrices(""
							+ ent.itemID, isSettings);
				}
				ent.vctMultiPriceObjects = priceDao.selectedProductPrices(
						"" + ent.itemID, isSettings, ent.isOpenFields);
				if (ent.vctMultiPriceObjects.size() == 0
						&& !priceDao.isPriceExis(ent.itemID + ""))
				{
					ent.setSinglePriceItem();
				}
				ent.untPrice = 0;
				if (ent.vctMultiPriceObjects.size() == 1)
				{
					if (!(ent.vctMultiPriceObjects.get(0).itemName
							.equalsIgnoreCase("")))
					{
						if (!isSettings && ent.openPrice == null)
						{
							ent.selItemName = ent.vctMultiPriceObjects.get(0).itemName;
						}
					}
					ent.sku = ent.vctMultiPriceObjects.get(0).sku;
					if (ent.openPrice == null)
					{
						ent.untPrice = ent.vctMultiPriceObjects.get(0).untPrice;
					}
					ent.taxDeductibleFMV = ent.vctMultiPriceObjects.get(0).taxDeductibleFMV;
				}
				if (ent.itemID != 0 && ent.untPrice >= 0)
				{
					OptionsStore options = new OptionsStore();
					if (options.isOptionsAvailable(ent.itemID + ""))
					{
						Vector<OptionsMain> optionsVct = new Vector<OptionsMain>();
						Vector oldoption = options.getnumberofoptiontitles(ent.itemID + "", isSettings);
						for (int i2 = 0; i2 < oldoption.size(); i2++)
						{
							OptionsMain feature = new OptionsMain();
							feature.title = (String) oldoption.get(i2);
							feature.itemID = ent.itemID;
							feature.vecoObjects = options
									.getnumberofoptionLablesforsetting(
											ent.itemID + "",
											(String) oldoption.get(i2));
							ent.vctOptionsMains.add(feature);
						}
					}
				}
				if (ent.vctMultiPriceObjects.size() == 0)
				{
					if (ent.openPrice != null && !isSettings)
					{
						ent.vctMultiPriceObjects.add(ent.openPrice);
						ent.openPrice = null;
						ent.untPrice = -1;
					}
				}

				if (ent.vctMultiPriceObjects.size() > 0)
				{
					tran.add(ent);
				}

			}
		}
		return tran;
	}

	/**
	 * Loads one product by id with its prices and options and caches it when it has options. If
	 * the query yields null, a blank item with only source set to "Store" is returned.
	 */
	public TransactionItem selectedTransactionItem(String product)
	{
		TransactionItem ent = new TransactionItem();

		DatabaseHelper.openDataBase();

		Cell[][] cll = DatabaseHelper
				.get("select *from ProductStore WHERE productId=" + product + " and AccountNo='" + SwiperAppUtils.userAccount.getUserIDandAcc() + "' ORDER BY OrderNum");
		if (cll != null)
		{
			ent = new TransactionItem();
			ent.sku = Obj2String(cll[0][0].value);
			ent.description = Obj2String(cll[0][1].value);
			ent.untPrice = Obj2Double(cll[0][2].value);
			ent.taxper = Obj2Double(cll[0][3].value);
			ent.taxDeductibleFMV = Obj2Double(cll[0][4].value);
			ent.campaign = Obj2String(cll[0][5].value);
			ent.imageid = Obj2String(cll[0][6].value);
			ent.categoryId = Obj2String(cll[0][7].value);
			ent.inventory = Obj2String(cll[0][8].value);
			ent.note = Obj2String(cll[0][9].value);
			ent.itemID = Obj2Int(cll[0][10].value);
			ent.isActive = Obj2String(cll[0][11].value);
			ent.isScan = Obj2String(cll[0][12].value);

			ent.orderNumber = Obj2Int(cll[0][14].value);
			ent.label = Obj2String(cll[0][15].value);

			if (ent.itemID != 0)
			{
				// The stored price is replaced here as well: it is 0 unless there is exactly one
				// price entry and no open price.
				ent.untPrice = 0;

				ent.isOpenFields = !priceDao.isFixedPriceFieldItem(ent.itemID + "");
				if (!ent.isOpenFields)
				{
					ent.openPrice = priceDao.selectedOtherPricePrices(ent.itemID + "", true);
				}
				ent.vctMultiPriceObjects = priceDao.selectedProductPrices(ent.itemID + "", true, ent.isOpenFields);
				// Unlike the list methods, this path neither calls setSinglePriceItem nor moves
				// the open price into the price list.
				if (ent.vctMultiPriceObjects.size() == 1)
				{
					ent.sku = ent.vctMultiPriceObjects.get(0).sku;
					if (ent.openPrice == null)
					{
						ent.untPrice = ent.vctMultiPriceObjects.get(0).untPrice;
					}

					ent.taxDeductibleFMV = ent.vctMultiPriceObjects.get(0).taxDeductibleFMV;
				}

				if (ent.untPrice >= 0)
				{
					// check for options "enable and disable"
					OptionsStore options = new OptionsStore();
					boolean available = options.isOptionsAvailable(ent.itemID + "");
					if (available)
					{
						Vector<OptionsMain> optionsVct = new Vector<OptionsMain>();

						Vector oldoption = options
								.getnumberofoptiontitles(ent.itemID + "", true);
						for (int i2 = 0; i2 < oldoption.size(); i2++)
						{
							OptionsMain feature = new OptionsMain();
							feature.title = (String) oldoption.get(i2);
							feature.itemID = ent.itemID;
							feature.vecoObjects = options
									.getnumberofoptionLables(ent.itemID + "",
											(String) oldoption.get(i2), ent.untPrice);
							ent.vctOptionsMains.add(feature);

						}
						SwiperAppUtils.cartItemsById.put(ent.itemID + "", ent);
					}
				}

			}
		}

		ent.source = "Store";
		return ent;
	}

	/**
	 * Counts rows in the whole table without an account filter, so rows of any account make this
	 * true.
	 */
	public boolean storeItemsAvailableOrNot()
	{
		SQLiteDatabase database = null;

		try
		{
			database = DatabaseHelper.openDataBase();
			database.beginTransaction();
			SQLiteStatement statementselect = database.compileStatement("SELECT COUNT(*) FROM ProductStore");
			long count = statementselect.simpleQueryForLong();
			database.setTransactionSuccessful();
			statementselect.close();
			if (count == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Adds an integer column defaulting to -1. SQLite rejects adding a column that already exists;
	 * the exception is swallowed, so calling it again has no effect.
	 */
	public void transactionStoreALTER(String columnName)
	{
		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}

		try
		{
			DatabaseHelper.database.execSQL("ALTER TABLE ProductStore ADD COLUMN " + columnName + " INTEGER DEFAULT -1");
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Adds a text column. For the label column it also fills existing rows with their ItemName, so
	 * older products show a label. That copy runs only when the ALTER succeeds, because an
	 * exception skips it.
	 */
	public void transactionStoreALTERTable(String columnName)
	{
		try
		{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
		}

		try
		{
			DatabaseHelper.database.execSQL("ALTER TABLE ProductStore ADD COLUMN " + columnName + " TEXT");

			if (columnName.equalsIgnoreCase("label"))
			{
				DatabaseHelper.database.execSQL("UPDATE  ProductStore set label = ItemName");
			}
			SQLiteDatabase.releaseMemory();
		}
		catch (Exception e)
		{
		}
	}
}

/*
 * Stores, reads and reorders product categories in the StoreCategories table, with every query
 * limited to the rows of the current account from SwiperAppUtils.userAccount.getUserIDandAcc().
 * Each method opens the database through DatabaseHelper first and then either runs a compiled
 * SQLiteStatement inside its own transaction, or reads rows as a Cell grid through
 * DatabaseHelper.get. Rows are read by position: name, imageName, catId, isActive, the account and
 * OrderNum, which is the order the six-value inserts bind. New category ids and order numbers are
 * derived from the current per-account maxima. SwiperAppUtils.itemCount is shared state, set by
 * getCategoryMaxCount and added to the order number in insertNewCategoriesGetId.
 */
package app.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.SwiperAppUtils;
import app.payment.Entity;
import app.db.Cell;
import app.db.DatabaseHelper;

import com.jalnevo.swiper1.objects.Categories;

import java.util.Vector;

public class CategoryDao extends BaseDao<Categories>{

    @Override
    public boolean Delete(Entity entity) {
        DatabaseHelper.openDataBase();

        Categories result = (Categories) entity;
        boolean ret = false;
        try {
            // Both the id and the account must match, so a category with the same id under another
            // account is left alone. The result is true whenever execSQL does not throw, even if
            // no row matched.
            DatabaseHelper.database.execSQL("DELETE FROM StoreCategories WHERE catId = ? and AccountNo=?", new Object[]{result.catId, SwiperAppUtils.userAccount.getUserIDandAcc()});
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    public boolean DeleteAll() {
        DatabaseHelper.openDataBase();

        boolean ret = false;
        try {
            // Clears only this account's categories. Any error is swallowed and reported as false.
            DatabaseHelper.database.execSQL("DELETE FROM StoreCategories WHERE AccountNo=?", new Object[]{SwiperAppUtils.userAccount.getUserIDandAcc()});
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Works as an upsert keyed by catId. An existing id is handed to Update, and a new one is
     * inserted with a freshly derived id, so the caller's catId is overwritten. Returns false on
     * every path, so callers get no success signal from it.
     */
    public boolean InsertCategory(Categories item) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.openDataBase();
            db.beginTransaction();
            SQLiteStatement getCountQuery = db.compileStatement("SELECT COUNT(*) FROM StoreCategories WHERE catId=? and AccountNo=?");
            SQLiteStatement insertQuery = db.compileStatement("INSERT INTO StoreCategories VALUES(?,?,?,?,?,?)");
            SQLiteStatement getCatIdQuery = db.compileStatement("SELECT MAX(catId) FROM StoreCategories where AccountNo=?");
            SQLiteStatement getMaxItemNumberQuery = db.compileStatement("SELECT MAX(OrderNum) FROM StoreCategories where AccountNo=?");
            long maxCatId = 0L;
            if(item != null)
            {
                getCountQuery.bindLong(1, item.catId);
                getCountQuery.bindString(2,SwiperAppUtils.userAccount.getUserIDandAcc());
                long countResult = getCountQuery.simpleQueryForLong();
                // A non-zero count means the id already exists for this account, so the row is
                // updated in place instead of inserted.
                if (countResult != 0L)
                {
                    Update(item);
                }
                else
                {
                    getCatIdQuery.bindString(1,SwiperAppUtils.userAccount.getUserIDandAcc());
                    maxCatId = getCatIdQuery.simpleQueryForLong();
                    Log.e("cat id",""+maxCatId);
                    if(maxCatId != -1L)
                    {
                        getMaxItemNumberQuery.bindString(1, SwiperAppUtils.userAccount.getUserIDandAcc());
                        // The new category goes after the highest existing order number. For
                        // example, a maximum OrderNum of 4 gives the new row 5.
                        long itemNumberResult = getMaxItemNumberQuery.simpleQueryForLong() + 1L;

                        // The id is taken from the account's largest catId plus one. For example,
                        // existing ids 3 and 7 give 8, and the item object is updated so the
                        // caller sees that id.
                        maxCatId += 1L;
                        item.catId = maxCatId;

                        // The bind positions must follow the table's column order: name,
                        // imageName, catId, isActive, account, OrderNum.
                        insertQuery.bindString(1, item.name);
                        insertQuery.bindString(2, item.imageName);
                        insertQuery.bindLong(3, item.catId);
                        insertQuery.bindString(4, item.isActive);
                        insertQuery.bindString(5,SwiperAppUtils.userAccount.getUserIDandAcc());
                        insertQuery.bindLong(6, itemNumberResult);

                        insertQuery.executeInsert();
                    }
                }
            }
            db.setTransactionSuccessful();
            getCountQuery.close();
            insertQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction always ends here, and it is committed only if
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }
        return false;
    }

    /**
     * Returns the account's categories in OrderNum order. It keeps a row only when its isActive
     * text equals "true" in any case and ProductStoreDao.selectedCategoryItemsPresent returns true
     * for its id.
     */
    public Vector<Categories> SelectAll() {

        Vector<Categories> retArr = new Vector<Categories>();
        DatabaseHelper.openDataBase();

        // A null result from DatabaseHelper.get is treated as no rows. Column 4, the account, is
        // skipped when building each object.
        Cell[][] result = DatabaseHelper.get("select *from StoreCategories where AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc())+" ORDER BY OrderNum");
        retArr.clear();
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                Categories trans = new Categories();
                trans.name = Obj2String(result[i][0].value);
                trans.imageName = Obj2String(result[i][1].value);
                trans.catId = Obj2Int(result[i][2].value);
                trans.isActive = Obj2String(result[i][3].value);
                trans.orderNumber =Obj2Int(result[i][5].value);
                // A new ProductStoreDao is created per row, and the id is passed as text.
                ProductStoreDao productStoreDao = new ProductStoreDao();
                if((productStoreDao.selectedCategoryItemsPresent(trans.catId+""))&&(trans.isActive.equalsIgnoreCase("true")))
                {
                    retArr.add(trans);
                }

            }
        }

        return retArr;
    }
    /**
     * Returns every category of the account in OrderNum order, with no filter on isActive or
     * products.
     */
    public Vector<Categories> SelectAllCategories()
    {
        Vector<Categories> retArr = new Vector<Categories>();
        DatabaseHelper.openDataBase();

        Cell[][] result = DatabaseHelper.get("select *from StoreCategories where AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc())+" ORDER BY OrderNum");
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                Categories trans = new Categories();
                trans.name = Obj2String(result[i][0].value);
                trans.imageName = Obj2String(result[i][1].value);
                trans.catId = Obj2Int(result[i][2].value);
                trans.isActive = Obj2String(result[i][3].value);
                trans.orderNumber =Obj2Int(result[i][5].value);
                retArr.add(trans);

            }
        }

        return retArr;
    }

    /**
     * Same as SelectAll, except the product check is
     * ProductStoreDao.selectedCategoryIsActiveItemsCount, so the two lists can differ for the same
     * data.
     */
    public Vector<Categories> SelectAvailableCategorys() {

        Vector<Categories> retArr = new Vector<Categories>();
        DatabaseHelper.openDataBase();

        Cell[][] result = DatabaseHelper.get("select *from StoreCategories where AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc()) +" ORDER BY OrderNum");
        retArr.clear();
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                Categories trans = new Categories();
                trans.name = Obj2String(result[i][0].value);
                trans.imageName = Obj2String(result[i][1].value);
                trans.catId = Obj2Int(result[i][2].value);
                trans.isActive = Obj2String(result[i][3].value);
                trans.orderNumber =Obj2Int(result[i][5].value);
                ProductStoreDao productStoreDao = new ProductStoreDao();
                if((productStoreDao.selectedCategoryIsActiveItemsCount(trans.catId+""))&&(trans.isActive.equalsIgnoreCase("true")))
                {
                    retArr.add(trans);
                }


            }
        }

        return retArr;
    }


    /**
     * Writes name (trimmed), imageName, isActive and OrderNum to the row with the category's catId
     * under the current account. Errors are swallowed, and the result is false on every path.
     */
    public boolean Update(Entity item) {
        Categories category = (Categories) item;

        try {
            DatabaseHelper.openDataBase();
        } catch (Exception e) {

        }
        ContentValues cv = new ContentValues();
        cv.put("name", "" + category.name.trim());
        cv.put("imageName", "" + category.imageName);
        cv.put("isActive", "" + category.isActive);
        cv.put("OrderNum",category.orderNumber);

        try {
            // catId is a number joined into the where clause, while the account is passed as a
            // bound argument.
            DatabaseHelper.database.update("StoreCategories", cv, "catId=" + category.catId+" and AccountNo=?", new String[]{SwiperAppUtils.userAccount.getUserIDandAcc()});
            SQLiteDatabase.releaseMemory();
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Sets a single category's OrderNum. Used by updateOrderNumber to renumber positions.
     */
    public void UpdateOrderNum(long id,int i) {

        try {
            DatabaseHelper.openDataBase();
        } catch (Exception e) {

        }
        ContentValues cv = new ContentValues();
        cv.put("OrderNum",i);

        try {
            DatabaseHelper.database.update("StoreCategories", cv, "catId=" + id+" and AccountNo=?", new String[]{SwiperAppUtils.userAccount.getUserIDandAcc()});
            SQLiteDatabase.releaseMemory();
        } catch (Exception ex) {
        }
    }

    /**
     * Flips isActive between the strings "true" and "false" by reading the current value through
     * isActive first. A missing row reads as inactive and gets "true", but the update then matches
     * nothing.
     */
    public void changevisibilityofitem(Long id)
    {

        try {
            DatabaseHelper.openDataBase();
        } catch (Exception e) {

        }

        ContentValues cv = new ContentValues();
        cv.put("isActive",isActive(id)?"false":"true");

        try {
            DatabaseHelper.database.update("StoreCategories", cv, "catId=" + id+" and  AccountNo=?", new String[]{SwiperAppUtils.userAccount.getUserIDandAcc()});
            SQLiteDatabase.releaseMemory();
        } catch (Exception ex) {
        }

    }

    /**
     * Loads one category by id for the current account. If get returns null, an empty Categories
     * object is returned rather than null. Otherwise only the first row is used.
     */
    public Categories getCategoryDetails(String catgoryid)
    {

        Categories category = new Categories();
        DatabaseHelper.openDataBase();
        Cell[][] result = DatabaseHelper.get("select *from StoreCategories WHERE catId=" + DatabaseUtils.sqlEscapeString(catgoryid)+" and  AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc()));
        if(result == null) return category;

            category.name=Obj2String(result[0][0].value);
            category.imageName = Obj2String(result[0][1].value);
            category.catId = Obj2Int(result[0][2].value);
            category.isActive= Obj2String(result[0][3].value);
            category.orderNumber = Obj2Int(result[0][5].value);


        return category;
    }

    /**
     * Looks up a category id by name, ignoring case and surrounding spaces. The string "100" is
     * returned when get gives null, and if several rows match, the last one read wins.
     */
    public String getCategoryIdIfExist(String categoryname)
    {
        DatabaseHelper.openDataBase();
        Cell[][] result = DatabaseHelper.get("SELECT catId FROM StoreCategories WHERE lower(name)=" + DatabaseUtils.sqlEscapeString(categoryname.trim().toLowerCase())
                +" and  AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc()));
        String catid="100";
        if (result != null) {

            for (int i = 0; i < result.length; i++) {
                catid=Obj2Int(result[i][0].value)+"";
            }
        }
        return catid;
    }

    /**
     * Sets SwiperAppUtils.itemCount to the account's highest OrderNum plus one. For example, a
     * maximum of 4 sets it to 5. insertNewCategoriesGetId adds this count to the new category's
     * order number.
     */
    public void getCategoryMaxCount() {
        long catCount = 0L;
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.openDataBase();
            db.beginTransaction();
            SQLiteStatement findQuery = db.compileStatement("SELECT MAX(OrderNum) FROM StoreCategories where AccountNo=?");
            findQuery.bindString(1,SwiperAppUtils.userAccount.getUserIDandAcc());
            catCount = findQuery.simpleQueryForLong();

            // The transaction is committed only on this branch. Otherwise endTransaction rolls it
            // back, which has no effect since nothing is written.
            if (catCount > -1L) {
                int categoryCount = (int) (catCount + 1L);
                SwiperAppUtils.itemCount = categoryCount;
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Resolves an id to its category name. When no row matches, simpleQueryForString throws
     * SQLiteDoneException, catName stays empty, and the id passed in is returned unchanged.
     */
    public String getCategoryName(String catId) {
        String catName="";
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.openDataBase();
            db.beginTransaction();
            SQLiteStatement findQuery = db.compileStatement("SELECT name FROM StoreCategories WHERE catId=?"+" and  AccountNo=?");
            findQuery.bindString(1,catId);
            findQuery.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
            catName = findQuery.simpleQueryForString();
            db.setTransactionSuccessful();
            findQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        if (!catName.equalsIgnoreCase("")) {
            catId = catName;
        }
        return catId;
    }

    /**
     * Inserts a category unless one with the same name already exists for the account, matched
     * ignoring case and surrounding spaces; in that case it updates the existing row. Returns the
     * resulting catId as text.
     */
    public String insertNewCategoriesGetId(Categories category) {
        //This is for miscellaneous category.
        if (category.name.equalsIgnoreCase("")) {
            category.name = "Miscellaneous";
        }

        // The order number is offset by SwiperAppUtils.itemCount, so getCategoryMaxCount should
        // run first. For example, orderNumber 0 with itemCount 5 stores 5.
        category.orderNumber = category.orderNumber + SwiperAppUtils.itemCount;

        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.openDataBase();
            db.beginTransaction();
            SQLiteStatement getCountQuery = db.compileStatement("SELECT COUNT(*) FROM StoreCategories WHERE lower(name)=? and AccountNo=?");
            SQLiteStatement insertQuery = db.compileStatement("INSERT INTO StoreCategories VALUES(?,?,?,?,?,?)");
            SQLiteStatement getCatIdQuery = db.compileStatement("SELECT MAX(catId) FROM StoreCategories where AccountNo=?");
            getCountQuery.bindString(1, category.name.trim().toLowerCase());
            getCountQuery.bindString(2,SwiperAppUtils.userAccount.getUserIDandAcc());
            long countResult = getCountQuery.simpleQueryForLong();

            if (countResult != 0L)
            {
                //This category already exists. So just update this category
                try {
                    // The existing row's id is found through getCategoryIdIfExist, so Update
                    // writes to that row. If parsing fails, the catId already on the object is
                    // kept.
                    category.catId = Integer.parseInt(getCategoryIdIfExist(category.name));
                    Update(category);
                } catch (Exception e) {

                }
                db.setTransactionSuccessful();
                getCountQuery.close();
                insertQuery.close();
            }
            else
            {
                getCatIdQuery.bindString(1,SwiperAppUtils.userAccount.getUserIDandAcc());
                long maxCatId = getCatIdQuery.simpleQueryForLong();
                if(maxCatId != -1L)
                {
                    // The new id is the account's highest catId plus one, for example 7 becomes 8.
                    // It is written back to the category so it can be returned.
                    long catId = maxCatId + 1L;
                    category.catId = catId;
                    insertQuery.bindString(1, category.name.trim());
                    // An empty image name is stored as "no_image".
                    insertQuery.bindString(2, category.imageName.equalsIgnoreCase("") ? "no_image" : category.imageName);
                    insertQuery.bindLong(3, category.catId);
                    insertQuery.bindString(4, category.isActive);
                    insertQuery.bindString(5,SwiperAppUtils.userAccount.getUserIDandAcc());
                    insertQuery.bindLong(6, category.orderNumber);
                    insertQuery.executeInsert();
                }
                db.setTransactionSuccessful();
                getCountQuery.close();
                insertQuery.close();
                getCatIdQuery.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Because the return sits in finally, the current catId is returned even when an
            // exception was thrown above.
            return category.catId + "";
        }
    }

    /**
     * True only when the stored isActive text equals "true" ignoring case. A missing row makes
     * simpleQueryForString throw, which is caught and gives false.
     */
    public boolean isActive(Long catId) {
        boolean ret = false;
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.openDataBase();
            db.beginTransaction();
            SQLiteStatement findQuery = db.compileStatement("SELECT isActive FROM StoreCategories WHERE catId=?"+" and  AccountNo=?");
            findQuery.bindLong(1,catId);
            findQuery.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
            String catName = findQuery.simpleQueryForString();
            db.setTransactionSuccessful();
            findQuery.close();

            ret = ((catName != null) && catName.equalsIgnoreCase("true"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * True when at least one active product is joined to an active category of this account
     * through ps.Category = sc.catId. Any exception gives false.
     */
    public boolean isActiveItemsAvailable() {
        //check if products are available.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.openDataBase();
            db.beginTransaction();
            SQLiteStatement findQuery = db.compileStatement("select COUNT(*) FROM StoreCategories sc INNER JOIN ProductStore ps ON sc.catId = ps.Category WHERE sc.isActive='true' and ps.IsActive = 'true' and sc.AccountNo=?");
            findQuery.bindString(1, SwiperAppUtils.userAccount.getUserIDandAcc());
            long catCount =  findQuery.simpleQueryForLong();
            db.setTransactionSuccessful();
            findQuery.close();
            if (catCount != 0L) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }
    /**
     * Answers whether the account has any active category, based only on get returning a non-null
     * grid.
     */
    public boolean isCategoriesAvailable()
    {
        DatabaseHelper.openDataBase();
        Cell[][] result  = DatabaseHelper.get("select *from StoreCategories WHERE isActive='true'"+" and  AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc()));
        return result != null;
    }

    /**
     * Case- and space-insensitive name check within the current account. A query failure is caught
     * and reported as false.
     */
    public boolean isCategoryAvailable(String category_name) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.openDataBase();
            db.beginTransaction();
            SQLiteStatement findQuery = db.compileStatement("SELECT COUNT(*) FROM StoreCategories WHERE lower(name)=? and  AccountNo=?");
            findQuery.bindString(1, category_name.trim().toLowerCase());
            findQuery.bindString(2, SwiperAppUtils.userAccount.getUserIDandAcc());
            long catCount =  findQuery.simpleQueryForLong();
            db.setTransactionSuccessful();
            findQuery.close();
            if (catCount == 0L) {
                return false;
            }
            else return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * The argument becomes the name of a new INTEGER column defaulting to -1, not a value in a
     * row. Any failure, such as the column already existing, is swallowed.
     */
    public void transactionStoreCategoriesALTER(String accountNo)
    {
        try
        {
            DatabaseHelper.openDataBase();
        }
        catch(Exception ex)
        {

        }
        try
        {
            DatabaseHelper.database.execSQL("ALTER TABLE StoreCategories ADD COLUMN "+accountNo+" INTEGER DEFAULT -1");
            SQLiteDatabase.releaseMemory();
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Renumbers the account's categories to consecutive positions starting at 0, keeping their
     * current OrderNum order. For example, order numbers 3, 7 and 9 become 0, 1 and 2.
     */
    public void updateOrderNumber()
    {
        DatabaseHelper.openDataBase();

        Cell[][] result = DatabaseHelper.get("select *from StoreCategories where AccountNo="+DatabaseUtils.sqlEscapeString(SwiperAppUtils.userAccount.getUserIDandAcc())+" ORDER BY OrderNum");
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                Categories trans = new Categories();
                trans.name = Obj2String(result[i][0].value);
                trans.imageName = Obj2String(result[i][1].value);
                trans.catId = Obj2Int(result[i][2].value);
                trans.isActive = Obj2String(result[i][3].value);
                trans.orderNumber =Obj2Int(result[i][5].value);

                // The loop index is the new position, so ties in OrderNum are broken by the order
                // the query returned.
                UpdateOrderNum(trans.catId,i);
            }
        }
    }
}

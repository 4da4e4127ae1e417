package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnevo.swiper1.MyApplication;

/**
 * The app's one SQLite database, shared by every DAO through the static handle. The DAOs insert
 * positionally and read "select *" by index, so the column order below is the one they bind.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String[] TABLES = {
			"AccountInfo (AccountNo TEXT, AccountGuid TEXT, AccountName TEXT, Access_token TEXT, ConsumerKey TEXT,"
					+ " ConsumerSecret TEXT, CurrencyCode TEXT, Description TEXT, InstanceURL TEXT, Refresh_token TEXT,"
					+ " Token_id TEXT, Cards TEXT, Signature TEXT, status TEXT)",
			"SettingsInfo (AccountNo TEXT, GenenralSettings TEXT, DefaultAdditionalContribution TEXT,"
					+ " DefaultAdditionalSurcharge TEXT, OrderMode TEXT, DefaultTransactionItem TEXT, QuestionsAndTerms TEXT,"
					+ " ReceiptInformation TEXT, SmsInfo TEXT, DefaultRecurring TEXT, deviceName TEXT, EventSettings TEXT)",
			"SyncLog (module TEXT, lastSync TEXT, AccountNo TEXT)",
			"Countries (CountryName TEXT, CountryAbbrev TEXT, CountryCode TEXT, ISDCode TEXT, ZipCodeRequired TEXT,"
					+ " Active TEXT)",
			"States (CountryCode TEXT, StateName TEXT, StateAbbrev TEXT)",
			"CPEvents (eid TEXT, ename TEXT, StartDate TEXT, EndDate TEXT, AccountNo TEXT, lastSync TEXT, isActive TEXT,"
					+ " eventStatus TEXT, enameinternal TEXT, eventAddress TEXT)",
			"EventAttendee (eid TEXT, attid TEXT, attName TEXT, ticketnumber TEXT, emailid TEXT, level TEXT,"
					+ " levelreportname TEXT, isCheckIn TEXT, tguid TEXT, note TEXT, LastCheckTime TEXT, AccountNo TEXT)",
			"CheckInandOut (AccountNo TEXT, eid TEXT, attid TEXT, CheckTime TEXT, IsCheckIn TEXT)",
			"CheckIOonSF (AccountNo TEXT, eid TEXT, attid TEXT, SERID TEXT, CheckTime TEXT, IsCheckIn TEXT, DID TEXT)",
			"StoreCategories (name TEXT, imageName TEXT, catId INTEGER, isActive TEXT, AccountNo TEXT,"
					+ " OrderNum INTEGER DEFAULT -1)",
			"ProductStore (sku TEXT, ItemName TEXT, Price TEXT, tax TEXT, taxdeductible TEXT, campaign TEXT,"
					+ " ImageURL TEXT, Category TEXT, SKUInventory TEXT, note TEXT, productId INTEGER, isActive TEXT,"
					+ " isScan TEXT, AccountNo TEXT, OrderNum INTEGER DEFAULT -1, label TEXT)",
			"ProductDetails (Productid TEXT, OptionTitle TEXT, Optiontype TEXT, Unitprice REAL, FMV REAL, imageid TEXT,"
					+ " IsActive TEXT, AccountNo TEXT, OrderNum INTEGER DEFAULT -1, OrderNumName INTEGER DEFAULT -1)",
			"ProductPrice (id integer primary key autoincrement, itemName TEXT, Productid TEXT, PriceLabel TEXT,"
					+ " Price TEXT, Tax TEXT, FMV TEXT, SKU TEXT, StartDate TEXT, EndDate TEXT, isDef TEXT,"
					+ " OrderNum INTEGER DEFAULT -1, minPrice TEXT, maxPrice TEXT, AccountNo TEXT)",
			"Transactions (transactionId TEXT, customerName TEXT, customerEmailId TEXT, paymentType TEXT,"
					+ " cardExpDate TEXT, cardNumber TEXT, products TEXT, additionalContribution TEXT, totalAmount TEXT,"
					+ " totalTax TEXT, totalTaxDeductible TEXT, isPrintReceipt TEXT, paymentStatus TEXT,"
					+ " contactInSalesForce TEXT, loginEmailId TEXT, loginAccount TEXT, notificationEmailIds TEXT,"
					+ " transactionDate TEXT, isSignAvailable TEXT, customerSign BLOB)" };

	/**
	 * Shared by every DAO. openDataBase replaces it when it is null or has been closed.
	 */
	public static SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		// onCreate runs only when the database file is first created, so edits to TABLES reach
		// only a newly created file.
		super(context, "swiper1.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			// Each entry is "Name (columns)" with no IF NOT EXISTS, so two entries with the same
			// name make creation fail.
			db.execSQL("CREATE TABLE " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Opens the database once; later calls, also inside an open transaction, return the same handle
	public static SQLiteDatabase openDataBase() {
		if (database == null || !database.isOpen()) {
			database = new DatabaseHelper(MyApplication.getInstance()).getWritableDatabase();
		}
		return database;
	}

	// Rows x columns of a query, or null when it returns no row
	public static Cell[][] get(String sql) {
		// Takes no bind arguments, so any values must already be in the sql text.
		Cursor cursor = openDataBase().rawQuery(sql, null);
		try {
			// No row gives null, not an empty array, and callers must check for it.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// The whole result is held in memory at once.
			Cell[][] rows = new Cell[cursor.getCount()][cursor.getColumnCount()];
			// The row index and the cursor advance together in the loop step.
			for (int row = 0; row < rows.length; row++, cursor.moveToNext()) {
				for (int col = 0; col < rows[row].length; col++) {
					Cell cell = new Cell();
					// FIELD_TYPE_NULL has no case, so a SQL NULL leaves value null.
					switch (cursor.getType(col)) {
					case Cursor.FIELD_TYPE_INTEGER:
						cell.value = cursor.getLong(col);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						cell.value = cursor.getDouble(col);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						cell.value = cursor.getBlob(col);
						break;
					case Cursor.FIELD_TYPE_STRING:
						cell.value = cursor.getString(col);
						break;
					}
					rows[row][col] = cell;
				}
			}
			return rows;
		} finally {
			cursor.close();
		}
	}
}

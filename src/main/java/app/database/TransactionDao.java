package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.SwiperAppUtils;
import app.payment.Entity;
import app.db.Cell;
import app.db.DatabaseHelper;
import com.jalnevo.swiper1.BaseMenuCardSipeICActivity;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.util.Vector;

/**
 * 
 *TransactionDao -class extending from BaseDao
 *overrides certain methods to perform Table specific operations
 *on SQLLite DB
 *
 */
public class TransactionDao extends BaseDao<TransactionObject>
{
	public TransactionDao()
	{
		
	}
	/**
	 * 
	 * InsertTransaction is to save transaction on 
	 *DataBase
	 */
	@Override
	public boolean InsertTransaction(TransactionObject transaction)
	{
		SQLiteDatabase db = null;
		try{
			//Open Database and begin Transaction
			db = DatabaseHelper.openDataBase();
			db.beginTransaction();
			SQLiteStatement stmtcheck = db.compileStatement("SELECT COUNT(*) FROM Transactions WHERE transactionId=?");
			SQLiteStatement insertStmt = db.compileStatement("INSERT INTO Transactions VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			if(transaction!=null)
			{
				stmtcheck.bindString(1, transaction.getTransactionId());
				long lgTransactionId =stmtcheck.simpleQueryForLong();
				// The row is inserted only when no row has this transactionId yet, or when the id
				// is empty. Because of this, rows with an empty id can be stored more than once,
				// while a repeated non-empty id is skipped silently.
				if(lgTransactionId == 0 || transaction.transactionId.equalsIgnoreCase("")){
			insertStmt.bindString(1, transaction.getTransactionId());
			insertStmt.bindString(2, transaction.customerNameAndCampign);//customer Name
			insertStmt.bindString(3, transaction.customerEmailId);//customer email id
			// Payment type and card type share one column, separated by ";;". A card type of ""
			// stores the payment type alone. getCardPaymentType splits the value again when it is
			// read back.
			insertStmt.bindString(4, transaction.paymentType+(!transaction.cardType.equalsIgnoreCase("")?";;"+transaction.cardType:""));//payment type $ cart type
			insertStmt.bindString(5, transaction.cardExpDate);//card Exp
			insertStmt.bindString(6, transaction.cardNumber);//card Number
			insertStmt.bindString(7, transaction.products);//products details
			insertStmt.bindString(8, transaction.additionalPayment);//addition contribution
			// Amount and recurring text share column 9, separated by a comma. For example,
			// "10.00,Monthly". The readers split on "," and take only the first two parts, so a
			// comma inside the amount or the text would shift or drop data.
			insertStmt.bindString(9, transaction.totalAmount+(!transaction.recurringText.equalsIgnoreCase("")?","+transaction.recurringText:""));//total amount
			insertStmt.bindString(10, transaction.totalTax);//total Tax
			insertStmt.bindString(11, transaction.totalTaxDeductible);//total tax Deductible
			insertStmt.bindString(12, transaction.isPrintReceipt);//print receipt flag
			insertStmt.bindString(13, transaction.paymentStatus);//payment Status
			insertStmt.bindString(14, transaction.contactInSalesForce);//for sales force
			insertStmt.bindString(15, transaction.loginEmailId);//logged email id
			insertStmt.bindString(16, transaction.loginAccount);//for campaign 
			insertStmt.bindString(17, transaction.strCustumQuAns);//for custom Questions
			String billingAddress = transaction.getBillingAddress();
			// Column 18 packs three values as date~address~location, and an empty part becomes
			// "No". For example, "2020-01-01" with no address and location "NY" is stored as
			// "2020-01-01~No~NY". SelectAll splits on "~" and turns "No" back into "" via
			// sanitize, so address and location must not themselves contain "~".
			insertStmt.bindString(18, transaction.transactionDate+(!billingAddress.equalsIgnoreCase("")?"~"+billingAddress:"~No")+(!transaction.trLocation.equalsIgnoreCase("")?"~"+transaction.trLocation:"~No"));//for transaction date, billing address and location
			insertStmt.bindString(19, transaction.isSignAvailable);//for sign flag Available or not.
			
			// Column 20 stays unbound unless the sign flag is exactly "true" (ignoring case). An
			// unbound parameter is inserted as NULL.
			if(transaction.isSignAvailable.equalsIgnoreCase("true"))
			{
				insertStmt.bindBlob(20, transaction.customerSign);
			}
			
			insertStmt.executeInsert();
				}
			}
			//Mark transaction successfull
			db.setTransactionSuccessful();
			// Closes only on the success path. If an exception is thrown above, both statements
			// stay open.
			stmtcheck.close();
			//Close Insert prepared Statement
			insertStmt.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			//End Transaction - which will actually save whole data in database
			db.endTransaction();
			
		}
		// Always returns false, even after a successful insert, so callers cannot use the result
		// to detect success.
		return false;
	}
	
	/**
	 * 
	 * DeleteAll is to delete all transactions 
	 *from DB
	 */
	public boolean DeleteAll() {
		boolean flag=false;
		// The handle returned by openDataBase is ignored, and the delete goes through the static
		// database.
		DatabaseHelper.openDataBase();
		try {
			DatabaseHelper.database.execSQL("DELETE FROM Transactions");
			flag=true;
		} catch (Exception e) {
			flag=false;
		}
		return flag;
	}

	/**
	 * 
	 * SelectAll is to select all transactions 
	 *in DB
	 */
	@Override
	public Vector<TransactionObject> SelectAll() {
		Vector<TransactionObject> transactionObj = new Vector<TransactionObject>();
		DatabaseHelper.openDataBase();
		Cell[][] result = null;
		//Select all transactions stored in DB
			result = DatabaseHelper.get("select transactionId,customerName,customerEmailId,paymentType,cardExpDate," +
							"cardNumber,products,additionalContribution,totalAmount,totalTax,totalTaxDeductible," +
							"isPrintReceipt,paymentStatus,contactInSalesForce,loginEmailId,loginAccount," +
							"notificationEmailIds,transactionDate,isSignAvailable" +
							" from Transactions");
		boolean ismock = false;
		transactionObj.clear();
		if(result!=null)
		{
			TransactionObject objTransaction ;
			for (int i = 0; i < result.length; i++) {
				objTransaction = new TransactionObject();
				objTransaction.setTransactionId(Obj2String(result[i][0].value));
				// A row whose id equals defaultPin is a mock row. Its id is shown as empty, and
				// after the loop that stored row is cleared through getTransactionUpdateID.
				if(objTransaction.transactionId.equalsIgnoreCase(BaseMenuCardSipeICActivity.defaultPin)){
					objTransaction.transactionId = "";
					ismock = true;
				}
				objTransaction.customerNameAndCampign = Obj2String(result[i][1].value);
				objTransaction.customerEmailId = Obj2String(result[i][2].value);
				objTransaction.getCardPaymentType(Obj2String(result[i][3].value));//get cardtype and payment type $ split it.
				objTransaction.cardExpDate = Obj2String(result[i][4].value);
				objTransaction.cardNumber = Obj2String(result[i][5].value);
				objTransaction.products = Obj2String(result[i][6].value);
				objTransaction.additionalPayment = Obj2String(result[i][7].value);
				if(!objTransaction.additionalPayment.equalsIgnoreCase(""))
					objTransaction.getadditionalPayment();//get addition contribution
				objTransaction.getCustomerNameCampaign();//get campaign and customer name
				if(Obj2String(result[i][8].value).contains(",")){
					String []recurArr = Obj2String(result[i][8].value).split(",");
					if(recurArr!=null && recurArr.length>1)
					{
						objTransaction.totalAmount = recurArr[0];
						objTransaction.recurringText = recurArr[1];
						objTransaction.setRecuuringDetails();
					}
				}
				else
					objTransaction.totalAmount = Obj2String(result[i][8].value);
				objTransaction.totalTax = Obj2String(result[i][9].value);
				objTransaction.totalTaxDeductible = Obj2String(result[i][10].value);
				objTransaction.isPrintReceipt = Obj2String(result[i][11].value);
				objTransaction.paymentStatus = Obj2String(result[i][12].value);//get payment status
				// The order of these checks matters. Any status containing "pending" (ignoring
				// case) counts as Error, even when it also contains "success". Note that replace()
				// removes only the exact-case "Pending", so other casings remain in the shown
				// status.
				if( objTransaction.paymentStatus!= null && objTransaction.paymentStatus.toLowerCase().contains("pending")){
					objTransaction.transactionStatus = "Error";
					objTransaction.paymentStatus = objTransaction.paymentStatus.replace("Pending", "").trim();
				}else if(objTransaction.paymentStatus!=null && objTransaction.paymentStatus.contains("success"))
					objTransaction.transactionStatus = "Authorized";
				else
					objTransaction.transactionStatus  = "Declined";
				//An authorized transaction without vault guid is shown in test mode.
				if(objTransaction.vaultguid.equalsIgnoreCase("") && objTransaction.transactionStatus.equalsIgnoreCase("Authorized")){
					
					objTransaction.transactionMode =  "Test";
				}
				// Runs after the status has been derived, so a status such as "successTest" still
				// yields Authorized and is then shown as "successTest" without "Test", with mode
				// Test.
				if(objTransaction.paymentStatus.contains("Test")){
					objTransaction.transactionMode =  "Test";
					objTransaction.paymentStatus = objTransaction.paymentStatus.replace("Test", "");
				}
				objTransaction.contactInSalesForce = Obj2String(result[i][13].value);
				objTransaction.loginEmailId = Obj2String(result[i][14].value);
				objTransaction.loginAccount = Obj2String(result[i][15].value);
				objTransaction.strCustumQuAns = Obj2String(result[i][16].value);
				String transdate="",transLocation = "";
				if(Obj2String(result[i][17].value).contains("~")){
					String [] temparr = Obj2String(result[i][17].value).split("~");
					// Three parts means date, address and location. Two parts is treated as date
					// and location, with no sanitize step, so a stored "No" remains as it is. Note
					// that split drops trailing empty strings.
					if(temparr!=null && temparr.length>2)
					{
						objTransaction.transactionDate = temparr[0];
						objTransaction.setBillingAddress(temparr[1]);
						transLocation = sanitize(temparr[2]);
						objTransaction.trLocation = transLocation;
					}else if(temparr!=null && temparr.length>1)
					{
						objTransaction.transactionDate = temparr[0];
						transLocation = temparr[1];
						objTransaction.trLocation = transLocation;
					}else if(temparr!=null && temparr.length==1)
					{
						transdate = temparr[0];
						objTransaction.transactionDate = transdate;
					}
				}
				else{
					transdate = Obj2String(result[i][17].value);
					objTransaction.transactionDate = transdate;
				}
				// Called on the already split date, so any derived date fields come only from the
				// first "~" part.
				objTransaction.gettransactionDate(objTransaction.transactionDate);
				objTransaction.isSignAvailable = Obj2String(result[i][18].value);
				// Called last, after the amount, tax and recurring fields have been set.
				objTransaction.getSubTotalAmount();
				transactionObj.add(objTransaction);
			}
		}
		// The mock row is cleared only after the whole result has been read, so the returned list
		// still reflects the values from before the clear.
		if(ismock){
			getTransactionUpdateID();
		}
		
		return transactionObj;
	}
	
	
	/**
	 * 
	 * SelectAllWithVaultGuid is to select the transactions of the
	 *logged in account whose transaction id has a ";;" part, custom payments excluded
	 */
	public Vector<TransactionObject> SelectAllWithVaultGuid() {
		Vector<TransactionObject> transactionObj = new Vector<TransactionObject>();
		DatabaseHelper.openDataBase();
		Cell[][] result = null;
		//Select transactions of the selected card account, else of the user account
		if(!SwiperAppUtils.accountInfo.accountName.equalsIgnoreCase(""))
			result = DatabaseHelper.get("select transactionId,customerName,customerEmailId,paymentType,cardExpDate," +
							"cardNumber,products,additionalContribution,totalAmount,totalTax,totalTaxDeductible," +
							"isPrintReceipt,paymentStatus,contactInSalesForce,loginEmailId,loginAccount," +
							"notificationEmailIds,transactionDate,isSignAvailable" +
							" from Transactions"+
							" where transactionId  LIKE '%;;%' and transactionId  NOT LIKE '%;;custom%' and loginAccount='"+SwiperAppUtils.accountInfo.accountName.replace("'", "''")+"'");
		else
			result = DatabaseHelper.get("select transactionId,customerName,customerEmailId,paymentType,cardExpDate," +
							"cardNumber,products,additionalContribution,totalAmount,totalTax,totalTaxDeductible," +
							"isPrintReceipt,paymentStatus,contactInSalesForce,loginEmailId,loginAccount," +
							"notificationEmailIds,transactionDate,isSignAvailable" +
							" from Transactions"+
							" where transactionId  LIKE '%;;%' and transactionId  NOT LIKE '%;;custom%' and loginAccount='"+String.valueOf(SwiperAppUtils.userAccount.accountId).replace("'", "''")+"'");
		
		TransactionObject objTransaction ;
		transactionObj.clear();
		// flag to check if transaction is mock and update the transaction status for that transaction. 
		boolean ismock = false;
		if(result!=null){
			for (int i = 0; i < result.length; i++) {
				objTransaction = new TransactionObject();
				objTransaction.setTransactionId(Obj2String(result[i][0].value));
				if(objTransaction.transactionId.equalsIgnoreCase(BaseMenuCardSipeICActivity.defaultPin)){
					objTransaction.transactionId = "";
					ismock = true;
				}
				objTransaction.customerNameAndCampign = Obj2String(result[i][1].value);
				objTransaction.customerEmailId = Obj2String(result[i][2].value);
				objTransaction.getCardPaymentType(Obj2String(result[i][3].value));
				objTransaction.cardExpDate = Obj2String(result[i][4].value);
				objTransaction.cardNumber = Obj2String(result[i][5].value);
				objTransaction.products = Obj2String(result[i][6].value);
				objTransaction.additionalPayment = Obj2String(result[i][7].value);
				if(!objTransaction.additionalPayment.equalsIgnoreCase(""))
					objTransaction.getadditionalPayment();
				objTransaction.getCustomerNameCampaign();
				if(Obj2String(result[i][8].value).contains(",")){
					String []recurArr = Obj2String(result[i][8].value).split(",");
					if(recurArr!=null && recurArr.length>1)
					{
						objTransaction.totalAmount = recurArr[0];
						objTransaction.recurringText = recurArr[1];
						objTransaction.setRecuuringDetails();
					}
				}
				else
					objTransaction.totalAmount = Obj2String(result[i][8].value);
				objTransaction.totalTax = Obj2String(result[i][9].value);
				objTransaction.totalTaxDeductible = Obj2String(result[i][10].value);
				objTransaction.isPrintReceipt = Obj2String(result[i][11].value);
				objTransaction.paymentStatus = Obj2String(result[i][12].value);
				// Unlike SelectAll, "Pending" is matched case sensitively here, so "pending" in
				// lower case falls through to the success or Declined checks.
				if( objTransaction.paymentStatus!=null && objTransaction.paymentStatus.contains("Pending")){
					objTransaction.transactionStatus = "Error";
					objTransaction.paymentStatus = objTransaction.paymentStatus.replace("Pending", "").trim();
				}else if(objTransaction.paymentStatus!=null && objTransaction.paymentStatus.contains("success"))
					objTransaction.transactionStatus = "Authorized";
				else
					objTransaction.transactionStatus  = "Declined";
				//An authorized transaction without vault guid is shown in test mode.
				if(objTransaction.vaultguid.equalsIgnoreCase("") && objTransaction.transactionStatus.equalsIgnoreCase("Authorized")){
					
					objTransaction.transactionMode =  "Test";
				}
				if(objTransaction.paymentStatus.contains("Test")){
					objTransaction.transactionMode =  "Test";
					objTransaction.paymentStatus = objTransaction.paymentStatus.replace("Test", "");
				}
				objTransaction.contactInSalesForce = Obj2String(result[i][13].value);
				objTransaction.loginEmailId = Obj2String(result[i][14].value);
				objTransaction.loginAccount = Obj2String(result[i][15].value);
				objTransaction.strCustumQuAns = Obj2String(result[i][16].value);
				String transdate="",transLocation = "";
				if(Obj2String(result[i][17].value).contains("~")){
					String [] temparr = Obj2String(result[i][17].value).split("~");
					if(temparr!=null && temparr.length>2)
					{
						objTransaction.transactionDate = temparr[0];
						objTransaction.setBillingAddress(temparr[1]);
						transLocation = sanitize(temparr[2]);
						objTransaction.trLocation = transLocation;
					}else if(temparr!=null && temparr.length>1)
					{
						objTransaction.transactionDate = temparr[0];
						transLocation = temparr[1];
						objTransaction.trLocation = transLocation;
					}else if(temparr!=null && temparr.length==1)
					{
						transdate = temparr[0];
						objTransaction.transactionDate = transdate;
					}
				}
				else{
					transdate = Obj2String(result[i][17].value);
					objTransaction.transactionDate = transdate;
				}
				objTransaction.gettransactionDate(objTransaction.transactionDate);
				objTransaction.isSignAvailable = Obj2String(result[i][18].value);
				objTransaction.getSubTotalAmount();
				transactionObj.add(objTransaction);
			}
		}
		if(ismock){
			getTransactionUpdateID();
		}
		
		return transactionObj;
	}
	
	/**
	 * 
	 * UpdateAll  method is to update all columns of the transaction
	 * with the given transaction Id
	 */
	@Override
	public boolean UpdateAll(Entity entity, String id) 
	{
		TransactionObject transaction = (TransactionObject) entity;
		
		//Open Database
		try{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e) 
		{
		}
		//Content Value represents set of values which has to be put in table
		ContentValues cv = new ContentValues();
		// transactionId is also written, so this can rename the row that the where clause finds by
		// id.
		cv.put("transactionId", transaction.getTransactionId());
		cv.put("customerName", transaction.customerNameAndCampign);
		cv.put("customerEmailId", transaction.customerEmailId);
		cv.put("paymentType",  transaction.paymentType+(!transaction.cardType.equalsIgnoreCase("")?";;"+transaction.cardType:""));//payment type $ cart type
		cv.put("cardExpDate", transaction.cardExpDate);
		cv.put("cardNumber", transaction.cardNumber);
		cv.put("products", transaction.products);
		cv.put("additionalContribution", transaction.additionalPayment);
		// Only the bare amount is written, without the ",recurring" suffix that InsertTransaction
		// adds. Rows updated here lose their recurring text when they are read back.
		cv.put("totalAmount", transaction.totalAmount);
		cv.put("totalTax", transaction.totalTax);
		cv.put("totalTaxDeductible", transaction.totalTaxDeductible);
		cv.put("isPrintReceipt", transaction.isPrintReceipt);
		cv.put("paymentStatus", transaction.paymentStatus);
		cv.put("contactInSalesForce", transaction.contactInSalesForce);//for sales force
		cv.put("loginEmailId", transaction.loginEmailId);//for logged email id
		cv.put("loginAccount", transaction.loginAccount);//for campaign
		cv.put("notificationEmailIds", transaction.strCustumQuAns);//for custom Questions
		// The bare date is written, without the "~address~location" parts, so those parts are lost
		// when the row is read back.
		cv.put("transactionDate", transaction.transactionDate);//for transaction date
		cv.put("isSignAvailable", transaction.isSignAvailable);//for Sign flag Is Available
		
		try{
			//Update records with the given transaction Id
			DatabaseHelper.database.update( 
	    		   "Transactions", 
	    		   cv, 
	    		   "transactionId=?", new String[]{id});
			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e)
		{
		}
		// Always returns false, whether the update succeeded or failed, because exceptions are
		// swallowed.
		return false;
	}
	
	/**
	 * 
	 * UpdateTransactionResult is to update only transaction Id and payment status 
	 * with
	 *Update Query which has where clause as transaction Id 
	 */
	@Override
	public boolean UpdateTransactionResult(Entity entity, String id) 
	{
		TransactionObject transaction = (TransactionObject) entity;
		//Open Database
		try{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e) 
		{
		}
		//Content value represents set of values which has to be put in table
		ContentValues cv = new ContentValues();
		// Both fields are replaced for every row matching id, which may be a different value from
		// the new transactionId.
		cv.put("transactionId", transaction.getTransactionId());
		cv.put("paymentStatus", transaction.paymentStatus);
		//Update records with the given transaction Id
		try{
			DatabaseHelper.database.update( 
	    		   "Transactions", 
	    		   cv, 
	    		   "transactionId=?", new String[]{id});
			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	
	/**
	 * 
	 * UpdateTransactionSignUpdate is to update only sign flag and customer sign
	 *result 
	 *Update Query which has where clause as transaction Id 
	 */
	@Override
	public boolean UpdateTransactionSignUpdate(Entity entity) 
	{
		TransactionObject transaction = (TransactionObject) entity;
		//Open Database
		try{
			DatabaseHelper.openDataBase();
		}
		catch (Exception e) 
		{
		}
		//Content value represents set of values which has to be put in table
		ContentValues cv = new ContentValues();
		cv.put("isSignAvailable", transaction.isSignAvailable);
		// The signature blob is written only when the flag is "true". Otherwise the stored blob is
		// left as it is, even though the flag changes.
		if(transaction.isSignAvailable.equalsIgnoreCase("true"))
			cv.put("customerSign", transaction.customerSign);
		//Update records with the transaction Id
		try{
			DatabaseHelper.database.update( 
	    		   "Transactions", 
	    		   cv, 
	    		   "transactionId=?", new String[]{transaction.getTransactionId()});
			DatabaseHelper.database.releaseMemory();
		}
		catch(Exception e)
		{
		}
		return false;
	}
	//Empty values and the "No" placeholder become an empty string
	public final String sanitize(final String dirty)
	{
		// Matching is case insensitive, so "no", "NO" and null all become "".
		return  dirty == null || dirty.equalsIgnoreCase("") || dirty.equalsIgnoreCase("No") ? "" : dirty;
	}
	//Clears transaction Id and payment status of the mock transaction record
	public void getTransactionUpdateID(){
		TransactionObject transactionObj = new TransactionObject();
		transactionObj.transactionId = "";
		transactionObj.paymentStatus = "";
		// Finds the row by defaultPin and sets both its id and status to empty. Once this runs,
		// the row no longer matches defaultPin, so the mock check does not fire for it again.
		UpdateTransactionResult(transactionObj, BaseMenuCardSipeICActivity.defaultPin);
	}
}

package app.database;

import app.payment.Entity;

import java.util.Vector;

/**
 * Base of the DAOs: value conversions for DatabaseHelper.get results, and the operations the
 * DAOs override. Each default does nothing and returns false or an empty vector.
 */
public class BaseDao<T> {

	// null becomes ""
	public String Obj2String(Object o) {
		// A byte[] from a BLOB cell gives its object text, not its contents.
		return o == null ? "" : o.toString();
	}

	// null, "" and text Integer.parseInt rejects become 0
	public int Obj2Int(Object o) {
		try {
			// Decimal text such as "1.5" also gives 0, as does a Long cell past int range such as
			// 3000000000.
			return o == null || o.toString().equals("") ? 0 : Integer.parseInt(o.toString());
		} catch (Exception e) {
			return 0;
		}
	}

	// null, "" and text Double.parseDouble rejects become 0.0
	public double Obj2Double(Object o) {
		try {
			return o == null || o.toString().equals("") ? 0.0 : Double.parseDouble(o.toString());
		} catch (Exception e) {
			return 0.0;
		}
	}

	public boolean Delete(Entity entity) {
		return false;
	}

	public boolean DeleteAll() {
		return false;
	}

	public boolean Update(Entity entity) {
		return false;
	}

	public boolean UpdateAll(Entity entity, String id) {
		return false;
	}

	public boolean UpdateTransactionResult(Entity entity, String id) {
		return false;
	}

	public boolean UpdateTransactionSignUpdate(Entity entity) {
		return false;
	}

	public boolean InsertTransaction(T item) {
		return false;
	}

	public boolean InsertTransactionScan(T item) {
		return false;
	}

	public boolean InsertEvent(T item) {
		return false;
	}

	public boolean InsertCheckinRecord(T item) {
		return false;
	}

	public Vector<T> SelectAll() {
		return new Vector<T>();
	}

	public Vector<T> SelectAllCPEvent(String accountNo) {
		return new Vector<T>();
	}

	public Vector<T> SelectAllChedinRecordseventattendee(String attid) {
		return new Vector<T>();
	}
}

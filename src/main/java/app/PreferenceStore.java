/*
 * Wraps the app's default SharedPreferences behind typed get and save helpers and holds the key
 * names used with them. Reads go straight to the preferences, while every save goes into one
 * shared editor made at construction, so saved values are not stored until commitPreference is
 * called. Callers can batch several saves and commit them together.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
public class PreferenceStore {

	/**
	 * prefs serves every read; editor collects every pending save until commit.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	/**
	 * Key names for the stored values; each read must use the same type that was saved under its
	 * key, since SharedPreferences throws ClassCastException on a type mismatch.
	 */
	public static String rememberAccountKey = "REMEMBERacc";
	public static String rememberStayKey = "REMEMBERStay";
	public static String stayKey = "STYAY7";
	public static String accountKey = "ACCOUNT";
	public static String usernameKey = "USERNAME";
	public static String accountStayKey = "ACCOUNTStay";
	public static String kioskModeKey = "KIOSKMODE";
	public static String usernameStayKey = "USERNAMEStay";
	public static String additionalPayEventKey = "ADDITIONALPAYEVENT";
	public static String checkInOutPositionKey = "checkInOutPosition";
	public static String autoAttendantCodeKey = "autoAttendantCode";
	public static String kioskEventIdKey = "eventIDforKiosk";
	public static String kioskCatalogKey = "kioskCatalog";
	public static String cashRegisterEnableKey = "cashRegisterEnable";
	public static String backupDateKey = "BACKUPDATE";
	public static String allowContactLookupKey = "ALLOWCONTACTLOOKUP";
	public static String skuKey = "SSKU";
	public static String alterTableKey = "ALTERTABLE";
	public static String scopedStoreKey = "SCOPEDSTORE";
	public static String bluetoothSwiperKey = "BTswiper1";
	public static String bluetoothSwiperNameKey = "BTswiper1Name";
	public static String smsAccountKey = "smsACCOUNT";
	public static String smsAccountPrefKey = "smsACCOUNT";
	
	public PreferenceStore(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is kept for the object's life, so saves from different callers pile into the
		// same pending batch.
		this.editor = this.prefs.edit();
	}

	/**
	 * Writes every pending save synchronously; the boolean result of commit is ignored.
	 */
	public void commitPreference() {
		this.editor.commit();
	}

	/**
	 * The read methods return the default when the key has never been committed.
	 */
	public int getIntFromPreference(String keyName, int defaultValue) {
		return this.prefs.getInt(keyName, defaultValue);
	}

	public String getStringFromPreference(String keyName, String defaultString) {
		return this.prefs.getString(keyName, defaultString);
	}

	public boolean getbooleanFromPreference(String keyName,
			boolean defaultValue) {
		return this.prefs.getBoolean(keyName, defaultValue);
	}

	/**
	 * Stages the value only; until commitPreference runs, the read methods still return the old
	 * value.
	 */
	public void saveBooleanInPreference(String keyName, boolean value) {
		this.editor.putBoolean(keyName, value);
	}

	public void saveIntInPreference(String keyName, int value) {
		this.editor.putInt(keyName, value);
	}

	public void saveStringInPreference(String keyName, String value) {
		this.editor.putString(keyName, value);
	}

}

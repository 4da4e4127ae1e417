/*
 * Holds one payment account's settings as public mutable fields, with non-null defaults: strings
 * start empty, every enable flag starts false and currencySymbol starts as "$". selectedAccount
 * overwrites this instance in place from another instance instead of creating a new object.
 */
package app.payment;

public class AccountInfo {
	public String accountName = "";
	public String accountNumber = "";
	public String accountType = "";
	public String accountEmail = "";
	public boolean creditCardEnabled = false;
	public boolean visaEnabled = false;
	public boolean amexEnabled = false;
	public boolean discoverEnabled = false;
	public boolean masterCardEnabled = false;
	public boolean jcbEnabled = false;
	public boolean customPayEnabled = false;
	public String accountNote = "";
	public String accountMemo = "";
	public boolean invoiceEnabled = false;
	public boolean purchaseOrderEnabled = false;
	public String currencySymbol = "$";
	public boolean achEnabled = false;

	/**
	 * Copies all seventeen fields from accountInfo into this object. Strings are immutable, so
	 * sharing the references is harmless. A null argument throws NullPointerException at the first
	 * read, before any field has changed.
	 */
	public void selectedAccount(AccountInfo accountInfo) {
		this.accountName = accountInfo.accountName;
		this.accountNumber = accountInfo.accountNumber;
		this.accountType = accountInfo.accountType;
		this.accountEmail = accountInfo.accountEmail;
		this.creditCardEnabled = accountInfo.creditCardEnabled;
		this.visaEnabled = accountInfo.visaEnabled;
		this.amexEnabled = accountInfo.amexEnabled;
		this.discoverEnabled = accountInfo.discoverEnabled;
		this.masterCardEnabled = accountInfo.masterCardEnabled;
		this.jcbEnabled = accountInfo.jcbEnabled;
		this.achEnabled = accountInfo.achEnabled;
		this.customPayEnabled = accountInfo.customPayEnabled;
		this.accountNote = accountInfo.accountNote;
		this.accountMemo = accountInfo.accountMemo;
		this.invoiceEnabled = accountInfo.invoiceEnabled;
		this.purchaseOrderEnabled = accountInfo.purchaseOrderEnabled;
		this.currencySymbol = accountInfo.currencySymbol;
	}
}

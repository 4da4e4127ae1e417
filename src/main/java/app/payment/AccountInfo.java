package app.payment;

/**
 * Account state held as plain public fields; the defaults keep strings non-null and currencySymbol
 * at "$".
 */
public class AccountInfo {
	public String accountName = "";
	public String accountNumber = "";
	public String accountType = "";
	public String accountEmail = "";
	public boolean isEnabled = false;
	public boolean isDefault = false;
	public boolean isPrimary = false;
	public boolean isVerified = false;
	public boolean isLocked = false;
	public boolean isHidden = false;
	public boolean isArchived = false;
	public String accountNote = "";
	public String accountMemo = "";
	public boolean isSelected = false;
	public boolean isReadOnly = false;
	public String currencySymbol = "$";
	public boolean isPreferred = false;

	/**
	 * Copies every field from the given account into this one, so this object takes over the
	 * selection in place; a null argument throws.
	 */
	public void selectedAccount(AccountInfo accountInfo) {
		this.accountName = accountInfo.accountName;
		this.accountNumber = accountInfo.accountNumber;
		this.accountType = accountInfo.accountType;
		this.accountEmail = accountInfo.accountEmail;
		this.isEnabled = accountInfo.isEnabled;
		this.isDefault = accountInfo.isDefault;
		this.isPrimary = accountInfo.isPrimary;
		this.isVerified = accountInfo.isVerified;
		this.isLocked = accountInfo.isLocked;
		this.isHidden = accountInfo.isHidden;
		this.isPreferred = accountInfo.isPreferred;
		this.isArchived = accountInfo.isArchived;
		this.accountNote = accountInfo.accountNote;
		this.accountMemo = accountInfo.accountMemo;
		this.isSelected = accountInfo.isSelected;
		this.isReadOnly = accountInfo.isReadOnly;
		this.currencySymbol = accountInfo.currencySymbol;
	}
}

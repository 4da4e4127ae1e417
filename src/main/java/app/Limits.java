package app;

/**
 * The largest amount that can be typed, and the most characters each kind of text field takes.
 */
public class Limits {
	/**
	 * Upper bound on an amount, 9,999,999.99, held as a boxed Double.
	 */
	public static final Double maxAmount = 9.99999999E6D;
	public static int productNameMaxLength = 100;
	public static int optionNameMaxLength = 40;
	public static int skuMaxLength = 100;
	public static int optionSkuMaxLength = 100;
	public static int campaignMaxLength = 80;
	public static int trackerMaxLength = 50;
	public static int questionMaxLength = 200;
	public static int emailHeaderMaxLength = 500;
	public static int firstNameMaxLength = 40;
	public static int lastNameMaxLength = 50;
	public static int postalCodeMaxLength = 20;
	public static int emailMaxLength = 50;
	public static int addressMaxLength = 100;
	public static int emailSubjectMaxLength = 100;
	public static int cityMaxLength = 50;
	public static int phoneMaxLength = 30;
	public static int receiptTermsMaxLength = 500;
	public static int termsMaxLength = 1500;
	public static int messageMaxLength = 500;
	public static int receiptHeaderMaxLength = 500;
	public static int receiptFooterMaxLength = 500;
	public static int internalNameMaxLength = 50;
}

package app;

/**
 * Shared pixel dimensions and limits read by layout and image code.
 */
public class Limits {
	/**
	 * Upper bound on image size in bytes, held as a boxed Double, about ten million.
	 */
	public static final Double maxImageBytes = 9.99999999E6D;
	public static int thumbnailSize = 100;
	public static int imageWidthLimit = 40;
	public static int imageHeightLimit = 100;
	public static int previewWidth = 100;
	public static int sampleScaleFactor = 80;
	public static int iconSize = 50;
	public static int largeIconSize = 200;
	public static int maxPageWidth = 500;
	public static int listItemSize = 40;
	public static int bannerHeight = 50;
	public static int dividerSize = 20;
	public static int marginSize = 50;
	public static int cornerRadius = 100;
	public static int paddingSize = 100;
	public static int buttonHeight = 50;
	public static int fieldHeight = 30;
	public static int dialogMaxWidth = 500;
	public static int dialogMaxHeight = 1500;
	public static int receiptMaxWidth = 500;
	public static int receiptMaxHeight = 500;
	public static int signatureMaxHeight = 500;
	public static int minTouchSize = 50;
}

/*
 * Holds the app's service and asset URLs as mutable static strings, plus the backup folder path
 * with and without its trailing slash.
 */
package app;

public class Endpoints {
	/**
	 * backupDir ends in a slash so a file name can be appended to it directly; backupDirName names
	 * the same folder without the slash.
	 */
	public static String backupDir="Swiper1/Backups/";
	public static String backupDirName="Swiper1/Backups";

	static {
		// S3 location of the backup folder
		String s3Url="https://s3.amazonaws.com/"+backupDir;
	}

	/**
	 * REST AUTH service URL
	 */
	public static String authServiceUrl="https://payments.example/AuthService/IAuth2/";
	public static String countriesXmlUrl="https://aws.assets.payments.example/global/xml/ISO-Countries-States-Provinces.xml";
	public static String countriesAboutXmlUrl="https://aws.assets.payments.example/global/xml/ISO-Countries-States-Provinces-About.xml";
	public static String authUrl="https://auth.payments.example/AuthService/Auth.svc";
	public static String auth2Url="https://auth2.payments.example/AuthService/Auth2.svc";
	public static String paymentUrl="https://paas.payments.example/PaymentService/PaymentService.svc";

}

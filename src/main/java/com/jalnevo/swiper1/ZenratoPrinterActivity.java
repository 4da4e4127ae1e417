/*
 * Lets the user pick a Bluetooth printer, connects to it, and prints a receipt or report for the
 * current sale, a stored transaction, or a set of completed transactions; it can also read a
 * magnetic card through the Zenrato device. onCreate prepares data on a worker thread and then
 * calls showDeviceLists, which lists paired and discovered devices and, when a paired device's
 * name matches, switches to the printer layout and clicks btnOpen automatically. btnOpen tries a
 * Zenrato Bluetooth link first and falls back to a Zebra connection, recording the path in
 * printMode (1 for Zenrato, 0 for Zebra). The print button runs one of four print methods on a
 * worker thread, chosen by callFrom. Each print method has a Zebra branch that writes bytes
 * straight to zebraConnection and a Zenrato branch that queues lines with saveSpool and sends them
 * with printSpool. Most receipt data comes from static state in SwiperAppUtils, and the build*Text
 * methods render a preview of the same content into a TextView.
 */
package com.jalnevo.swiper1;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.objects.TransactionObject;
import com.zenrato.bt.ZenratoPrinter;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.GraphicsUtil;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.ZebraPrinterLanguageUnknownException;

import app.payment.TransactionComparator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

import app.util.PopupDialog;
import app.util.LoadingDialog;
import app.util.ScreenUtils;

import app.SwiperAppUtils;
import app.PreferenceStore;

public class ZenratoPrinterActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in onClick for the Zebra fallback, using the selected address. Each Zebra print
	 * branch opens it at the start and disconnect closes it in a finally block, so the link is
	 * reopened for every print job.
	 */
	public ZebraPrinterConnection zebraConnection;
	public PopupDialog popupDialog;
	/**
	 * Extra key under which the chosen device address is put into the result Intent.
	 */
	public static String deviceAddressKey = "device_address";
	/**
	 * Static, so the last chosen address stays set across instances of this activity. It is
	 * overwritten whenever a device row is tapped, the paired list auto-connects or btnOpen
	 * connects.
	 */
	public static String selectedAddress = null;
	public BluetoothAdapter bluetoothAdapter;
	public ArrayAdapter<String> pairedDevicesAdapter;
	public ArrayAdapter<String> newDevicesAdapter;
	/**
	 * Zenrato driver, created on the UI thread in onCreate with messageHandler as its callback. It
	 * serves the Bluetooth link, spooled printing and card reading.
	 */
	public ZenratoPrinter printer;
	/**
	 * Identifies the screen that started this activity and selects both the preview text in
	 * initViews and the print method in onClick. It stays null when the Intent has no extras; in
	 * that case no preview body is built and the print button runs no print method.
	 */
	public CONSTANTOBJ callFrom;
	public TransactionObject transactionObject;
	public Button btnOpen, btnClose, btnPrint2inch, btnPrint3inch, btnMsr23, btnMsr123;
	public Button btnCardCancel, btnFinish, btnPrintImg1, btnPrintImg2, btnReprint, btnFinishPrint;
	public CheckBox protocolCheck;
	public EditText track1Field, track2Field, track3Field;
	/**
	 * cardData holds the raw bytes from the last message 68 and is cleared after a successful
	 * Zenrato print. cardBuffer receives the decoded tracks from extractCardData and must fit the
	 * longest combined case, 217 bytes, within its 300.
	 */
	public byte[] cardData, cardBuffer = new byte[300];
	public float accumulatedTotal = 0F;
	/**
	 * Set only after a Zenrato print completes without an exception. btnFinish then returns result
	 * code 20000 instead of RESULT_OK, and btnReprint clears the flag again.
	 */
	public boolean printed = false;
	public ImageView logoView;
	public TextView previewView;
	public Bitmap logoBitmap;
	/**
	 * Filled by parseCardData. All three must be non-empty for messageHandler to report a
	 * successful swipe.
	 */
	public String lastTrackData = "", track1Data = "", holderName = "";
	/**
	 * -1 until a printer is chosen, 1 for the Zenrato path and 0 for the Zebra path. Every print
	 * method checks it and does nothing for any other value.
	 */
	public int printMode = -1;
	public LoadingDialog loadingDialog = null;
	/**
	 * Lower-case name fragment that marks a device as a Zebra printer. Device names are
	 * lower-cased before the contains check, so the match ignores case.
	 */
	public String printerNameFilter = "zebra";
	/**
	 * Addresses remembered from the paired list or from a tapped device row. btnOpen tries
	 * zenratoAddress first and uses zebraAddress only when that attempt does not connect.
	 */
	public String zenratoAddress = null, zebraAddress = null;
	/**
	 * True only for a new transaction whose selected installment plan is named "Installment". It
	 * switches the charged amount in the preview and the receipts from totalAmount to
	 * recurringTotal.
	 */
	public boolean installmentSelected = false;
	/**
	 * Working copy of the completed transactions for the two report screens. It is sorted in
	 * onCreate so the report loops can group neighbouring rows by login account.
	 */
	public Vector<TransactionObject> transactionList = new Vector<TransactionObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Setup the window
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Starts on the device list layout. The printer layout is swapped in later by
		// setContentView in showDeviceLists, the device click listener or onClick, and initViews
		// must follow each swap.
		setContentView(R.layout.device_list);
		loadingDialog = new LoadingDialog(this);
		// Built only for its constructor's side effects; the new instance is not stored.
		new PreferenceStore(this);
		if (ScreenUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		loadingDialog.showLoadingDialog("Searching devices...");
		// Setup work runs off the UI thread. The two runOnUiThread calls below are posted in
		// order, so printer is assigned before showDeviceLists runs and can reach btnOpen.
		new Thread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The driver and its handler are set up on the UI thread, and
						// messageHandler was created on that thread, so device messages are
						// handled there and may touch views.
						printer = new ZenratoPrinter();
						printer.setHandle(messageHandler);
					}
				});
				// The bundled bitmap logo is loaded only when no text header is configured; the
				// preview and every print method use the logo in that same case.
				if (SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
					AssetManager assetManager = getApplicationContext().getAssets();

					InputStream inputStream;
					try {
						inputStream = new BufferedInputStream(assetManager.open("swiperLogo.bmp", AssetManager.ACCESS_BUFFER));
						logoBitmap = BitmapFactory.decodeStream(inputStream);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Without extras callFrom stays null and nothing is loaded for printing.
				if (getIntent().getExtras() != null) {
					callFrom = (CONSTANTOBJ) getIntent().getExtras().get("CALLFROM");
					if (callFrom == CONSTANTOBJ.NEWTRANSACTION) {
						installmentSelected = (SwiperAppUtils.selectedInstallment != null && SwiperAppUtils.selectedInstallment.planName.equalsIgnoreCase("Installment")) ? true : false;
					} else if (callFrom == CONSTANTOBJ.TRANSACTION_DETAIL) {

						try {
							// Any exception here is swallowed and transactionObject keeps its
							// previous value.
							transactionObject = (TransactionObject) getIntent().getExtras().get("TransactionObject");
						} catch (Exception ex) {

						}

					} else if (callFrom == CONSTANTOBJ.TRANSACTION_REPORT || callFrom == CONSTANTOBJ.TRANSACTION_SUMMARY) {
						// Copies the completed transactions and sorts them with the comparator
						// keyed on "loginAccount". The report loops open a new account header
						// whenever the account differs from the previous row, so equal accounts
						// must sit next to each other.
						loadTransactions();
						if (transactionList.size() > 0) {
							TransactionComparator amountSort = new TransactionComparator("loginAccount");
							Collections.sort(transactionList, amountSort);
						} else {
							// With nothing to report the activity finishes; the UI runnable below
							// is still posted.
							finish();

						}
					}
				}
				// Once data is ready the loader is dismissed and the device list is shown with
				// autoConnect true, which may jump straight to the printer layout.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoader();
						showDeviceLists(true);
					}
				});
			}
		}).start();
	}

	/**
	 * Builds the preview body for the sale still held in SwiperAppUtils: location, thank-you
	 * message, item and total sections, payment details, installment terms, custom answers, notes,
	 * footer and a fixed trailer. Each optional section appears only when its setting or value is
	 * present, and sections end lines with either "\n" or "\r\n".
	 */
	public final String buildNewTransactionText() {
		String str = "";
		// The location line needs a current transaction with a non-empty location. The assignment
		// replaces str rather than appending, which is fine because str is still empty here.
		str = (SwiperAppUtils.currentTransactionObject != null && !SwiperAppUtils.currentTransactionObject.trLocation.equalsIgnoreCase("")) ? SwiperAppUtils.currentTransactionObject.trLocation + "\n" : "";
		str += "\n";
		if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
			str += SwiperAppUtils.receiptSettings.thankYouMessage + "\n\n";
		}
		str += "           \t\t\tOrder Summary                \n";
		str += "";
		if (SwiperAppUtils.storeSettings.salesTaxOn) {
			str += String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithTax));
		} else {
			str += String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithoutTax));
		}
		str += "";
		for (int index = 0; index < SwiperAppUtils.cartItems.size(); index++) {
			TransactionItem item = SwiperAppUtils.cartItems.get(index);
			str += String.format("", truncateText(item.description, 16), item.qty, padCurrency(item.getTotalWithoutTax(), 10));
			accumulatedTotal += 0F;
		}
		str += "";
		// The subtotal argument is subtotalAmount minus baseAmount. The additional-payment line
		// below needs that payment enabled, a non-empty title and a non-zero baseAmount, yet its
		// amount comes from parseContributionPrice.
		str += String.format("", padRight(getResources().getString(R.string.field5), 28), padCurrency(SwiperAppUtils.subtotalAmount - SwiperAppUtils.baseAmount, 10));
		if (SwiperAppUtils.additionalPayment.paymentOn && !SwiperAppUtils.additionalPayment.title.equalsIgnoreCase("") && SwiperAppUtils.baseAmount != 0) {
			str += String.format("", padRight((truncateLabel(SwiperAppUtils.additionalPayment.title, 25)), 28), padCurrency(parseContributionPrice(SwiperAppUtils.baseAmount), 10));
		}

		if (SwiperAppUtils.storeSettings.salesTaxOn) {
			str += String.format("", padRight(getResources().getString(R.string.field7), 28), padCurrency(SwiperAppUtils.totalTax, 10));
		}
		// The surcharge line needs all three: surcharge enabled, a non-zero fee and a non-zero
		// fixed surcharge amount.
		if (SwiperAppUtils.additionalPayment.surchargeOn && SwiperAppUtils.feeAmount != 0 && SwiperAppUtils.additionalPayment.surchargeFixedAmount != 0) {
			str += String.format("", padRight(getResources().getString(R.string.field8), 28), padCurrency(SwiperAppUtils.feeAmount, 10));
		}
		str += "";
		str += String.format("", padRight(getResources().getString(R.string.field9), 28), padCurrency(SwiperAppUtils.totalAmount, 10));
		if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
			str += String.format("", padRight(getResources().getString(R.string.field10), 28), padCurrency(SwiperAppUtils.totalTaxDeductible, 10));
		}
		// The charged amount is the recurring total for an installment plan and the full total
		// otherwise.
		str += String.format("", padRight(getResources().getString(R.string.field16), 28), padCurrency((installmentSelected == false) ? SwiperAppUtils.totalAmount : SwiperAppUtils.recurringTotal, 10));
		str += "";
		// Payment details depend on the receipt setting and, inside it, on a current transaction
		// existing. The email and order-number lines are skipped when their values are empty.
		if (SwiperAppUtils.receiptSettings.printPaymentInfoOn) {
			str += "Payment Information\n";
			if (SwiperAppUtils.currentTransactionObject != null) {
				str += getResources().getString(R.string.printReceipt_payeedetailsName) + SwiperAppUtils.currentTransactionObject.customerName + "\r\n";
				if (!SwiperAppUtils.currentTransactionObject.customerEmailId.equalsIgnoreCase("")) {
					str += getResources().getString(R.string.printReceipt_payeedetailsEmailAddress) + SwiperAppUtils.currentTransactionObject.customerEmailId + "\r\n";
				}
				str += getResources().getString(R.string.printReceipt_payeedetailsCCNumber) + SwiperAppUtils.currentTransactionObject.cardNumber + "\r\n";
				if (SwiperAppUtils.currentTransactionObject != null && !SwiperAppUtils.currentTransactionObject.transactionId.equalsIgnoreCase("")) {
					str += getResources().getString(R.string.printReceipt_payeedetailsOrderNum) + SwiperAppUtils.currentTransactionObject.transactionId + "\r\n";
				}
			}
			str += "";
		}
		// recurringText is a "~"-separated record that needs at least four parts. Part 1 follows
		// "every", part 2 is the interval count and part 3 closes the line, and a count of "999"
		// prints "until cancelled." instead. For "a~week~4~end" the line reads "Charge <amount>
		// every week for 4 intervals until end"; part 0 is not used.
		if (SwiperAppUtils.selectedInstallment != null && !SwiperAppUtils.selectedInstallment.recurringText.equalsIgnoreCase("")) {
			String[] string = SwiperAppUtils.selectedInstallment.recurringText.split("~");
			if (string != null && string.length > 3) {
				str += "" + "Charge " + SwiperAppUtils.getTwoDecimalPlacesValueCurrency(((installmentSelected == false) ? SwiperAppUtils.totalAmount : SwiperAppUtils.recurringTotal).doubleValue()) + " every " + string[1]
						+ (string[2].equalsIgnoreCase("999") ? " until cancelled." : (" for " + string[2] + " intervals until " + string[3])) + "\n";
				str += "";
			}
		}
		// An empty result, meaning no questions are configured, suppresses the whole section
		// including its heading.
		String customQuestions = getCustomQuestionAnswers();
		if (!customQuestions.equalsIgnoreCase("")) {
			str += getResources().getString(R.string.customQustions) + "\n";
			str += customQuestions + "\n";
			str += "";
		}
		if (SwiperAppUtils.receiptSettings.customNote != null && !SwiperAppUtils.receiptSettings.customNote.equalsIgnoreCase("")) {
			str += getResources().getString(R.string.termsandconditions) + "\n";
			str += SwiperAppUtils.receiptSettings.customNote + "\r\n";
			str += "";
		}
		// The footer is appended even when it is empty, whereas the Zebra print branches skip an
		// empty footer.
		str += SwiperAppUtils.receiptSettings.receiptFooter;
		str += " \n";
		str += "     " + "Swiper1 by Example Payments";
		str += " \n";

		str += " \n";
		str += " \n";

		return str;
	}

	/**
	 * Drops the Zenrato Bluetooth link and reports it with a short toast. The Zebra connection is
	 * not touched here.
	 */
	public final void closePrinter() {
		printer.BTDisConnection();
		Toast.makeText(this, "CLOSE", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds the printer layout's widgets, routes their clicks to onClick and fills the preview. It
	 * must run after every setContentView(R.layout.zenrato), because view references from before
	 * belong to the replaced layout.
	 */
	public final void initViews() {
		btnOpen = (Button) findViewById(R.id.btn_open);
		btnClose = (Button) findViewById(R.id.btn_close);
		btnPrint2inch = (Button) findViewById(R.id.btn_print2inch);
		btnPrint3inch = (Button) findViewById(R.id.btn_print3inch);
		btnMsr23 = (Button) findViewById(R.id.btn_msr23);
		btnMsr123 = (Button) findViewById(R.id.btn_msr123);
		btnCardCancel = (Button) findViewById(R.id.btn_cardcancel);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnPrintImg1 = (Button) findViewById(R.id.btn_printimg1);
		btnPrintImg2 = (Button) findViewById(R.id.btn_printimg2);
		protocolCheck = (CheckBox) findViewById(R.id.che_protocol);
		track1Field = (EditText) findViewById(R.id.edit1);
		track2Field = (EditText) findViewById(R.id.edit2);
		track3Field = (EditText) findViewById(R.id.edit3);
		btnReprint = (Button) findViewById(R.id.btnReprint);
		btnFinishPrint = (Button) findViewById(R.id.btnFinishPrint);

		btnClose.setOnClickListener(this);
		btnOpen.setOnClickListener(this);
		btnPrint2inch.setOnClickListener(this);
		btnPrint3inch.setOnClickListener(this);
		btnMsr23.setOnClickListener(this);
		btnMsr123.setOnClickListener(this);
		btnCardCancel.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		btnPrintImg1.setOnClickListener(this);
		btnPrintImg2.setOnClickListener(this);
		protocolCheck.setOnClickListener(this);
		track1Field.setOnClickListener(this);
		track2Field.setOnClickListener(this);
		track3Field.setOnClickListener(this);
		btnReprint.setOnClickListener(this);
		btnFinishPrint.setOnClickListener(this);
		btnReprint.setTypeface(SwiperAppUtils.regularFont);
		btnFinishPrint.setTypeface(SwiperAppUtils.regularFont);

		// The logo shows only when no text header is set, which matches what the print methods
		// emit.
		logoView = (ImageView) findViewById(R.id.ivLogo);
		previewView = (TextView) findViewById(R.id.tvPrintPriview);
		if (logoBitmap != null) {
			logoView.setImageBitmap(logoBitmap);
		}
		String str = "";
		str += "" + "      ";

		if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
			str += SwiperAppUtils.receiptSettings.receiptHeader + "\n";
			logoView.setVisibility(View.GONE);

		} else {
			logoView.setVisibility(View.VISIBLE);
		}
		str += "\n";
		// The preview's timestamp is taken at this moment, so it can differ from the one printed
		// later.
		str += DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + "\n";
		// Picks the body builder by caller. For CARD_SWIPE or a null callFrom only the header and
		// timestamp appear.
		if (callFrom == CONSTANTOBJ.NEWTRANSACTION) {
			str += buildNewTransactionText();

		} else if (callFrom == CONSTANTOBJ.TRANSACTION_DETAIL) {
			str += buildTransactionDetailText();

		} else if (callFrom == CONSTANTOBJ.TRANSACTION_REPORT) {
			str += buildDetailedReportText();
		} else if (callFrom == CONSTANTOBJ.TRANSACTION_SUMMARY) {
			str += buildSummaryReportText();

		}
		previewView.setText(str);

	}

	/**
	 * Starts a Bluetooth scan whose results arrive at discoveryReceiver. If the adapter is off it
	 * is switched on, and ten seconds later the device list is rebuilt with autoConnect true so
	 * the paired devices are read once the radio is up. Any exception, including one from enable,
	 * is swallowed and leaves the screen as it was.
	 */
	public final void startDiscovery() {

		if (bluetoothAdapter != null) {
			try {
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					bluetoothAdapter.enable();
					loadingDialog.showLoadingDialog("Please wait Turning on your bluetooth");
					// The delay is 10000 ms; the scan below is still attempted straight away.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							hideLoader();
							showDeviceLists(true);
						}
					}, 10000);
				}
				// Indicate scanning in the title
				setProgressBarIndeterminateVisibility(true);
				setTitle(R.string.scanning);

				// Turn on sub-title for new devices
				findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

				// If we're already discovering, stop it
				if (bluetoothAdapter.isDiscovering()) {
					// A running scan is cancelled first so that a new one can be started.
					bluetoothAdapter.cancelDiscovery();
				}

				// Request discover from BluetoothAdapter
				bluetoothAdapter.startDiscovery();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Handles a tap on either device list. Each row reads "name\naddress", so the final 17
	 * characters are the colon-separated Bluetooth address; rows of 17 characters or fewer are
	 * ignored.
	 */
	public AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Cancel discovery before connecting
			bluetoothAdapter.cancelDiscovery();

			// Get the device MAC address, which is the last 17 chars in the
			// View
			String strDevice = ((TextView) view).getText().toString().trim();
			if (strDevice != null && strDevice.length() > 17) {
				// Matching uses the lower-cased row text. A name containing both words ends as
				// Zebra because that check runs second and sets printMode to 0. A name with
				// neither keeps printMode 1 and updates neither stored address.
				String deviceName = strDevice.toLowerCase();
				printMode = 1;

				if (deviceName.contains("zenrato")) {
					printMode = 1;
					zenratoAddress = strDevice.substring(strDevice.length() - 17);
				}
				if (deviceName.contains(printerNameFilter)) {
					printMode = 0;
					zebraAddress = strDevice.substring(strDevice.length() - 17);
				}
				selectedAddress = strDevice.substring(strDevice.length() - 17);

				// Create the result Intent and include the MAC address
				Intent intent = new Intent();
				intent.putExtra(deviceAddressKey, selectedAddress);
				System.out.println("address" + selectedAddress);

				// Switches to the printer layout and clicks btnOpen, which connects with the
				// stored zenratoAddress or zebraAddress rather than with selectedAddress directly.
				setContentView(R.layout.zenrato);
				initViews();
				btnOpen.performClick();
				setResult(Activity.RESULT_OK, intent);
			}
		}
	};

	/**
	 * Receives the scan broadcasts registered in showDeviceLists. Found devices that are not yet
	 * bonded are appended to the new-devices list, because bonded ones already appear in the
	 * paired list. When the scan ends the title is restored, and a placeholder row is added if
	 * nothing was found.
	 */
	public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
				}

				// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);
				if (newDevicesAdapter.getCount() == 0) {
					String noDevices = getResources().getText(R.string.none_found).toString();
					newDevicesAdapter.add(noDevices);
				}
			}
		}
	};

	/**
	 * Builds the preview for a stored transaction from transactionObject's string fields. Amounts
	 * are compared as strings, so "" and "0.00" count as absent while a value such as "0" would
	 * still show. Tax and tax-deductible lines appear only for an "Authorized" status. The charged
	 * amount is the recurring installment total when present, otherwise the total, and "0.00" for
	 * any other status.
	 */
	public final String buildTransactionDetailText() {
		String str = "";
		str = (transactionObject != null && !transactionObject.trLocation.equalsIgnoreCase("")) ? transactionObject.trLocation + "\r\n" : "";
		str += "\n";
		if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
			str += SwiperAppUtils.receiptSettings.thankYouMessage + "\n";
			str += "\n";
		}
		str += "           \t\t\tOrder Summary                \n";
		str += "";
		if (!transactionObject.totalTax.equalsIgnoreCase("0.00")) {
			str += String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithTax));
		} else {
			str += String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithoutTax));
		}
		str += "";
		// products is a ";"-separated list. Entries that lack "~~" have "::" turned into "~~", so
		// either separator works: "Pen::2.50::3" yields the parts Pen, 2.50 and 3. Entries with
		// fewer than three parts are skipped.
		if (!transactionObject.products.equalsIgnoreCase("")) {
			String[] string = transactionObject.products.split(";");
			String[] productDetails;
			if (string != null && string.length > 0) {
				for (int index = 0; index < string.length; index++) {
					if (string[index] != null && !string[index].contains("~~")) {
						string[index] = string[index].replace("::", "~~");
					}
					productDetails = string[index].split("~~");
					if (productDetails != null && productDetails.length > 2) {
						str += String.format("", truncateText(productDetails[0], 16), productDetails[2], padAmountWithSymbol(productDetails[1], 10));
					}
				}
			}
		}
		str += "";
		if (!transactionObject.subTotalAmount.equalsIgnoreCase("") && !transactionObject.subTotalAmount.equalsIgnoreCase("0.00")) {
			str += String.format("", truncateText(getResources().getString(R.string.field5), 26), padAmountWithSymbol(transactionObject.subTotalAmount, 10));
		}

		if (!transactionObject.additionalContributionTitle.equalsIgnoreCase("") && !transactionObject.addContributionPrice.equalsIgnoreCase("") && !transactionObject.addContributionPrice.equalsIgnoreCase("0.00")) {
			str += String.format("", truncateText(transactionObject.additionalContributionTitle, 26), padAmountWithSymbol(transactionObject.addContributionPrice, 10));
		}
		if (transactionObject.transactionStatus.equalsIgnoreCase("Authorized")) {
			if (!transactionObject.totalTax.equalsIgnoreCase("0.00")) {
				str += String.format("", truncateText(getResources().getString(R.string.field7), 26), padAmountWithSymbol(transactionObject.totalTax, 10));
			}
		}
		if (!transactionObject.surcharge.equalsIgnoreCase("") && !transactionObject.surcharge.equalsIgnoreCase("0.00")) {
			str += String.format("", truncateText(getResources().getString(R.string.field8), 26), padAmountWithSymbol(transactionObject.surcharge, 10));
		}

		str += "";
		str += String.format("", truncateText(getResources().getString(R.string.field9), 26), padAmountWithSymbol(transactionObject.totalAmount, 10));
		if (transactionObject.transactionStatus.equalsIgnoreCase("Authorized")) {
			if (!transactionObject.totalTaxDeductible.equalsIgnoreCase("0.00")) {
				str += String.format("", truncateText(getResources().getString(R.string.field10), 26), padAmountWithSymbol(transactionObject.totalTaxDeductible, 10));
			}
		}
		str += String.format("", truncateText(getResources().getString(R.string.field16), 26), padAmountWithSymbol(transactionObject.transactionStatus.equalsIgnoreCase("Authorized") ? (transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObject.totalAmount : transactionObject.reccuringInstallmentTotalCarged) : "0.00", 10));

		str += "";
		// Unlike the new-sale builder, this one always includes payment information, and it adds
		// the transaction date and the order number unconditionally.
		str += "   Payment Information  \r\n";
		str += getResources().getString(R.string.printReceipt_payeedetailsTrDate) + " " + transactionObject.transactionDate + "\r\n";
		str += getResources().getString(R.string.printReceipt_payeedetailsName) + transactionObject.customerName + "\r\n";
		if (!transactionObject.customerEmailId.equalsIgnoreCase("")) {
			str += getResources().getString(R.string.printReceipt_payeedetailsEmailAddress) + transactionObject.customerEmailId + "\r\n";
		}
		str += getResources().getString(R.string.printReceipt_payeedetailsCCNumber) + transactionObject.cardNumber + "\r\n";
		str += getResources().getString(R.string.printReceipt_payeedetailsOrderNum) + transactionObject.transactionId + "\r\n";

		str += "";

		// Uses the same "~" layout as a new sale, but the amount is the stored string with the
		// currency symbol prefixed instead of a number run through the currency formatter.
		if (!transactionObject.recurringText.equalsIgnoreCase("")) {
			String[] string = transactionObject.recurringText.split("~");
			if (string != null && string.length > 3) {
				str += "" + "Charge " + SwiperAppUtils.currencySymbol + (transactionObject.transactionStatus.equalsIgnoreCase("Authorized") ? (transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObject.totalAmount : transactionObject.reccuringInstallmentTotalCarged) : "0.00") + " every " + string[1]
						+ (string[2].equalsIgnoreCase("999") ? " until cancelled." : (" for " + string[2] + " intervals until " + string[3]));
				str += "" + "\r\n";
				str += "";
			}
		}
		if (!transactionObject.strCustumQuAns.equalsIgnoreCase("")) {
			str += getResources().getString(R.string.customQustions) + "\r\n";
			str += transactionObject.strCustumQuAns + "\r\n";
		}
		str += SwiperAppUtils.receiptSettings.receiptFooter;
		str += " \r\n";
		str += "     " + "Swiper1 by Example Payments";
		str += " \r\n";

		str += " \r\n";
		str += " \r\n";

		return str;
	}

	/**
	 * Cuts text to maxLength characters and appends "..", so a cut result is two characters longer
	 * than maxLength: a 21-character description with maxLength 16 becomes 18 characters. Shorter
	 * or equal text is returned as is.
	 */
	public final String truncateText(String text, int maxLength) {
		if (text.length() > maxLength) {
			return text.substring(0, maxLength) + "..";
		}
		return text;
	}

	/**
	 * Builds the detailed report preview from transactionList, grouped by login account. For each
	 * transaction the loop either continues the current group or closes it with a grand total and
	 * opens a new one with user and account lines. The last element always closes the final group.
	 */
	public final String buildDetailedReportText() {
		String str = "";
		str += "" + "\r\n";
		if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
			str += SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n";
			str += " \r\n";
		}
		str += "         \t\t\t\tDetailed Report  \r\n";
		String startDate, endDate;
		startDate = SwiperAppUtils.reportStartDate;
		endDate = SwiperAppUtils.reportEndDate;

		str += "";
		str += String.format("", "Start date: " + startDate, "End date: " + endDate);
		str += "No.of Transactions: " + transactionList.size() + "\r\n";

		String loginAccount = "";
		double toatalAmount = 0;
		// Example: accounts A, A, B with authorized totals 10, 5 and 7 give group A summing to 15,
		// closed when B arrives, then group B summing to 7, closed at the last index.
		for (int i = 0, j = transactionList.size(); i < j; i++) {
			TransactionObject tranObj = transactionList.get(i);
			if (i == 0) {
				loginAccount = tranObj.loginAccount;
				str += "\r\n";
				str += "User: " + truncateText(tranObj.loginEmailId, 30) + "\r\n";
				str += "Account Number: " + tranObj.loginAccount + "\r\n";
			}
			// Each row's amount follows one rule: an "Authorized" transaction counts its recurring
			// installment total when that is non-empty and otherwise its total, and any other
			// status counts 0.00.
			if (loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
				str += String.format("", tranObj.transactionDate, padAmountWithSymbol(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00", 10)) + "";
				toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
			} else if (!loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
				loginAccount = tranObj.loginAccount;
				// A group whose sum is zero gets no grand total when the account changes; the
				// closing total at the last index is emitted regardless.
				if (toatalAmount > 0) {
					str += "";
					str += String.format("", "Grand Total ", padCurrency(toatalAmount, 10));
					toatalAmount = 0;
				}
				str += "\r\n";
				str += "User: " + truncateText(tranObj.loginEmailId, 30) + "" + "\r\n";
				str += "Account Number: " + tranObj.loginAccount + "\r\n";
				str += String.format("", tranObj.transactionDate, padAmountWithSymbol(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00", 10)) + "";
				toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
			}
			if (i == j - 1) {
				str += "";
				str += String.format("", "Grand Total ", padCurrency(toatalAmount, 10));
				toatalAmount = 0;
			}

		}

		str += SwiperAppUtils.receiptSettings.receiptFooter;
		str += " \r\n";
		str += "     " + "Swiper1 by Example Payments";
		str += " \r\n";
		str += " \r\n";
		str += " \r\n";

		return str;
	}

	/**
	 * Same rule as truncateText: labels longer than maxLength are cut to it and get "..", and
	 * shorter labels pass through.
	 */
	public final String truncateLabel(String label, int maxLength) {
		if (label.length() > maxLength) {
			return label.substring(0, maxLength) + "..";
		}
		return label;
	}

	/**
	 * Formats the amount with the shared two-decimal currency helper and adds no padding. The
	 * summary totals use it.
	 */
	public final String formatCurrency(Double amount) {
		String value = SwiperAppUtils.getTwoDecimalPlacesValueCurrency(amount);
		return value;
	}

	/**
	 * Builds the summary report preview. For each login account it tracks the number of
	 * transactions, the sum of charged amounts and, shown only when non-zero, the sum of tax. The
	 * count includes every transaction in the group, even those that contribute 0.00 because they
	 * are not "Authorized".
	 */
	public final String buildSummaryReportText() {
		String str = "";
		str += "" + "\n";
		if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
			str += SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n";
			str += " \n";
		}
		str += "           \t\t\tSummary Report  \r\n";
		String startDate, endDate;
		startDate = SwiperAppUtils.reportStartDate;
		endDate = SwiperAppUtils.reportEndDate;
		str += "";
		str += "Start Date: " + startDate + "\n";
		str += "End Date: " + endDate + "\n";
		String loginAccount = "";
		int count = 0;
		double toatalAmount = 0, totalTax = 0;
		for (int i = 0, j = transactionList.size(); i < j; i++) {
			TransactionObject tranObj = transactionList.get(i);
			if (i == 0) {
				loginAccount = tranObj.loginAccount;
				str += "\n";
				str += "Account number  " + tranObj.loginAccount + "\n";
				str += "User: " + truncateText(tranObj.loginEmailId, 30) + "\n";
			}
			if (loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
				// The amount rule matches the detailed report, and tax is taken from totalTax only
				// for authorized transactions.
				toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
				totalTax += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? tranObj.totalTax : "0.00");
				count++;
			} else if (!loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
				loginAccount = tranObj.loginAccount;
				// When the account changes, the previous group's totals are emitted and reset only
				// if its amount sum is positive.
				if (toatalAmount > 0) {
					str += String.format("", "Total count: ", "" + count);
					str += String.format("", "Total processed: ", formatCurrency(toatalAmount));
					if (totalTax != 0) {
						str += String.format("", "Total tax: ", formatCurrency(totalTax));
					}
					toatalAmount = 0;
					count = 0;
					totalTax = 0;
				}
				str += "\r\n";
				str += "Account number  " + tranObj.loginAccount + "\n";
				str += "User: " + truncateText(tranObj.loginEmailId, 30) + "\n";
				toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
				totalTax += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? tranObj.totalTax : "0.00");
				count++;
			}

			if (i == j - 1) {
				str += String.format("", "Total count: ", "" + count);
				str += String.format("", "Total processed: ", formatCurrency(toatalAmount));
				if (totalTax != 0) {
					str += String.format("", "Total tax: ", formatCurrency(totalTax));
				}
				toatalAmount = 0;
				totalTax = 0;
				count = 0;
			}

		}

		str += SwiperAppUtils.receiptSettings.receiptFooter;
		str += " \n";
		str += "     " + "Swiper1 by Example Payments";
		str += " \n";

		str += "\n";
		str += "\n";

		return str;
	}

	/**
	 * Formats value with the shared currency helper and pads it on the left with spaces so amounts
	 * line up at the right of a column. Text already totalLength or longer gets no padding.
	 */
	public final String padCurrency(Double value, int totalLength) {
		String text = SwiperAppUtils.getTwoDecimalPlacesValueCurrency(value);
		int padLength = text.length() < totalLength ? totalLength - text.length() : 0;
		String padding = "";
		for (int j = 0; j < padLength; j++) {
			if (j == 0) {
				padding = " ";
			}
			padding += " ";
		}
		return padding + text;
	}

	/**
	 * Prints the current sale, the same content as buildNewTransactionText, to the printer chosen
	 * by printMode. It runs on the worker thread started by the print button. Only the Zebra
	 * branch adds the stored signature image when the transaction has one; the Zenrato branch and
	 * the preview do not.
	 */
	public final void printNewTransaction() {
		if (printMode == 0) {
			try {
				loadingDialog.showLoadingDialog("Printing ...");
				try {

					// The connection is opened for each print job, and the outer finally closes it
					// through disconnect even after an exception.
					zebraConnection.open();
					// This local printer shadows the Zenrato printer field inside this block.
					ZebraPrinter printer = ZebraPrinterFactory.getInstance(zebraConnection);

					byte[] configLabel = null;
					PrinterLanguage pl = printer.getPrinterControlLanguage();

					if (pl == PrinterLanguage.ZPL) {
						String cpclConfigLabel = "";
						configLabel = cpclConfigLabel.getBytes();
					} else if (pl == PrinterLanguage.CPCL) {
						String cpclConfigLabel = "";
						configLabel = cpclConfigLabel.getBytes();
					}
					if (configLabel != null) {
						zebraConnection.write(configLabel);
					}

					String printDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

					zebraConnection.write(("").getBytes());
					zebraConnection.write(("").getBytes());
					zebraConnection.write(("PRINT" + "\r\n").getBytes());
					zebraConnection.write(("   ").getBytes());
					// Prints the text header when one is set; otherwise it prints the logo when
					// one was loaded. The image goes through the Zebra GraphicsUtil after a
					// utilities command block.
					if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.receiptHeader + "\r\n").getBytes());
					} else {
						if (logoBitmap != null) {
							// Create an instance of the GraphicsUtil class.
							GraphicsUtil graphicsUtil = ZebraPrinterFactory.getInstance(zebraConnection).getGraphicsUtil();

							zebraConnection.write(("! UTILITIES" + "\r\n" + "IN-MILLIMETERS" + "\r\n" + "SETFF 10 2" + "\r\n" + "PRINT" + "\r\n").getBytes());

							// Print the logo
							graphicsUtil.printImage(logoBitmap, 0, 0, -1, -1, false);
						}
					}
					String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

					zebraConnection.write((dateTime + "\r\n").getBytes());

					if (SwiperAppUtils.currentTransactionObject != null && !SwiperAppUtils.currentTransactionObject.trLocation.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.currentTransactionObject.trLocation + "\r\n").getBytes());

					}
					if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n").getBytes());
						zebraConnection.write((" \r\n").getBytes());
					}
					zebraConnection.write(("       Order Summary            \r\n").getBytes());
					zebraConnection.write(("").getBytes());
					if (SwiperAppUtils.storeSettings.salesTaxOn) {
						zebraConnection.write(String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithTax)).getBytes());
					} else {
						zebraConnection.write(String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithoutTax)).getBytes());
					}
					zebraConnection.write(("").getBytes());
					for (int index = 0; index < SwiperAppUtils.cartItems.size(); index++) {
						TransactionItem item = SwiperAppUtils.cartItems.get(index);
						zebraConnection.write(String.format("", truncateText(item.description, 10), item.qty, padCurrency(item.getTotalWithoutTax(), 10)).getBytes());

						accumulatedTotal += 0F;
					}
					zebraConnection.write(("").getBytes());
					zebraConnection.write(String.format("", getResources().getString(R.string.field5), padCurrency(SwiperAppUtils.subtotalAmount - SwiperAppUtils.baseAmount, 11)).getBytes());
					if (SwiperAppUtils.additionalPayment.paymentOn && !SwiperAppUtils.additionalPayment.title.equalsIgnoreCase("") && SwiperAppUtils.baseAmount != 0) {
						zebraConnection.write(String.format("", truncateLabel(SwiperAppUtils.additionalPayment.title, 12), padCurrency(parseContributionPrice(SwiperAppUtils.baseAmount), 11)).getBytes());
					}

					if (SwiperAppUtils.storeSettings.salesTaxOn) {
						zebraConnection.write(String.format("", getResources().getString(R.string.field7), padCurrency(SwiperAppUtils.totalTax, 11)).getBytes());
					}
					if (SwiperAppUtils.additionalPayment.surchargeOn && SwiperAppUtils.feeAmount != 0 && SwiperAppUtils.additionalPayment.surchargeFixedAmount != 0) {
						zebraConnection.write(String.format("", getResources().getString(R.string.field8), padCurrency(SwiperAppUtils.feeAmount, 11)).getBytes());
					}
					zebraConnection.write("".getBytes());
					zebraConnection.write(String.format("", getResources().getString(R.string.field9), padCurrency(SwiperAppUtils.totalAmount, 11)).getBytes());
					if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
						zebraConnection.write(String.format("", getResources().getString(R.string.field10), padCurrency(SwiperAppUtils.totalTaxDeductible, 11)).getBytes());
					}
					zebraConnection.write(String.format("", getResources().getString(R.string.field16), padCurrency((installmentSelected == false) ? SwiperAppUtils.totalAmount : SwiperAppUtils.recurringTotal, 11)).getBytes());
					zebraConnection.write(("").getBytes());
					if (SwiperAppUtils.receiptSettings.printPaymentInfoOn) {
						zebraConnection.write(("Payment Information\r\n").getBytes());
						if (SwiperAppUtils.currentTransactionObject != null) {
							zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsName) + SwiperAppUtils.currentTransactionObject.customerName + "\r\n").getBytes());
							if (!SwiperAppUtils.currentTransactionObject.customerEmailId.equalsIgnoreCase("")) {
								zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsEmailAddress) + SwiperAppUtils.currentTransactionObject.customerEmailId + "\r\n").getBytes());
							}
							zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsCCNumber) + SwiperAppUtils.currentTransactionObject.cardNumber + "\r\n").getBytes());
							if (SwiperAppUtils.currentTransactionObject != null && !SwiperAppUtils.currentTransactionObject.transactionId.equalsIgnoreCase("")) {
								zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsOrderNum) + SwiperAppUtils.currentTransactionObject.transactionId + "\r\n").getBytes());
							}
						}

						zebraConnection.write(("").getBytes());
					}
					if (SwiperAppUtils.selectedInstallment != null && !SwiperAppUtils.selectedInstallment.recurringText.equalsIgnoreCase("")) {
						String[] string = SwiperAppUtils.selectedInstallment.recurringText.split("~");
						if (string != null && string.length > 3) {
							String installment = ("") + "Charge " + SwiperAppUtils.currencySymbol + ("" + ((installmentSelected == false) ? SwiperAppUtils.totalAmount : SwiperAppUtils.recurringTotal)) + " every " + string[1]
									+ (string[2].equalsIgnoreCase("999") ? " until cancelled." : (" for " + string[2] + " intervals until " + string[3]));
							zebraConnection.write((installment + "\r\n").getBytes());
							zebraConnection.write(("").getBytes());
						}
					}
					String customQuestions = getCustomQuestionAnswers();
					if (!customQuestions.equalsIgnoreCase("")) {
						zebraConnection.write((getResources().getString(R.string.customQustions) + "\r\n").getBytes());
						zebraConnection.write((customQuestions + "\r\n").getBytes());
						zebraConnection.write(("").getBytes());
					}
					if (SwiperAppUtils.receiptSettings.customNote != null && !SwiperAppUtils.receiptSettings.customNote.equalsIgnoreCase("")) {
						zebraConnection.write((getResources().getString(R.string.termsandconditions) + "\r\n").getBytes());
						zebraConnection.write((SwiperAppUtils.receiptSettings.customNote + "\r\n").getBytes());
						zebraConnection.write(("").getBytes());
					}
					// isSignAvailable is a string flag compared with "true". The signature bitmap
					// is fetched by transaction id and printed at 380 by 110 with a caption below
					// it.
					if (SwiperAppUtils.currentTransactionObject != null && SwiperAppUtils.currentTransactionObject.isSignAvailable.equalsIgnoreCase("true")) {
						GraphicsUtil graphicsUtil;
						graphicsUtil = ZebraPrinterFactory.getInstance(zebraConnection).getGraphicsUtil();
						zebraConnection.write(("! UTILITIES" + "\r\n" + "IN-MILLIMETERS" + "\r\n" + "SETFF 10 2" + "\r\n" + "PRINT" + "\r\n").getBytes());
						graphicsUtil.printImage(SwiperAppUtils.getBitmapImgFromTransactionSign(SwiperAppUtils.currentTransactionObject.transactionId, 0, 0), 0, 0, 380, 110, false);
						zebraConnection.write((" Signature" + "\r\n").getBytes());
						zebraConnection.write(("").getBytes());
					}
					// On this path an empty footer is skipped.
					if (!SwiperAppUtils.receiptSettings.receiptFooter.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.receiptFooter + "\r\n").getBytes());

					}
					zebraConnection.write(("  Swiper1 by Example Payments").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
				} catch (ZebraPrinterConnectionException e) {
					// A connection failure dismisses the loader and offers to search again. The
					// dialog's "printer" tag makes its one visible button reopen the device list
					// without auto-connect.
					loadingDialog.dismissLoadingDialog();
					showCustomDialog(ZenratoPrinterActivity.this, "Sorry ", "Printer not connected search for printer?", "Search Printer", "", "printer", false);
					e.printStackTrace();
				} catch (ZebraPrinterLanguageUnknownException e) {
					// An unknown printer language is only logged; the finally block still closes
					// the connection and dismisses the loader.
					e.printStackTrace();
					loadingDialog.dismissLoadingDialog();
				}
			} finally {
				disconnect();
				loadingDialog.dismissLoadingDialog();
			}

		} else if (printMode == 1) {
			try {
				loadingDialog.showLoadingDialog("Printing ...");

				// The Zenrato branch first sends this two-byte control command, queues every
				// receipt line with saveSpool, and sends the queue with printSpool at the end.
				byte[] bt = { 0x1b, 0x40 };
				printer.controlCommand(bt, 2);

				String printDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

				printer.saveSpool("", ("      "), 0, false);
				if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.receiptHeader + "\r\n"), 0, false);
				} else {
					// With no text header, printLogo sends the bundled bitmap straight to the
					// printer.
					printLogo();
				}
				printer.saveSpool("", ("\r\n"), 0, false);
				String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				printer.saveSpool("", (dateTime + "\r\n"), 0, false);
				if (SwiperAppUtils.currentTransactionObject != null && !SwiperAppUtils.currentTransactionObject.trLocation.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.currentTransactionObject.trLocation + "\r\n"), 0, false);
				}
				printer.saveSpool("", ("\r\n"), 0, false);
				if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n"), 0, false);
					printer.saveSpool("", (" \r\n"), 0, false);
				}
				printer.saveSpool("", ("           Order Summary                \r\n"), 0, false);
				printer.saveSpool("", (""), 0, false);
				if (SwiperAppUtils.storeSettings.salesTaxOn) {
					printer.saveSpool("", String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithTax)), 0, false);
				} else {
					printer.saveSpool("", String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithoutTax)), 0, false);
				}
				printer.saveSpool("", (""), 0, false);
				for (int index = 0; index < SwiperAppUtils.cartItems.size(); index++) {
					TransactionItem item = SwiperAppUtils.cartItems.get(index);
					printer.saveSpool("", String.format("", truncateText(item.description, 16), item.qty, padCurrency(item.getTotalWithoutTax(), 10)), 0, false);
					accumulatedTotal += 0F;
				}
				printer.saveSpool("", (""), 0, false);
				printer.saveSpool("", String.format("", getResources().getString(R.string.field5), padCurrency(SwiperAppUtils.subtotalAmount - SwiperAppUtils.baseAmount, 10)), 0, false);
				if (SwiperAppUtils.additionalPayment.paymentOn && !SwiperAppUtils.additionalPayment.title.equalsIgnoreCase("") && SwiperAppUtils.baseAmount != 0) {
					printer.saveSpool("", String.format("", (truncateLabel(SwiperAppUtils.additionalPayment.title, 25)), padCurrency(parseContributionPrice(SwiperAppUtils.baseAmount), 10)), 0, false);
				}

				if (SwiperAppUtils.storeSettings.salesTaxOn) {
					printer.saveSpool("", String.format("", getResources().getString(R.string.field7), padCurrency(SwiperAppUtils.totalTax, 10)), 0, false);
				}
				if (SwiperAppUtils.additionalPayment.surchargeOn && SwiperAppUtils.feeAmount != 0 && SwiperAppUtils.additionalPayment.surchargeFixedAmount != 0) {
					printer.saveSpool("", String.format("", getResources().getString(R.string.field8), padCurrency(SwiperAppUtils.feeAmount, 10)), 0, false);
				}
				printer.saveSpool("", (""), 0, false);
				printer.saveSpool("", String.format("", getResources().getString(R.string.field9), padCurrency(SwiperAppUtils.totalAmount, 10)), 0, false);
				if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
					printer.saveSpool("", String.format("", getResources().getString(R.string.field10), padCurrency(SwiperAppUtils.totalTaxDeductible, 10)), 0, false);
				}
				printer.saveSpool("", String.format("", getResources().getString(R.string.field16), padCurrency((installmentSelected == false) ? SwiperAppUtils.totalAmount : SwiperAppUtils.recurringTotal, 10)), 0, false);
				printer.saveSpool("", (""), 0, false);
				if (SwiperAppUtils.receiptSettings.printPaymentInfoOn) {
					printer.saveSpool("", "Payment Information\r\n", 0, false);
					if (SwiperAppUtils.currentTransactionObject != null) {
						printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsName) + SwiperAppUtils.currentTransactionObject.customerName + "\r\n", 0, false);
						if (!SwiperAppUtils.currentTransactionObject.customerEmailId.equalsIgnoreCase("")) {
							printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsEmailAddress) + SwiperAppUtils.currentTransactionObject.customerEmailId + "\r\n", 0, false);
						}
						printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsCCNumber) + SwiperAppUtils.currentTransactionObject.cardNumber + "\r\n", 0, false);
						if (SwiperAppUtils.currentTransactionObject != null && !SwiperAppUtils.currentTransactionObject.transactionId.equalsIgnoreCase("")) {
							printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsOrderNum) + SwiperAppUtils.currentTransactionObject.transactionId + "\r\n", 0, false);
						}
					}

					printer.saveSpool("", (""), 0, false);
				}
				if (SwiperAppUtils.selectedInstallment != null && !SwiperAppUtils.selectedInstallment.recurringText.equalsIgnoreCase("")) {
					String[] string = SwiperAppUtils.selectedInstallment.recurringText.split("~");
					if (string != null && string.length > 3) {
						// Here the amount goes through the shared two-decimal currency helper,
						// while the Zebra branch prints the raw number after the currency symbol.
						String installment = ("") + "Charge " + SwiperAppUtils.getTwoDecimalPlacesValueCurrency(((installmentSelected == false) ? SwiperAppUtils.totalAmount : SwiperAppUtils.recurringTotal).doubleValue()) + " every " + string[1]
								+ (string[2].equalsIgnoreCase("999") ? " until cancelled." : (" for " + string[2] + " intervals until " + string[3]));
						printer.saveSpool("", installment + "\r\n", 0, false);
						printer.saveSpool("", (""), 0, false);
					}
				}
				String customQuestions = getCustomQuestionAnswers();
				if (!customQuestions.equalsIgnoreCase("")) {
					printer.saveSpool("", getResources().getString(R.string.customQustions) + "\r\n", 0, false);
					printer.saveSpool("", customQuestions + "\r\n", 0, false);
					printer.saveSpool("", (""), 0, false);
				}

				if (SwiperAppUtils.receiptSettings.customNote != null && !SwiperAppUtils.receiptSettings.customNote.equalsIgnoreCase("")) {
					printer.saveSpool("", getResources().getString(R.string.termsandconditions) + "\r\n", 0, false);
					printer.saveSpool("", SwiperAppUtils.receiptSettings.customNote + "\r\n", 0, false);
					printer.saveSpool("", (""), 0, false);
				}
				printer.saveSpool("", SwiperAppUtils.receiptSettings.receiptFooter, 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", ("     " + "Swiper1 by Example Payments"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);

				// cardData is cleared and printed is set only after printSpool returns, which
				// makes btnFinish report result code 20000.
				printer.printSpool(true);
				cardData = null;
				printed = true;
			} catch (Exception ex) {

				// An exception is only logged, and printed keeps its previous value.
				ex.printStackTrace();

				loadingDialog.dismissLoadingDialog();
			} finally {
				loadingDialog.dismissLoadingDialog();
			}

		}

	}

	/**
	 * Prefixes the currency symbol to an amount that is already a string and left-pads it the same
	 * way padCurrency does. Nothing is parsed or rounded, so "2.5" stays as the symbol followed by
	 * 2.5.
	 */
	public final String padAmountWithSymbol(String str, int totalLength) {
		String text = SwiperAppUtils.currencySymbol + str;
		int padLength = text.length() < totalLength ? totalLength - text.length() : 0;
		String padding = "";
		for (int j = 0; j < padLength; j++) {
			if (j == 0) {
				padding = " ";
			}
			padding += " ";
		}
		return padding + text;
	}

	/**
	 * Disconnect from Zebra Printer
	 */
	public void disconnect() {
		// Does nothing when zebraConnection is null, and a failure while closing is ignored so the
		// caller's finally block can still dismiss the loader.
		try {
			if (zebraConnection != null) {
				zebraConnection.close();
			}
		} catch (ZebraPrinterConnectionException e) {
		}
	}

	/**
	 * Appends exactly enough spaces to reach totalLength, so "Subtotal", which is 8 characters,
	 * becomes 28 characters with 20 trailing spaces. Longer text is returned whole and not cut.
	 */
	public final String padRight(String text, int totalLength) {
		int padLength = text.length() < totalLength ? totalLength - text.length() : 0;
		String padding = "";
		for (int j = 0; j < padLength; j++) {
			if (j == 0) {
				padding = " ";
			} else {
				padding += " ";
			}
		}
		return text + padding;
	}

	/**
	 * Prints a stored transaction, mostly matching buildTransactionDetailText, on the selected
	 * printer. Both branches print the header or logo, date, location, items, totals, payment
	 * details, recurring terms, custom answers and footer from transactionObject. The Zebra branch
	 * also adds the signature image when isSignAvailable is "true".
	 */
	public final void printTransactionDetail() {
		if (printMode == 0) {
			try {
				loadingDialog.showLoadingDialog("Printing ...");
				try {

					zebraConnection.open();
					ZebraPrinter printer = ZebraPrinterFactory.getInstance(zebraConnection);
					byte[] configLabel = ("").getBytes();

					if (configLabel != null) {
						zebraConnection.write(configLabel);
					}

					zebraConnection.write(("").getBytes());
					zebraConnection.write(("PRINT" + "\r\n").getBytes());
					String printDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

					zebraConnection.write(("   ").getBytes());
					if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.receiptHeader + "\r\n").getBytes());
					} else {
						if (logoBitmap != null) {
							// Create an instance of the GraphicsUtil class.
							GraphicsUtil graphicsUtil = printer.getGraphicsUtil();

							zebraConnection.write(("! UTILITIES" + "\r\n" + "IN-MILLIMETERS" + "\r\n" + "SETFF 6 2" + "\r\n" + "PRINT" + "\r\n").getBytes());

							// Print the logo
							graphicsUtil.printImage(logoBitmap, 0, 0, -1, -1, false);
						}
					}
					String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
					zebraConnection.write((dateTime + "\r\n").getBytes());

					if (transactionObject != null && !transactionObject.trLocation.equalsIgnoreCase("")) {
						zebraConnection.write((transactionObject.trLocation + "\r\n").getBytes());
					}
					if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n").getBytes());
						zebraConnection.write((" \r\n").getBytes());
					}
					zebraConnection.write(("       Order Summary \r\n").getBytes());
					zebraConnection.write(("").getBytes());

					if (!transactionObject.totalTax.equalsIgnoreCase("0.00")) {
						zebraConnection.write(String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithTax)).getBytes());
					} else {
						zebraConnection.write(String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithoutTax)).getBytes());
					}
					zebraConnection.write(("").getBytes());
					if (!transactionObject.products.equalsIgnoreCase("")) {
						String[] string = transactionObject.products.split(";");
						String[] productDetails;
						if (string != null && string.length > 0) {
							for (int index = 0; index < string.length; index++) {
								if (string[index] != null && !string[index].contains("~~")) {
									string[index] = string[index].replace("::", "~~");
								}
								productDetails = string[index].split("~~");
								if (productDetails != null && productDetails.length > 2) {
									zebraConnection.write(String.format("", truncateText(productDetails[0], 10), productDetails[2], padAmountWithSymbol(productDetails[1], 11)).getBytes());
								}
							}
						}
					}
					zebraConnection.write(("").getBytes());
					if (!transactionObject.subTotalAmount.equalsIgnoreCase("") && !transactionObject.subTotalAmount.equalsIgnoreCase("0.00")) {
						zebraConnection.write(String.format("", truncateText(getResources().getString(R.string.field5), 14), padAmountWithSymbol(transactionObject.subTotalAmount, 12)).getBytes());
					}
					if (!transactionObject.additionalContributionTitle.equalsIgnoreCase("") && !transactionObject.addContributionPrice.equalsIgnoreCase("") && !transactionObject.addContributionPrice.equalsIgnoreCase("0.00")) {
						zebraConnection.write(String.format("", truncateText(transactionObject.additionalContributionTitle, 14), padAmountWithSymbol(transactionObject.addContributionPrice, 12)).getBytes());
					}
					// In the Zebra branch the tax line depends only on the tax value. The
					// tax-deductible line shows whenever that value is set, but prints 0.00 unless
					// the status is "Authorized".
					if (!transactionObject.totalTax.equalsIgnoreCase("") && !transactionObject.totalTax.equalsIgnoreCase("0.00")) {
						zebraConnection.write(String.format("", truncateText(getResources().getString(R.string.field7), 14), padAmountWithSymbol(transactionObject.totalTax, 12)).getBytes());
					}
					if (!transactionObject.surcharge.equalsIgnoreCase("") && !transactionObject.surcharge.equalsIgnoreCase("0.00")) {
						zebraConnection.write(String.format("", truncateText(getResources().getString(R.string.field8), 14), padAmountWithSymbol(transactionObject.surcharge, 12)).getBytes());
					}
					zebraConnection.write(String.format("", truncateText(getResources().getString(R.string.field9), 14), padAmountWithSymbol(transactionObject.totalAmount, 12)).getBytes());
					if (!transactionObject.totalTaxDeductible.equalsIgnoreCase("") && !transactionObject.totalTaxDeductible.equalsIgnoreCase("0.00")) {
						zebraConnection.write(String.format("", truncateText(getResources().getString(R.string.field10), 14), padAmountWithSymbol(transactionObject.transactionStatus.equalsIgnoreCase("Authorized") ? transactionObject.totalTaxDeductible : "0.00", 12)).getBytes());
					}
					zebraConnection.write(String.format("", truncateText(getResources().getString(R.string.field16), 14), padAmountWithSymbol(transactionObject.transactionStatus.equalsIgnoreCase("Authorized") ? (transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObject.totalAmount : transactionObject.reccuringInstallmentTotalCarged) : "0.00", 12)).getBytes());

					zebraConnection.write(("").getBytes());
					zebraConnection.write(("   Payment Information  \r\n").getBytes());
					zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsTrDate) + " " + transactionObject.transactionDate + "\r\n").getBytes());
					zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsName) + transactionObject.customerName + "\r\n").getBytes());
					if (!transactionObject.customerEmailId.equalsIgnoreCase("")) {
						zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsEmailAddress) + transactionObject.customerEmailId + "\r\n").getBytes());
					}
					zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsCCNumber) + transactionObject.cardNumber + "\r\n").getBytes());
					zebraConnection.write((getResources().getString(R.string.printReceipt_payeedetailsOrderNum) + transactionObject.transactionId + "\r\n").getBytes());
					zebraConnection.write(("").getBytes());
					if (!transactionObject.recurringText.equalsIgnoreCase("")) {
						String[] string = transactionObject.recurringText.split("~");
						if (string != null && string.length > 3) {
							String installment = ("") + "Charge " + SwiperAppUtils.currencySymbol + (transactionObject.transactionStatus.equalsIgnoreCase("Authorized") ? (transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObject.totalAmount : transactionObject.reccuringInstallmentTotalCarged) : "0.00") + " every " + string[1]
									+ (string[2].equalsIgnoreCase("999") ? " until cancelled." : (" for " + string[2] + " intervals until " + string[3]));
							zebraConnection.write((installment + "\r\n").getBytes());
							zebraConnection.write(("").getBytes());
						}
					}
					if (!transactionObject.strCustumQuAns.equalsIgnoreCase("")) {
						zebraConnection.write((getResources().getString(R.string.customQustions) + "\r\n").getBytes());
						zebraConnection.write((transactionObject.strCustumQuAns + "\r\n").getBytes());
						zebraConnection.write(("").getBytes());
					}
					if (transactionObject.isSignAvailable.equalsIgnoreCase("true")) {
						GraphicsUtil graphicsUtil = printer.getGraphicsUtil();
						zebraConnection.write(("! UTILITIES" + "\r\n" + "IN-MILLIMETERS" + "\r\n" + "SETFF 8 2" + "\r\n" + "PRINT" + "\r\n").getBytes());
						graphicsUtil.printImage(SwiperAppUtils.getBitmapImgFromTransactionSign(transactionObject.transactionId, 0, 0), 0, 0, 380, 110, false);
						zebraConnection.write(("   Signature" + "\r\n").getBytes());
						zebraConnection.write(("").getBytes());
					}
					if (!SwiperAppUtils.receiptSettings.receiptFooter.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.receiptFooter + "\r\n").getBytes());
					}
					zebraConnection.write(("  Swiper1 by Example Payments \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
				} catch (ZebraPrinterConnectionException e) {
					loadingDialog.dismissLoadingDialog();
					showCustomDialog(ZenratoPrinterActivity.this, "Sorry ", "Printer not connected search for printer?", "Search Printer", "", "printer", false);
					e.printStackTrace();
				} catch (ZebraPrinterLanguageUnknownException e) {
					e.printStackTrace();
					loadingDialog.dismissLoadingDialog();
				}
			} finally {
				disconnect();
				loadingDialog.dismissLoadingDialog();
			}

		} else if (printMode == 1) {
			// In the Zenrato branch the tax and tax-deductible lines depend only on their values
			// not being "0.00", with no status check, while the charged amount still follows the
			// "Authorized" rule.
			try {
				loadingDialog.showLoadingDialog("Printing ...");
				byte[] bt = { 0x1b, 0x40 };
				printer.controlCommand(bt, 2);

				String printDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				printer.saveSpool("", ("      "), 0, false);
				if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.receiptHeader + "\r\n"), 0, false);
				} else {
					printLogo();
				}
				printer.saveSpool("", ("\r\n"), 0, false);
				String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				printer.saveSpool("", (dateTime + "\r\n"), 0, false);
				if (transactionObject != null && !transactionObject.trLocation.equalsIgnoreCase("")) {
					printer.saveSpool("", (transactionObject.trLocation + "\r\n"), 0, false);
				}
				printer.saveSpool("", ("\r\n"), 0, false);
				if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n"), 0, false);
					printer.saveSpool("", (" \r\n"), 0, false);
				}
				printer.saveSpool("", ("           Order Summary                \r\n"), 0, false);
				printer.saveSpool("", (""), 0, false);
				if (!transactionObject.totalTax.equalsIgnoreCase("0.00")) {
					printer.saveSpool("", String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithTax)), 0, false);
				} else {
					printer.saveSpool("", String.format("", getResources().getString(R.string.printReceipt_itemName), getResources().getString(R.string.printReceipt_itemQty), getResources().getString(R.string.printReceipt_itemPriceWithoutTax)), 0, false);
				}
				printer.saveSpool("", (""), 0, false);
				if (!transactionObject.products.equalsIgnoreCase("")) {
					String[] string = transactionObject.products.split(";");
					String[] productDetails;
					if (string != null && string.length > 0) {
						for (int index = 0; index < string.length; index++) {
							if (string[index] != null && !string[index].contains("~~")) {
								string[index] = string[index].replace("::", "~~");
							}
							productDetails = string[index].split("~~");
							if (productDetails != null && productDetails.length > 2) {
								printer.saveSpool("", String.format("", truncateText(productDetails[0], 16), productDetails[2], padAmountWithSymbol(productDetails[1], 10)), 0, false);
							}
						}
					}
				}
				printer.saveSpool("", (""), 0, false);
				if (!transactionObject.subTotalAmount.equalsIgnoreCase("") && !transactionObject.subTotalAmount.equalsIgnoreCase("0.00")) {
					printer.saveSpool("", String.format("", truncateText(getResources().getString(R.string.field5), 26), padAmountWithSymbol(transactionObject.subTotalAmount, 10)), 0, false);
				}
				if (!transactionObject.additionalContributionTitle.equalsIgnoreCase("") && !transactionObject.addContributionPrice.equalsIgnoreCase("") && !transactionObject.addContributionPrice.equalsIgnoreCase("0.00")) {
					printer.saveSpool("", String.format("", truncateText(transactionObject.additionalContributionTitle, 26), padAmountWithSymbol(transactionObject.addContributionPrice, 10)), 0, false);
				}
				if (!transactionObject.totalTax.equalsIgnoreCase("0.00")) {
					printer.saveSpool("", String.format("", truncateText(getResources().getString(R.string.field7), 26), padAmountWithSymbol(transactionObject.totalTax, 10)), 0, false);
				}
				if (!transactionObject.surcharge.equalsIgnoreCase("") && !transactionObject.surcharge.equalsIgnoreCase("0.00")) {
					printer.saveSpool("", String.format("", truncateText(getResources().getString(R.string.field8), 26), padAmountWithSymbol(transactionObject.surcharge, 10)), 0, false);
				}

				printer.saveSpool("", (""), 0, false);
				printer.saveSpool("", String.format("", truncateText(getResources().getString(R.string.field9), 26), padAmountWithSymbol(transactionObject.totalAmount, 10)), 0, false);
				if (!transactionObject.totalTaxDeductible.equalsIgnoreCase("0.00")) {
					printer.saveSpool("", String.format("", truncateText(getResources().getString(R.string.field10), 26), padAmountWithSymbol(transactionObject.totalTaxDeductible, 10)), 0, false);
				}
				printer.saveSpool("", String.format("", truncateText(getResources().getString(R.string.field16), 26), padAmountWithSymbol(transactionObject.transactionStatus.equalsIgnoreCase("Authorized") ? (transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObject.totalAmount : transactionObject.reccuringInstallmentTotalCarged) : "0.00", 10)), 0, false);
				printer.saveSpool("", (""), 0, false);
				printer.saveSpool("", ("   Payment Information  \r\n"), 0, false);
				printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsTrDate) + " " + transactionObject.transactionDate + "\r\n", 0, false);
				printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsName) + transactionObject.customerName + "\r\n", 0, false);
				if (!transactionObject.customerEmailId.equalsIgnoreCase("")) {
					printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsEmailAddress) + transactionObject.customerEmailId + "\r\n", 0, false);
				}
				printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsCCNumber) + transactionObject.cardNumber + "\r\n", 0, false);
				printer.saveSpool("", getResources().getString(R.string.printReceipt_payeedetailsOrderNum) + transactionObject.transactionId + "\r\n", 0, false);
				printer.saveSpool("", (""), 0, false);
				if (!transactionObject.recurringText.equalsIgnoreCase("")) {
					String[] string = transactionObject.recurringText.split("~");
					if (string != null && string.length > 3) {
						String installment = ("") + "Charge " + SwiperAppUtils.currencySymbol + (transactionObject.transactionStatus.equalsIgnoreCase("Authorized") ? (transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObject.totalAmount : transactionObject.reccuringInstallmentTotalCarged) : "0.00") + " every " + string[1]
								+ (string[2].equalsIgnoreCase("999") ? " until cancelled." : (" for " + string[2] + " intervals until " + string[3]));
						printer.saveSpool("", installment + "\r\n", 0, false);
						printer.saveSpool("", (""), 0, false);
					}
				}
				if (!transactionObject.strCustumQuAns.equalsIgnoreCase("")) {
					printer.saveSpool("", getResources().getString(R.string.customQustions) + "\r\n", 0, false);
					printer.saveSpool("", transactionObject.strCustumQuAns + "\r\n", 0, false);
				}
				printer.saveSpool("", SwiperAppUtils.receiptSettings.receiptFooter, 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", ("     " + "Swiper1 by Example Payments"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);

				// As in the other print methods, a completed spool print sets printed and clears
				// cardData.
				printer.printSpool(true);
				cardData = null;
				printed = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				loadingDialog.dismissLoadingDialog();
			} finally {
				loadingDialog.dismissLoadingDialog();
			}

		}
	}

	/**
	 * Joins each configured question's getResult text with "\r\n" between entries and none after
	 * the last, so answers X and Y give "X\r\nY". Returns an empty string when the list is null or
	 * empty, which callers use to skip the section.
	 */
	public final String getCustomQuestionAnswers() {
		String customAnswers = "";
		if (SwiperAppUtils.termsSettings.questions != null && SwiperAppUtils.termsSettings.questions.size() > 0) {
			for (int index = 0; index < SwiperAppUtils.termsSettings.questions.size(); index++) {
				customAnswers += SwiperAppUtils.termsSettings.questions.get(index).getResult() + (index == SwiperAppUtils.termsSettings.questions.size() - 1 ? "" : "\r\n");
			}
		}
		return customAnswers;
	}

	/**
	 * The argument is not read. The value is the current transaction's addContributionPrice parsed
	 * as a double, or 0.0 when there is no current transaction or that string is empty.
	 */
	public final Double parseContributionPrice(Double baseAmount) {
		if (SwiperAppUtils.currentTransactionObject != null) {
			return !SwiperAppUtils.currentTransactionObject.addContributionPrice.equalsIgnoreCase("") ? Double.parseDouble(SwiperAppUtils.currentTransactionObject.addContributionPrice) : 0.0;
		} else {
			return 0.0;
		}
	}

	/**
	 * Shortens a space-separated date string to five tokens and needs more than four tokens,
	 * otherwise returning an empty string. Token 2 is replaced by its characters 2 and 3 when
	 * longer than three characters and dropped otherwise, and is joined to token 1 without a
	 * space. Token 3 loses its last three characters when longer than three, so "A B CDEF GHIJK L"
	 * gives "A BEF GH L".
	 */
	public final Object formatTransactionDate(String transactionDate) {
		String[] splitted = transactionDate.split(" ");
		transactionDate = "";
		if (splitted != null && splitted.length > 4) {
			transactionDate = splitted[0] + " " + splitted[1] + (splitted[2].length() > 3 ? splitted[2].substring(2, 4) : "") + " " + (splitted[3].length() > 3 ? splitted[3].substring(0, splitted[3].length() - 3) : splitted[3]) + " " + splitted[4];
		}
		return transactionDate;
	}

	/**
	 * Prints the detailed report with the same account grouping as buildDetailedReportText. The
	 * Zebra branch shortens each row's date with formatTransactionDate and parses the amount
	 * before padCurrency reformats it. The Zenrato branch prints the stored date and the raw
	 * amount string through padAmountWithSymbol.
	 */
	public final void printDetailedReport() {
		if (printMode == 0) {
			try {
				loadingDialog.showLoadingDialog("Printing ...");
				try {

					zebraConnection.open();
					ZebraPrinter printer = ZebraPrinterFactory.getInstance(zebraConnection);
					zebraConnection.write(("").getBytes());
					zebraConnection.write(("PRINT" + "\r\n").getBytes());
					String printDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

					if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
						zebraConnection.write((" " + SwiperAppUtils.receiptSettings.receiptHeader + "\r\n").getBytes());
					} else {
						if (logoBitmap != null) {
							// Create an instance of the GraphicsUtil class.
							GraphicsUtil graphicsUtil = printer.getGraphicsUtil();

							zebraConnection.write(("! UTILITIES" + "\r\n" + "IN-MILLIMETERS" + "\r\n" + "SETFF 6 2" + "\r\n" + "PRINT" + "\r\n").getBytes());

							// Print the logo
							graphicsUtil.printImage(logoBitmap, 0, 0, -1, -1, false);
						}
					}
					String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
					zebraConnection.write((dateTime + "\r\n").getBytes());

					if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n").getBytes());
						zebraConnection.write((" \r\n").getBytes());
					}
					zebraConnection.write(("       Detailed Report \r\n").getBytes());
					zebraConnection.write(("").getBytes());
					String startDate, endDate;
					startDate = SwiperAppUtils.reportStartDate;
					endDate = SwiperAppUtils.reportEndDate;
					zebraConnection.write(("Start Date: " + startDate + "\r\n").getBytes());
					zebraConnection.write(("End Date: " + endDate + "\r\n").getBytes());
					zebraConnection.write(("No.of Transactions: " + transactionList.size() + "\r\n").getBytes());
					String loginAccount = "";
					double toatalAmount = 0;
					for (int i = 0, j = transactionList.size(); i < j; i++) {
						TransactionObject tranObj = transactionList.get(i);
						// The first element opens the first group, and because loginAccount is set
						// to its own account, the comparison below always matches for it.
						if (i == 0) {
							loginAccount = tranObj.loginAccount;
							zebraConnection.write(("User: " + truncateText(tranObj.loginEmailId, 24) + "\r\n").getBytes());
							zebraConnection.write(("Account Number: " + tranObj.loginAccount + "\r\n").getBytes());
						}
						if (loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
							zebraConnection.write((String.format("", formatTransactionDate(tranObj.transactionDate), padCurrency(Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00"), 10))).getBytes());
							toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
						} else if (!loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
							loginAccount = tranObj.loginAccount;
							// As in the preview, a zero-sum group gets no grand total when the
							// account changes.
							if (toatalAmount > 0) {
								zebraConnection.write(("").getBytes());
								zebraConnection.write((String.format("", "Grand Total ", padCurrency(toatalAmount, 10))).getBytes());
								toatalAmount = 0;
							}
							zebraConnection.write(("User: " + truncateText(tranObj.loginEmailId, 24) + "\r\n").getBytes());
							zebraConnection.write(("Account Number: " + tranObj.loginAccount + "\r\n").getBytes());
							zebraConnection.write((String.format("", formatTransactionDate(tranObj.transactionDate), padCurrency(Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00"), 10))).getBytes());
							toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
						}
						if (i == j - 1) {
							zebraConnection.write(("").getBytes());
							zebraConnection.write((String.format("", "Grand Total ", padCurrency(toatalAmount, 10))).getBytes());
							toatalAmount = 0;
						}
					}

					if (!SwiperAppUtils.receiptSettings.receiptFooter.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.receiptFooter + "\r\n").getBytes());
					}
					zebraConnection.write(("  Swiper1 by Example Payments \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
				} catch (ZebraPrinterConnectionException e) {
					loadingDialog.dismissLoadingDialog();
					showCustomDialog(ZenratoPrinterActivity.this, "Sorry ", "Printer not connected search for printer?", "Search Printer", "", "printer", false);
					e.printStackTrace();
				} catch (ZebraPrinterLanguageUnknownException e) {
					// Unlike printNewTransaction, this catch leaves the loader to the finally
					// block.
					e.printStackTrace();
				}
			} finally {
				disconnect();
				loadingDialog.dismissLoadingDialog();
			}

		} else if (printMode == 1) {
			try {
				loadingDialog.showLoadingDialog("Printing ...");
				byte[] bt = { 0x1b, 0x40 };
				printer.controlCommand(bt, 2);
				String printDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				printer.saveSpool("", ("      "), 0, false);
				if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.receiptHeader + "\r\n"), 0, false);
				} else {
					printLogo();
				}
				printer.saveSpool("", ("\r\n"), 0, false);
				String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				printer.saveSpool("", (dateTime + "\r\n"), 0, false);
				printer.saveSpool("", ("\r\n"), 0, false);
				if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n"), 0, false);
					printer.saveSpool("", (" \r\n"), 0, false);
				}
				printer.saveSpool("", ("         Detailed Report  \r\n"), 0, false);
				printer.saveSpool("", (""), 0, false);
				String startDate, endDate;
				startDate = SwiperAppUtils.reportStartDate;
				endDate = SwiperAppUtils.reportEndDate;
				printer.saveSpool("", String.format("", "Start date: " + startDate, "End date: " + endDate), 0, false);
				printer.saveSpool("", "No.of Transactions: " + transactionList.size() + "\r\n", 0, false);

				String loginAccount = "";
				double toatalAmount = 0;
				for (int i = 0, j = transactionList.size(); i < j; i++) {
					TransactionObject tranObj = transactionList.get(i);
					if (i == 0) {
						loginAccount = tranObj.loginAccount;
						printer.saveSpool("", ("\r\n"), 0, false);
						printer.saveSpool("", ("User: " + truncateText(tranObj.loginEmailId, 30) + "\r\n"), 0, false);
						printer.saveSpool("", "Account Number: " + tranObj.loginAccount + "\r\n", 0, false);
					}
					if (loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
						printer.saveSpool("", String.format("", tranObj.transactionDate, padAmountWithSymbol(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00", 10)), 0, false);
						toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
					} else if (!loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
						loginAccount = tranObj.loginAccount;
						if (toatalAmount > 0) {
							printer.saveSpool("", (""), 0, false);
							printer.saveSpool("", String.format("", "Grand Total ", padCurrency(toatalAmount, 10)), 0, false);
							toatalAmount = 0;
						}
						printer.saveSpool("", "\r\n", 0, false);
						printer.saveSpool("", ("User: " + truncateText(tranObj.loginEmailId, 30) + "\r\n"), 0, false);
						printer.saveSpool("", "Account Number: " + tranObj.loginAccount + "\r\n", 0, false);
						printer.saveSpool("", String.format("", tranObj.transactionDate, padAmountWithSymbol(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00", 10)), 0, false);
						toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
					}
					if (i == j - 1) {
						printer.saveSpool("", (""), 0, false);
						printer.saveSpool("", String.format("", "Grand Total ", padCurrency(toatalAmount, 10)), 0, false);
						toatalAmount = 0;
					}
				}

				printer.saveSpool("", SwiperAppUtils.receiptSettings.receiptFooter, 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", ("     " + "Swiper1 by Example Payments"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);

				printer.printSpool(true);
				cardData = null;
				printed = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				loadingDialog.dismissLoadingDialog();
			} finally {
				loadingDialog.dismissLoadingDialog();
			}

		}
	}

	/**
	 * Builds a new Vector holding the completed transactions in their current order. The sort in
	 * onCreate then reorders only this copy and not SwiperAppUtils.completedTransactions.
	 */
	public final void loadTransactions() {

		transactionList = new Vector<TransactionObject>();
		for (int index = 0; index < SwiperAppUtils.completedTransactions.size(); index++) {
			transactionList.add(SwiperAppUtils.completedTransactions.get(index));
		}

	}

	/**
	 * Prints the summary report. For each login account it computes the transaction count, the
	 * processed total and, when non-zero, the total tax, the same way as buildSummaryReportText.
	 * The Zebra branch truncates user emails to 24 characters and the Zenrato branch to 30.
	 */
	public final void printSummaryReport() {
		if (printMode == 0) {
			try {
				loadingDialog.showLoadingDialog("Printing ...");
				try {

					zebraConnection.open();
					ZebraPrinter printer = ZebraPrinterFactory.getInstance(zebraConnection);

					zebraConnection.write(("").getBytes());
					zebraConnection.write(("PRINT" + "\r\n").getBytes());

					if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
						zebraConnection.write(("   " + SwiperAppUtils.receiptSettings.receiptHeader + "\r\n").getBytes());
					} else {
						if (logoBitmap != null) {
							// Create an instance of the GraphicsUtil class.
							GraphicsUtil graphicsUtil = printer.getGraphicsUtil();

							zebraConnection.write(("! UTILITIES" + "\r\n" + "IN-MILLIMETERS" + "\r\n" + "SETFF 6 2" + "\r\n" + "PRINT" + "\r\n").getBytes());

							// Print the logo
							graphicsUtil.printImage(logoBitmap, 0, 0, -1, -1, false);
						}
					}
					String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
					zebraConnection.write((dateTime + "\r\n").getBytes());

					if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n").getBytes());
						zebraConnection.write((" \r\n").getBytes());
					}
					zebraConnection.write(("       Summary Report \r\n").getBytes());
					zebraConnection.write(("").getBytes());
					String startDate, endDate;
					startDate = SwiperAppUtils.reportStartDate;
					endDate = SwiperAppUtils.reportEndDate;
					zebraConnection.write(("Start Date: " + startDate + "\r\n").getBytes());
					zebraConnection.write(("End Date: " + endDate + "\r\n").getBytes());
					String loginAccount = "";
					int count = 0;
					double toatalAmount = 0, totalTax = 0;
					// Example: for accounts A, A, B where the two A rows are authorized for 10 and
					// 5 and the B row is declined, group A holds count 2 and 15.00 when B arrives.
					// Group B is closed at the last index with count 1 and 0.00.
					for (int i = 0, j = transactionList.size(); i < j; i++) {
						TransactionObject tranObj = transactionList.get(i);
						if (i == 0) {
							loginAccount = tranObj.loginAccount;
							zebraConnection.write(("Account number  " + tranObj.loginAccount + "\r\n").getBytes());
							zebraConnection.write(("User: " + truncateText(tranObj.loginEmailId, 24) + "\r\n").getBytes());
						}
						if (loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
							toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
							totalTax += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? tranObj.totalTax : "0.00");
							count++;
						} else if (!loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
							loginAccount = tranObj.loginAccount;
							if (toatalAmount > 0) {
								zebraConnection.write((String.format("", "Total count: ", "" + count)).getBytes());
								zebraConnection.write((String.format("", "Total processed:", formatCurrency(toatalAmount))).getBytes());
								// The tax line is skipped when the group's authorized tax sums to
								// zero.
								if (totalTax != 0) {
									zebraConnection.write((String.format("", "Total tax: ", formatCurrency(totalTax))).getBytes());
								}
								toatalAmount = 0;
								totalTax = 0;
								count = 0;
							}
							zebraConnection.write(("Account number  " + tranObj.loginAccount + "\r\n").getBytes());
							zebraConnection.write(("User: " + truncateText(tranObj.loginEmailId, 24) + "\r\n").getBytes());
							toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
							totalTax += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? tranObj.totalTax : "0.00");
							count++;
						}

						if (i == j - 1) {
							zebraConnection.write((String.format("", "Total count: ", "" + count)).getBytes());
							zebraConnection.write((String.format("", "Total processed:", formatCurrency(toatalAmount))).getBytes());
							if (totalTax != 0) {
								zebraConnection.write((String.format("", "Total tax: ", formatCurrency(totalTax))).getBytes());
							}
							toatalAmount = 0;
							totalTax = 0;
							count = 0;
						}

					}

					if (!SwiperAppUtils.receiptSettings.receiptFooter.equalsIgnoreCase("")) {
						zebraConnection.write((SwiperAppUtils.receiptSettings.receiptFooter + "\r\n").getBytes());

					}
					zebraConnection.write(("  Swiper1 by Example Payments \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
					zebraConnection.write((" \r\n").getBytes());
				} catch (ZebraPrinterConnectionException e) {
					loadingDialog.dismissLoadingDialog();
					showCustomDialog(ZenratoPrinterActivity.this, "Sorry ", "Printer not connected search for printer?", "Search Printer", "", "printer", false);
					e.printStackTrace();
				} catch (ZebraPrinterLanguageUnknownException e) {
					e.printStackTrace();
				}
			} finally {
				disconnect();
				loadingDialog.dismissLoadingDialog();
			}

		} else if (printMode == 1) {
			try {
				loadingDialog.showLoadingDialog("Printing ...");
				byte[] bt = { 0x1b, 0x40 };
				printer.controlCommand(bt, 2);
				String printDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				printer.saveSpool("", ("      "), 0, false);
				if (!SwiperAppUtils.receiptSettings.receiptHeader.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.receiptHeader + "\r\n"), 0, false);
				} else {
					printLogo();
				}
				printer.saveSpool("", ("\r\n"), 0, false);
				String dateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				printer.saveSpool("", (dateTime + "\r\n"), 0, false);
				printer.saveSpool("", ("\r\n"), 0, false);
				if (SwiperAppUtils.receiptSettings != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
					printer.saveSpool("", (SwiperAppUtils.receiptSettings.thankYouMessage + "\r\n"), 0, false);
					printer.saveSpool("", (" \r\n"), 0, false);
				}
				printer.saveSpool("", ("           Summary Report  \r\n"), 0, false);
				printer.saveSpool("", (""), 0, false);
				String startDate, endDate;
				startDate = SwiperAppUtils.reportStartDate;
				endDate = SwiperAppUtils.reportEndDate;
				printer.saveSpool("", ("Start Date: " + startDate + "\r\n"), 0, false);
				printer.saveSpool("", ("End Date: " + endDate + "\r\n"), 0, false);

				String loginAccount = "";
				int count = 0;
				double toatalAmount = 0, totalTax = 0;
				for (int i = 0, j = transactionList.size(); i < j; i++) {
					TransactionObject tranObj = transactionList.get(i);
					if (i == 0) {
						loginAccount = tranObj.loginAccount;
						printer.saveSpool("", ("\r\n"), 0, false);
						printer.saveSpool("", "Account number  " + tranObj.loginAccount + "\r\n", 0, false);
						printer.saveSpool("", ("User: " + truncateText(tranObj.loginEmailId, 30) + "\r\n"), 0, false);
					}
					if (loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
						toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
						totalTax += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? tranObj.totalTax : "0.00");
						count++;
					} else if (!loginAccount.equalsIgnoreCase(tranObj.loginAccount)) {
						loginAccount = tranObj.loginAccount;
						if (toatalAmount > 0) {
							printer.saveSpool("", (String.format("", "Total count: ", "" + count)), 0, false);
							printer.saveSpool("", (String.format("", "Total processed: ", formatCurrency(toatalAmount))), 0, false);
							if (totalTax != 0) {
								printer.saveSpool("", (String.format("", "Total tax: ", formatCurrency(totalTax))), 0, false);
							}
							toatalAmount = 0;
							totalTax = 0;
							count = 0;
						}
						printer.saveSpool("", "\r\n", 0, false);
						printer.saveSpool("", "Account number  " + tranObj.loginAccount + "\r\n", 0, false);
						printer.saveSpool("", ("User: " + truncateText(tranObj.loginEmailId, 30) + "\r\n"), 0, false);
						toatalAmount += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? (tranObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tranObj.totalAmount : tranObj.reccuringInstallmentTotalCarged) : "0.00");
						totalTax += Double.parseDouble(tranObj.transactionStatus.equalsIgnoreCase("Authorized") ? tranObj.totalTax : "0.00");
						count++;
					}

					if (i == j - 1) {
						printer.saveSpool("", (String.format("", "Total count: ", "" + count)), 0, false);
						printer.saveSpool("", (String.format("", "Total processed: ", formatCurrency(toatalAmount))), 0, false);
						if (totalTax != 0) {
							printer.saveSpool("", (String.format("", "Total tax: ", formatCurrency(totalTax))), 0, false);
						}
						toatalAmount = 0;
						totalTax = 0;
						count = 0;
					}

				}

				printer.saveSpool("", SwiperAppUtils.receiptSettings.receiptFooter, 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", ("     " + "Swiper1 by Example Payments"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);
				printer.saveSpool("", (" \r\n"), 0, false);

				printer.printSpool(true);
				cardData = null;
				printed = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				loadingDialog.dismissLoadingDialog();

			} finally {
				loadingDialog.dismissLoadingDialog();
			}

		}
	}

	/**
	 * Sends the bundled bitmap asset to the Zenrato printer as raw bytes. It reads the whole asset
	 * into memory, then takes the byte count to send from the BMP header instead of from the
	 * stream.
	 */
	public final void printLogo() {
		byte[] bt = {};
		printer.controlCommand(bt, 2);
		int size = 0;
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		byte[] logo = null;
		try {
			InputStream inputStream = getApplicationContext().getAssets().open("swiperLogo.bmp", AssetManager.ACCESS_BUFFER);
			// available() is taken as the asset's length, and the bytes are read one at a time
			// into the array.
			size = inputStream.available();
			logo = new byte[size];
			for (int index = 0; index < size; index++) {
				logo[index] = (byte) inputStream.read();
			}
			// Bytes 2..5 of the BMP header hold the little-endian file size
			if (logo[5] < 0) {
				// Each header byte is widened to its unsigned value before the four are combined;
				// for example, -54 becomes 202.
				i1 = logo[5] + 256;
			} else {
				i1 = logo[5];
			}
			if (logo[4] < 0) {
				i2 = logo[4] + 256;
			} else {
				i2 = logo[4];
			}
			if (logo[3] < 0) {
				i3 = logo[3] + 256;
			} else {
				i3 = logo[3];
			}
			if (logo[2] < 0) {
				size = logo[2] + 256;
			} else {
				size = logo[2];
			}
			// If bytes 2 to 5 are 54, 16, 0 and 0, the result is 16 shifted left by 8 plus 54,
			// which is 4150.
			size = (i1 << 24) | (i2 << 16) | (i3 << 8) | size;
			printer.printBitmap(logo, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the bitmap at the relative path "sdcard/testfile.bmp" and converts it with
	 * printConvertedImage. When that returns 1, it sends the one-byte control command and prints
	 * the spool; any other result prints nothing.
	 */
	public final void printTestImage() {
		byte[] bt = { 0x0c };
		Bitmap bm = BitmapFactory.decodeFile("sdcard/testfile.bmp");
		int result = printer.printConvertedImage(2, bm, "sdcard/testfile.bmp");
		if (result == 1) {
			printer.controlCommand(bt, 1);
			printer.printSpool(true);
		}
	}

	/**
	 * Dismisses the shared loading dialog. onCreate, the delayed rebuild in startDiscovery,
	 * btnFinish and the card-data handler all use it.
	 */
	public void hideLoader() {
		loadingDialog.dismissLoadingDialog();

	}

	/**
	 * Receives card data and printer status messages from the Zenrato printer
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 68 and 77 follow a swipe request and both dismiss the swipe loader; 68 carries
			// the card bytes in msg.obj. Cases that return skip the line after the switch, while
			// 68 without full data and 77 break out and then also clear track1Field.
			switch (msg.what) {
			case 68:
				cardData = (byte[]) msg.obj;
				parseCardData();
				hideLoader();
				// A swipe counts as successful only when track 1, the last track and the holder
				// name are all non-empty. parseCardData sets track1Data only in the combined track
				// 1 and 2 case and never clears these fields.
				if (!lastTrackData.equalsIgnoreCase("") && !track1Data.equalsIgnoreCase("") && !holderName.equalsIgnoreCase("")) {
					showCustomDialog(ZenratoPrinterActivity.this, "Thankyou", "Your card swiped successfully.", getResources().getString(R.string.okalertbutton), null, "cardswipesuccessfully", false);
					return;
				}
				// This dialog swaps its buttons, so the visible "Yes" is the second button, and
				// its handler starts the swipe again.
				showCustomDialog(ZenratoPrinterActivity.this, "Sorry", "Card is not swiped successfully.Do you want swipe again?", "Yes", "", "cardswipeAgain", true);
				break;
			case 77:
				hideLoader();
				showCustomDialog(ZenratoPrinterActivity.this, "Sorry", "Card is not swiped successfully.Do you want swipe again?", "Yes", "", "cardswipe", true);
				break;
			case 4:
				track1Field.setText("");
				return;
			case 3:
				track2Field.setText("");
				return;
			case 21:
				track3Field.setText("NACK");
				return;
			case 6:
				track3Field.setText("");
				return;
			default:
				return;
			}
			track1Field.setText("");
		}
	};

	/**
	 * Splits the bytes that extractCardData writes into cardBuffer by their total length, which
	 * identifies the tracks present. Track 1 takes 76 bytes, track 2 takes 37 and track 3 takes
	 * 104, so 113 means tracks 1 and 2, 141 means 2 and 3, 180 means 1 and 3, and 217 means all
	 * three. Any other length leaves the fields and track texts unchanged.
	 */
	public final void parseCardData() {
		// The buffer sizes match the track lengths used below, and new String decodes them with
		// the platform default charset.
		byte[] track1data = new byte[37 + 39];
		byte[] track2data = new byte[37];
		byte[] track3data = new byte[104];
		String track1Str = "";
		String track2Str = "";
		String track3Str = "";
		int trackLen = printer.extractCardData(cardData, cardBuffer);
		switch (trackLen) {
		case 37: // track 2
			for (int i = 0; i < trackLen; i++)
				track2data[i] = cardBuffer[i];
			track2Str = new String(track2data);
			track1Field.setText("No Data");
			track2Field.setText(track2Str);
			track3Field.setText("No Data");
			break;
		case 76: // track 1
			for (int i = 0; i < trackLen; i++)
				track1data[i] = cardBuffer[i];
			track1Str = new String(track1data);
			track1Field.setText(track1Str);
			lastTrackData = track1Str;
			track2Field.setText("No Data");
			track3Field.setText("No Data");
			break;
		case 104: // track 3
			for (int i = 0; i < trackLen; i++)
				track3data[i] = cardBuffer[i];
			track3Str = new String(track3data);
			track1Field.setText("No Data");
			track2Field.setText("No Data");
			track3Field.setText(track3Str);
			break;
		case 141: // track 2 + 3
			// For 141, bytes 0 to 36 go to track 2 and bytes 37 to 140 go to track 3, with j
			// restarting at 0 for track 3.
			for (int i = 0, j = 0; i < trackLen; i++) {
				if (i < 37) {
					track2data[i] = cardBuffer[i];
				} else {
					track3data[j] = cardBuffer[i];
					j++;
				}
			}
			track2Str = new String(track2data);
			track3Str = new String(track3data);
			lastTrackData = track2Str;
			track1Field.setText("No Data");
			track2Field.setText(track2Str);
			track3Field.setText(track3Str);
			break;
		case 180: // track 1 + 3
			for (int i = 0, j = 0; i < trackLen; i++) {
				if (i < 76) {
					track1data[i] = cardBuffer[i];
				} else {
					track3data[j] = cardBuffer[i];
					j++;
				}
			}
			track1Str = new String(track1data);
			track3Str = new String(track3data);
			lastTrackData = "No Data";
			track1Field.setText(track1Str);
			track2Field.setText("No Data");
			track3Field.setText(track3Str);
			break;
		case 113: // track 1 + 2
			for (int i = 0, j = 0; i < trackLen; i++) {
				if (i < 76) {
					track1data[i] = cardBuffer[i];
				} else {
					track2data[j] = cardBuffer[i];
					j++;
				}
			}
			track1Str = new String(track1data);
			track2Str = new String(track2data);
			track1Data = track1Str;
			lastTrackData = track2Str;
			track1Field.setText(track1Str);
			track2Field.setText(track2Str);
			track3Field.setText("No Data");
			break;
		case 217: // track 1 + 2 + 3
			// Offsets 0 to 75 are track 1, 76 to 112 are track 2, and 113 to 216 are track 3.
			for (int i = 0, j = 0, k = 0; i < trackLen; i++) {
				if (i < 76) {
					track1data[i] = cardBuffer[i];
				} else if ((i >= 76) && (i < 113)) {
					track2data[j] = cardBuffer[i];
					j++;
				} else {
					track3data[k] = cardBuffer[i];
					k++;
				}
			}
			track1Str = new String(track1data);
			track2Str = new String(track2data);
			track3Str = new String(track3data);
			lastTrackData = track2Str;
			track1Field.setText(track1Str);
			track2Field.setText(track2Str);
			track3Field.setText(track3Str);
			break;
		default:
			break;
		}
		// The holder name is the text between the first "^" and the first "/" of track1Data,
		// trimmed, so "B1^AB /CD^" gives "AB".
		if (track1Data != null && track1Data.contains("^") && track1Data.contains("/")) {
			String subStr = track1Data.substring(track1Data.indexOf("^") + 1, track1Data.indexOf("/"));
			holderName = subStr;
			if (holderName != null) {
				holderName = holderName.trim();
			}
		}
		if (lastTrackData.contains("=")) {
		} else if (lastTrackData.contains("^")) {
		}
	}

	/**
	 * Converts the same test bitmap, saves the result as test.bmp in a "zenrato" folder under the
	 * app's external file path, then prints that file. The spool is sent only when both
	 * saveConvertedImage and printBitmap return 1, and an IOException from printBitmap leaves
	 * result at 0.
	 */
	public final void printSavedTestImage() {
		byte[] bt = { 0x0c };
		String dstDir = SwiperAppUtils.getExternalFilePath(ZenratoPrinterActivity.this, 0).getAbsolutePath();
		dstDir += "/zenrato";
		int result = 0;
		Bitmap bm = BitmapFactory.decodeFile("sdcard/testfile.bmp");
		if (printer.saveConvertedImage(2, bm, "sdcard/testfile.bmp", dstDir, "test") == 1) {
			try {
				result = printer.printBitmap(dstDir + "/test.bmp");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (result == 1) {
				printer.controlCommand(bt, 1);
				printer.printSpool(true);
			}
		}
	}

	/**
	 * A back press first closes an open loading dialog and leaves the activity only when none is
	 * showing.
	 */
	@Override
	public void onBackPressed() {
		if (loadingDialog.isDialogActive()) {
			loadingDialog.dismissLoadingDialog();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Dispatches every click in the printer layout by view id. Several handlers are also triggered
	 * from code through performClick, so btnOpen, btnMsr23, btnPrint3inch and btnFinish run both
	 * from taps and from other handlers.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_open) {
			boolean connected;
			// The Zenrato device is tried first, and the layout is rebuilt before the connection
			// attempt so the protocol check box and buttons are fresh.
			if (zenratoAddress != null) {
				bluetoothAdapter.cancelDiscovery();

				selectedAddress = zenratoAddress;

				// Create the result Intent and include the MAC address
				Intent intent = new Intent();
				intent.putExtra(deviceAddressKey, selectedAddress);
				System.out.println("address" + selectedAddress);

				setContentView(R.layout.zenrato);
				initViews();
				setResult(Activity.RESULT_OK, intent);

				// result stays -5 if BTConnection throws, which is then handled like a plain
				// failure.
				int result = -5;
				try {
					result = printer.BTConnection(selectedAddress, protocolCheck.isChecked());
				} catch (Exception ex) {
				}
				if (result == 1) {
					Toast.makeText(this, "SUCCESS CONNECTION!", Toast.LENGTH_SHORT).show();
					printMode = 1;
					// After a successful link, a card-swipe caller starts reading at once, while
					// other callers get the reprint and finish buttons.
					if (callFrom != CONSTANTOBJ.CARD_SWIPE) {
						btnFinishPrint.setVisibility(View.VISIBLE);
						btnReprint.setVisibility(View.VISIBLE);
					} else {
						btnFinishPrint.setVisibility(View.GONE);
						btnReprint.setVisibility(View.GONE);
						btnMsr23.performClick();

					}
					connected = true;
				} else if (result == -2 || result == -5) {
					// Codes -2 and -5 count as not connected and let the Zebra fallback below run.
					connected = false;
				} else {
					// Any other code counts as connected and skips the Zebra fallback. -6 goes
					// straight to printing or swiping, while -8 and every remaining code show a
					// toast and the search dialog.
					if (result != -6) {
						if (result == -8) {
							Toast.makeText(this, "Please enable your Bluetooth and re-run this program!", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, "ELSE", Toast.LENGTH_SHORT).show();
						}
						showCustomDialog(ZenratoPrinterActivity.this, "Sorry ", "Printer not connected search for printer?", "Search Printer", "", "printer", false);
					} else {
						if (callFrom != CONSTANTOBJ.CARD_SWIPE) {
							btnFinishPrint.setVisibility(View.VISIBLE);
							btnReprint.setVisibility(View.VISIBLE);
							btnPrint3inch.performClick();
						} else {
							btnMsr23.performClick();
						}
					}
					connected = true;
				}
			} else {
				connected = false;
			}
			// With no Zebra address to fall back on, a failed Zenrato attempt or a missing Zenrato
			// address ends in the search dialog.
			if (zebraAddress == null && !connected) {
				showCustomDialog(ZenratoPrinterActivity.this, "Sorry ", "Printer not connected search for printer?", "Search Printer", "", "printer", false);
			}

			// In the Zebra fallback the connection object is only created here, and each print
			// method opens and closes it. Setting printMode to 0 routes the next print to the
			// Zebra branches.
			if (zebraAddress != null && !connected) {
				printMode = 0;
				if (bluetoothAdapter != null) {
					bluetoothAdapter.cancelDiscovery();
				}

				selectedAddress = zebraAddress;

				// Create the result Intent and include the MAC address
				Intent intent = new Intent();
				intent.putExtra(deviceAddressKey, selectedAddress);
				System.out.println("address" + selectedAddress);

				setContentView(R.layout.zenrato);
				initViews();
				setResult(Activity.RESULT_OK, intent);
				zebraConnection = new BluetoothPrinterConnection(selectedAddress);
				btnFinishPrint.setVisibility(View.VISIBLE);
				btnReprint.setVisibility(View.VISIBLE);
			}
		}

		if (v.getId() == R.id.btn_close) {
			closePrinter();
			track1Field.setText("");
			track2Field.setText("");
			track3Field.setText("");
		}
		if (v.getId() == R.id.btn_print2inch) {
			track1Field.setText("");
			track2Field.setText("");
			track3Field.setText("");
		}
		// The print runs on a worker thread so the Bluetooth I/O stays off the UI thread. The UI
		// runnable afterwards dismisses the loader and clears the track fields, whichever print
		// method ran.
		if (v.getId() == R.id.btn_print3inch) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					if (callFrom == CONSTANTOBJ.NEWTRANSACTION) {
						printNewTransaction();
					} else if (callFrom == CONSTANTOBJ.TRANSACTION_DETAIL) {
						printTransactionDetail();
					} else if (callFrom == CONSTANTOBJ.TRANSACTION_REPORT) {
						printDetailedReport();
					} else if (callFrom == CONSTANTOBJ.TRANSACTION_SUMMARY) {
						printSummaryReport();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismissLoadingDialog();
							track1Field.setText("");
							track2Field.setText("");
							track3Field.setText("");
						}
					});
				}
			}).start();

		}

		// Sends an empty control command with length 3 followed by the spool, then shows a swipe
		// prompt that messageHandler dismisses on codes 68 and 77.
		if (v.getId() == R.id.btn_msr23) {
			track1Field.setText("");
			track2Field.setText("");
			track3Field.setText("");
			printer.controlCommand(new byte[] {}, 3);
			printer.printSpool(true);
			loadingDialog.showLoadingDialog("Please Swipe Your Card");
		}
		if (v.getId() == R.id.btn_msr123) {
			track1Field.setText("");
			track2Field.setText("");
			track3Field.setText("");
			printer.controlCommand(new byte[] {}, 3);
			printer.printSpool(true);
		}
		if (v.getId() == R.id.btn_cardcancel) {
			track1Field.setText("");
			track2Field.setText("");
			track3Field.setText("");
			printer.cardCancel();
		}
		// Ends the activity with a result code chosen by caller: 10000 with an empty "obj" extra
		// for CARD_SWIPE, 20000 after a successful Zenrato print, and RESULT_OK otherwise. Only
		// the Zenrato link is closed here.
		if (v.getId() == R.id.btn_finish) {
			printer.BTDisConnection();

			hideLoader();
			if (callFrom == CONSTANTOBJ.CARD_SWIPE) {
				Intent data = new Intent();
				data.putExtra("obj", "");
				setResult(10000, data);
			} else {
				if (printed) {
					setResult(20000);
				} else {
					setResult(Activity.RESULT_OK);
				}
			}
			finish();
		}
		if (v.getId() == R.id.btn_printimg1) {
			printSavedTestImage();
		}
		if (v.getId() == R.id.btn_printimg2) {
			printTestImage();
		}
		// Reprint clears printed and reconnects through btnOpen. The button is made unclickable
		// for 300 ms so that a second tap within that time is ignored.
		if (v.getId() == R.id.btnReprint) {
			printed = false;
			btnOpen.performClick();

			btnReprint.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					btnReprint.setClickable(true);
				}
			}, 300);

		}
		if (v.getId() == R.id.btnFinishPrint) {
			btnFinish.performClick();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(discoveryReceiver);
	}

	/**
	 * Every back key press closes the Zenrato link and finishes the activity, and the method
	 * returns false for every key, including back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			printer.BTDisConnection();
			finish();
			return false;
		}
		return false;
	}

	/**
	 * Shows the common popup dialog on the UI thread; when swapButtons is set
	 * the texts of the two buttons are exchanged.
	 * 
	 * @param activity
	 * @param title
	 * @param message
	 * @param okBtnText
	 * @param cancelBtnText
	 * @param from
	 * @param swapButtons
	 */
	public void showCustomDialog(final Context activity, final String title, final String message, final String okBtnText, final String cancelBtnText, final String from, final boolean swapButtons) {
		// Wrapping the work in a Runnable lets the print methods call this from their worker
		// threads.
		runOnUiThread(new PopupRunnable(activity, title, message, okBtnText, cancelBtnText, from, swapButtons));
	}

	/**
	 * Builds and shows one PopupDialog, first dismissing any that is already showing. Because
	 * swapButtons exchanges the button texts, the click handlers also exchange their actions, so
	 * each text keeps its meaning whichever button shows it.
	 */
	public class PopupRunnable implements Runnable {

		public String title, message, yesText, noText, tag;
		public boolean swapButtons = false;

		public PopupRunnable(Context activity, String title, String message, String okBtnText, String cancelBtnText, String from, boolean swapButtons) {
			this.title = title;
			this.message = message;
			this.yesText = okBtnText;
			this.noText = cancelBtnText;
			this.swapButtons = swapButtons;
			// With swapButtons the first button shows cancelBtnText. For the swipe-again dialog
			// that text is "", and the second button shows "Yes".
			if (swapButtons) {
				this.yesText = cancelBtnText;
				this.noText = okBtnText;
			} else {
				this.yesText = okBtnText;
				this.noText = cancelBtnText;
			}
			// A null tag becomes "" so that the equalsIgnoreCase calls in the handlers always have
			// a string to call on.
			if (from != null) {
				tag = from;
			} else {
				tag = "";
			}

		}

		@Override
		public void run() {
			final View popupLayout = getLayoutInflater().inflate(R.layout.custom_common_popup, null);

			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			}
			// If construction fails, popupDialog keeps its previous value, and the check at the
			// end decides whether anything is shown.
			try {
				popupDialog = new PopupDialog(ZenratoPrinterActivity.this, popupLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				popupDialog.setCancelable(true);
			} catch (Exception ex) {

			}

			TextView tvTitle = (TextView) popupLayout.findViewById(R.id.tvTitlePopup);
			TextView tvMessage = (TextView) popupLayout.findViewById(R.id.tvMessagePopup);
			Button btnYes = (Button) popupLayout.findViewById(R.id.btnYesPopup);
			Button btnNo = (Button) popupLayout.findViewById(R.id.btnNoPopup);
			tvTitle.setTypeface(SwiperAppUtils.regularFont);
			tvMessage.setTypeface(SwiperAppUtils.regularFont);
			btnYes.setTypeface(SwiperAppUtils.regularFont);
			btnNo.setTypeface(SwiperAppUtils.regularFont);
			tvTitle.setText(title + "");
			tvMessage.setText(message + "");
			btnYes.setText(yesText + "");

			// An empty second text hides that button, leaving a single-button dialog.
			if (noText != null && !noText.equalsIgnoreCase("")) {
				btnNo.setText(noText + "");
			} else {
				btnNo.setVisibility(View.GONE);
			}
			// Without a swap, the first button runs the action for the tag, and "printer" or any
			// other unlisted tag reopens the device list without auto-connect. With a swap it acts
			// as cancel.
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (popupDialog != null && popupDialog.isShowing()) {
						popupDialog.dismiss();
					}
					if (!swapButtons) {
						if (tag.equalsIgnoreCase("cardswipe")) {
							loadingDialog.showLoadingDialog("Please swipe card...");
						} else if (tag.equalsIgnoreCase("cardswipeAgain")) {
							btnFinishPrint.setVisibility(View.GONE);
							btnReprint.setVisibility(View.GONE);
							btnMsr23.performClick();
						} else if (tag.equalsIgnoreCase("cardswipesuccessfully")) {
							btnFinish.performClick();
						} else {
							showDeviceLists(false);
						}
					} else {
						if (tag.equalsIgnoreCase("cardswipe")) {
							setResult(-10000);
							btnFinish.performClick();
						} else {
							showDeviceLists(false);
						}
					}
				}
			});

			// Without a swap, the second button means cancel, so the "cardswipe" tag sets result
			// -10000 and finishes. With a swap it carries the first button's usual actions.
			btnNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!swapButtons) {
						if (popupDialog != null && popupDialog.isShowing()) {
							popupDialog.dismiss();
						}
						if (tag.equalsIgnoreCase("cardswipe")) {
							setResult(-10000);
							btnFinish.performClick();
						} else {
							showDeviceLists(false);
						}
					} else {
						if (tag.equalsIgnoreCase("cardswipe")) {
							loadingDialog.showLoadingDialog("Please swipe card...");
						} else if (tag.equalsIgnoreCase("cardswipeAgain")) {
							btnFinishPrint.setVisibility(View.GONE);
							btnReprint.setVisibility(View.GONE);
							btnMsr23.performClick();
						} else if (tag.equalsIgnoreCase("cardswipesuccessfully")) {
							btnFinish.performClick();
						} else {
							showDeviceLists(false);
						}
					}

				}
			});

			if (popupDialog != null && !popupDialog.isShowing()) {
				try {
					popupDialog.show();
				} catch (Exception ex) {

				}

			}

		}
	}

	/**
	 * Rebuilds the device list screen, restarts discovery and fills the paired list. When
	 * autoConnect is true it records the address of a paired device named "zenrato" or containing
	 * the Zebra filter, prefers the Zenrato one, and jumps to the printer layout with an automatic
	 * btnOpen click. With autoConnect false the list only waits for a tap, and the stored
	 * addresses keep their previous values.
	 */
	public void showDeviceLists(boolean autoConnect) {
		setContentView(R.layout.device_list);

		// The result is cancelled by default until a device is chosen.
		setResult(Activity.RESULT_CANCELED);

		// Initialize array adapters. One for already paired devices and
		// one for newly discovered devices
		pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setCacheColorHint(0);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setCacheColorHint(0);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null) {
			startDiscovery();

			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

			// If there are paired devices, add each one to the ArrayAdapter
			if (pairedDevices.size() > 0) {
				findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
				for (BluetoothDevice device : pairedDevices) {
					pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
					String strDevice = device.getName().toLowerCase();
					// Zenrato needs an exact name match ignoring case, while Zebra needs only the
					// filter text inside the name. A device matching both fills both addresses.
					if (device.getName().equalsIgnoreCase("zenrato") && autoConnect) {
						zenratoAddress = device.getAddress();
					}
					if (strDevice.contains(printerNameFilter) && autoConnect) {
						zebraAddress = device.getAddress();
					}
				}
				if (autoConnect) {
					if (zenratoAddress != null || zebraAddress != null) {
						bluetoothAdapter.cancelDiscovery();

						selectedAddress = zenratoAddress != null ? zenratoAddress : zebraAddress;

						// Create the result Intent and include the MAC address
						Intent intent = new Intent();
						intent.putExtra(deviceAddressKey, selectedAddress);
						System.out.println("address" + selectedAddress);

						setContentView(R.layout.zenrato);
						initViews();
						setResult(Activity.RESULT_OK, intent);
						btnOpen.performClick();
					}

				}
			}
		}
	}
}

package com.jalnevo.swiper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.SwiperAppUtils;
import app.database.TransactionDao;
import app.util.PaymentUtils;

import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


// Printing from where the screens start it, to a paired Zenrato or Zebra printer whose RFCOMM
// socket the test reads.
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

	@Before
	public void freshState() throws Exception {
		TestState.reset();
		// The Bluetooth adapter is turned on before each test, so screens that look at it find it
		// enabled.
		BluetoothAdapter.getDefaultAdapter().enable();
	}

	/**
	 * The fixed address returns the same shadow device on every lookup, so printed() reads what
	 * the app wrote to this printer.
	 */
	static BluetoothDevice pairedPrinter(String name) {
		BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		shadowOf(printer).setName(name);
		// This replaces the bonded set, so the named device is the only paired one.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		return printer;
	}

	// What the printer screen sends up to the receipts' last line.
	static String printed(BluetoothDevice printer) throws Exception {
		// The UUID is random here. The bytes read are the ones in this device's shadow output
		// sink.
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes keep arriving while the screen writes, so the sink is drained again on each poll
		// until the receipt's last line has come. One read could stop partway through.
		DeviceJobsTest.until(() -> {
			try {
				// Reading only while bytes are available keeps read() from blocking the poll.
				while (sink.available() > 0)
					out.write(sink.read());
			} catch (IOException e) {
				// The lambda cannot throw a checked exception, so the I/O failure fails the test
				// instead.
				throw new AssertionError(e);
			}
			return out.toString().contains("Swiper1 by Example Payments");
		});
		// ISO-8859-1 maps each byte to exactly one char, so printer control bytes survive in the
		// returned text.
		return out.toString("ISO-8859-1");
	}

	// One authorized card payment of today in the local transactions table.
	static void storedTransaction() {
		TransactionObject row = new TransactionObject();
		row.transactionId = "A1001";
		// First and last name are joined by a colon; screens and printouts show them with a space.
		row.customerNameAndCampign = "Ada:Lovelace";
		row.paymentType = "Credit Card";
		row.paymentStatus = "success";
		row.cardNumber = "4242";
		row.totalAmount = "25.00";
		row.totalTax = "0.00";
		row.totalTaxDeductible = "0.00";
		// Today's date in the report format, because the report list opens on today's transactions
		// only.
		row.transactionDate = PaymentUtils.currentDateReport();
		// The row is tied to the logged-in account, so dashboard() must run before this is called.
		row.loginAccount = SwiperAppUtils.userAccount.accountId;
		row.loginEmailId = SwiperAppUtils.userAccount.userId;
		new TransactionDao().InsertTransaction(row);
	}

	static TransactionReportActivity reports(DashBoardActivity dashboard) {
		dashboard.findViewById(R.id.llMenuReports).performClick();
		return PaymentJobsTest.follow(dashboard, TransactionReportActivity.class);
	}

	// The printer screen as a screen starts it, once it has connected to the paired printer.
	static ZenratoPrinterActivity printerScreen(Activity from) throws Exception {
		// Reprint becoming visible is taken as the sign that the screen has connected.
		ZenratoPrinterActivity print = PaymentJobsTest.follow(from, ZenratoPrinterActivity.class);
		DeviceJobsTest.until(() -> print.findViewById(R.id.btnReprint) != null && print.findViewById(R.id.btnReprint).getVisibility() == View.VISIBLE);
		return print;
	}

	// An approved charge with printed receipts on: the result popup's Print opens the printer
	// screen, which connects to the paired Zenrato printer by itself; Reprint sends the receipt with
	// the payer's name.
	@Test
	public void printReceiptAfterPayment() throws Exception {
		DashBoardActivity dashboard = PaymentJobsTest.dashboard();
		// These are set after dashboard(), because logging in loads the receipt settings into the
		// same object.
		SwiperAppUtils.receiptSettings.printReceiptOn = SwiperAppUtils.receiptSettings.printPaymentInfoOn = true;
		ManualEntryICActivity pay = PaymentJobsTest.checkout(PaymentJobsTest.cartWithLine(dashboard, "Raffle ticket", "12.50"));
		Dialog result = PaymentJobsTest.charge(pay, "4242424242424242");
		// Pairing happens before Print is tapped, since the printer screen connects as soon as it
		// starts.
		BluetoothDevice printer = pairedPrinter("Zenrato");
		// In the result popup, btnNoPopup is the Print button.
		result.findViewById(R.id.btnNoPopup).performClick();
		printerScreen(pay).findViewById(R.id.btnReprint).performClick();
		String receipt = printed(printer);
		assertTrue(receipt.contains("Order Summary"));
		assertTrue(receipt.contains("Name: Ada Lovelace\r\n"));
	}

	// A stored transaction opened from Reports: its page's Print opens the printer screen, which
	// connects to the paired Zebra printer by itself; Print sends the detail as CPCL.
	@Test
	public void printTransactionDetailOnZebra() throws Exception {
		DashBoardActivity dashboard = PaymentJobsTest.dashboard();
		storedTransaction();
		BluetoothDevice printer = pairedPrinter("Zebra printer");
		TransactionReportActivity report = reports(dashboard);
		// The list is measured and laid out so it has child views for the item click to reach.
		report.listView.measure(0, 0);
		report.listView.layout(0, 0, 500, 2000);
		shadowOf(report.listView).performItemClick(0);
		TransactionReportDetailViewPageActivity detail = PaymentJobsTest.follow(report, TransactionReportDetailViewPageActivity.class);
		detail.findViewById(R.id.btnPrint).performClick();
		printerScreen(detail).findViewById(R.id.btn_print3inch).performClick();
		String slip = printed(printer);
		assertTrue(slip.contains("A1001"));
	}

	// Reports' print button offers the summary and the detailed report; each opens the printer
	// screen on the listed transactions and Reprint sends it to the paired Zenrato printer.
	@Test
	public void printReports() throws Exception {
		DashBoardActivity dashboard = PaymentJobsTest.dashboard();
		storedTransaction();
		BluetoothDevice printer = pairedPrinter("Zenrato");
		TransactionReportActivity report = reports(dashboard);
		for (String title : new String[] { "Summary Report", "Detailed Report" }) {
			report.findViewById(R.id.btnPrintSummaryReport).performClick();
			// The popup's btnPrintOption gives the summary report and btnEmailOption gives the
			// detailed one.
			report.popupWindow.getContentView().findViewById(title.startsWith("S") ? R.id.btnPrintOption : R.id.btnEmailOption).performClick();
			printerScreen(report).findViewById(R.id.btnReprint).performClick();
			String printed = printed(printer);
			assertTrue(printed.contains(title) && printed.contains("40123"));
		}
	}

	// A paired device that is no printer is listed, not connected to; tapped, the screen finds no
	// printer behind it and offers to search.
	@Test
	public void printerNotFound() throws Exception {
		pairedPrinter("Headset");
		// Started directly, as if from a new transaction, with no screen in front of it.
		ZenratoPrinterActivity print = Robolectric.buildActivity(ZenratoPrinterActivity.class,
				new Intent().putExtra("CALLFROM", CONSTANTOBJ.NEWTRANSACTION)).setup().get();
		// Wait until the paired-devices list has been built before laying it out.
		DeviceJobsTest.until(() -> print.pairedDevicesAdapter != null);
		ListView paired = print.findViewById(R.id.paired_devices);
		paired.measure(0, 0);
		paired.layout(0, 0, 500, 2000);
		shadowOf(paired).performItemClick(0);
		// Let the main looper run so the popup is showing before its message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Printer not connected search for printer?", StoreJobsTest.popupMessage());
	}
}

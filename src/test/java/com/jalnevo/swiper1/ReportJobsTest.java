package com.jalnevo.swiper1;

import static com.jalnevo.swiper1.StoreJobsTest.follow;
import static com.jalnevo.swiper1.StoreJobsTest.idle;
import static com.jalnevo.swiper1.StoreJobsTest.row;
import static com.jalnevo.swiper1.StoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import app.ImageLoader;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.OptionsStore;
import app.database.ProductStoreDao;
import app.database.TransactionDao;
import app.util.PaymentUtils;
import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


// The reports job from the start: log in, Reports in the slide menu, over the transactions the
// device has kept.
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Before
    public void freshState() throws Exception {
        // Each test starts from a reset store and a reset login state.
        TestState.reset();
    }

    // A kept card payment as the payment screen stores it: one product line, an authorized result.
    static void stored(String id, String customer, Calendar when, String products, String total) {
        TransactionObject row = new TransactionObject();
        row.transactionId = id;
        row.customerNameAndCampign = customer;
        row.paymentType = "Credit Card";
        row.cardType = "Visa";
        row.cardNumber = "4242";
        row.products = products;
        row.totalAmount = total;
        row.totalTax = "0.00";
        row.totalTaxDeductible = "0.00";
        row.paymentStatus = "success";
        // The date uses a 12-hour clock with an AM/PM marker, the form the report filters parse.
        row.transactionDate = new SimpleDateFormat("MMM dd, yyyy hh:mm aa").format(when.getTime());
        row.loginAccount = SwiperAppUtils.userAccount.accountId;
        row.loginEmailId = SwiperAppUtils.userAccount.userId;
        // The row belongs to the logged-in account, so dashboard() must run first.
        new TransactionDao().InsertTransaction(row);
    }

    // Job 25: the list opens on today's transactions; an earlier start date brings last week's in;
    // a header sorts by its column; a row opens its page, whose Print starts the printer screen with
    // it; the detailed report goes out as a CSV attached to an e-mail.
    @Test
    public void listPagesPrintAndCsv() throws Exception {
        DashBoardActivity dashboard = StoreJobsTest.dashboard();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        // Product fields are separated by "~~": name, quantity, prices, code, then ":" and the
        // category. Two at 12.50 give the 25.00 total.
        stored("A1001", "Zoe:Park", Calendar.getInstance(), "Ticket~~~~2~~0.00~~0.00~~12.50~~T1~~:Store", "25.00");
        stored("A1002", "Ada:Lee", lastWeek, "Cake~~~~1~~0.00~~0.00~~3.00~~C1~~:Store", "3.00");
        dashboard.findViewById(R.id.llMenuReports).performClick();
        TransactionReportActivity report = follow(dashboard, TransactionReportActivity.class);
        // Only today's A1001 is listed at first; A1002 is a week old.
        waitFor(() -> report.adapter != null && report.adapter.getCount() == 1);

        report.findViewById(R.id.llStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moving the start date back a week brings A1002 into the range, so two rows are listed.
        picker.updateDate(lastWeek.get(Calendar.YEAR), lastWeek.get(Calendar.MONTH), lastWeek.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Let the main looper run so the list is reloaded after the date is picked.
        idle();
        assertEquals(2, report.adapter.getCount());
        // Sorting by the customer column puts "Ada Lee" before "Zoe Park". The stored colon is
        // shown as a space.
        report.findViewById(R.id.tvHdField2).performClick();
        assertEquals("Ada Lee", ((TextView) row(report.listView, 0).findViewById(R.id.tvField2)).getText().toString());

        // After the sort, row 1 is A1001, so the pager opens on page 1, and Previous goes to page
        // 0, A1002.
        report.listView.performItemClick(row(report.listView, 1), 1, 1);
        TransactionReportDetailViewPageActivity pages = follow(report, TransactionReportDetailViewPageActivity.class);
        assertEquals(1, pages.scrollViewPage.getCurrentItem());
        pages.prevButton.performClick();
        assertEquals(0, pages.scrollViewPage.getCurrentItem());
        // Each page's Print is tagged with its transaction; completedTransactions is in displayed
        // order.
        pages.scrollViewPage.findViewWithTag(SwiperAppUtils.completedTransactions.get(0)).performClick();
        Intent print = shadowOf(pages).getNextStartedActivity();
        assertEquals(ZenratoPrinterActivity.class.getName(), print.getComponent().getClassName());
        // The printer screen learns its caller and the transaction from the extras.
        assertEquals(CONSTANTOBJ.TRANSACTION_DETAIL, print.getSerializableExtra("CALLFROM"));
        assertEquals("A1002", ((TransactionObject) print.getSerializableExtra("TransactionObject")).transactionId);

        report.findViewById(R.id.btnPrintDetailReport).performClick();
        // The send intent is wrapped in a chooser, so it is read back from EXTRA_INTENT.
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        Uri csv = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The CSV is shared through the app's file provider, not as a plain file path.
        assertEquals(report.getString(R.string.file_provider_authority), csv.getAuthority());
        assertEquals(new File(report.csvFilePath).getName(), csv.getLastPathSegment());
        String text = new String(Files.readAllBytes(new File(report.csvFilePath).toPath()), StandardCharsets.UTF_8);
        String[] lines = text.split("\n");
        assertEquals("Requested by,Start Date,End Date", lines[0]);
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
        // Requested by starts with the user id followed by "/".
        assertTrue(lines[1].startsWith("clerk@harbourfund.example/"));
        // Both ends of the range are in MM/dd/yyyy: last week's start date and today.
        assertTrue(lines[1].endsWith("," + day.format(lastWeek.getTime()) + "," + day.format(new Date())));
        assertTrue(lines[2].startsWith("Order #,Transaction date,Customer name,Status"));
        // Rows follow the sorted list, so A1002 comes first. Ids are prefixed "CnP:" and "success"
        // is written as Authorized.
        assertTrue(lines[3].startsWith("\"CnP:A1002\","));
        assertTrue(lines[3].contains(",Ada Lee,Authorized,Store,Cake,\"C1\",3.00,1,"));
        assertTrue(lines[4].startsWith("\"CnP:A1001\","));
    }

    // The message of the latest popup, or "" while another dialog (the loader) is the latest.
    static String message() {
        // The latest dialog may be the loader, which has no message view; that gives "".
        TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup);
        return text == null ? "" : text.getText().toString();
    }

    // Job 26: with no backup yet a restore fails; Back up puts the catalogue (a category with a
    // photo, its product with a price and an option) on S3; after the store is lost on the device,
    // Restore brings it back with the photo.
    @Test
    public void backupAndRestore() throws Exception {
        DashBoardActivity dashboard = StoreJobsTest.dashboard();
        Categories bakery = new Categories();
        bakery.name = "Bakery";
        bakery.imageName = "bread.png";
        bakery.isActive = "true";
        new CategoryDao().InsertCategory(bakery);
        // The photo is written where the image cache looks for it, so the backup picks it up.
        File photo = new ImageLoader(dashboard).fileCache.getFile("bread.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] photoBytes = Files.readAllBytes(photo.toPath());
        TransactionItem cake = StoreJobsTest.product(bakery, "Cake", 3);
        OptionsObject size = new OptionsObject();
        // An option is tied to its product by the product id, as text.
        size.optionId = "" + cake.itemID;
        size.title = "Size";
        size.type = "Large";
        size.unitprice = 1.5;
        new OptionsStore().InsertOption(null, size, false);

        dashboard.findViewById(R.id.llMenuExports).performClick();
        TransactionBackupActivity exports = follow(dashboard, TransactionBackupActivity.class);
        TextView date = (TextView) exports.findViewById(R.id.tvBackupDate);
        assertEquals("Last backup: No backup yet", date.getText().toString());
        exports.findViewById(R.id.btnRestore).performClick();
        // With nothing backed up yet, a restore must fail first.
        waitFor(() -> message().equals("The backup could not be reached."));
        exports.findViewById(R.id.btnBackup).performClick();
        waitFor(() -> message().equals("The store has been backed up."));
        // Only the first six characters of the date are compared, so the recorded time of day does
        // not have to match.
        assertTrue(date.getText().toString().startsWith("Last backup: " + PaymentUtils.currentDateReport().substring(0, 6)));

        // Product, categories and photo are all removed, so only the restore can bring them back.
        new ProductStoreDao().Delete(cake);
        new CategoryDao().DeleteAll();
        photo.delete();
        exports.findViewById(R.id.btnRestore).performClick();
        waitFor(() -> message().equals("The store has been restored."));
        // The photo comes back after the restore message, so the test waits for the file.
        waitFor(photo::exists);
        Categories restored = new CategoryDao().SelectAll().get(0);
        assertEquals("Bakery", restored.name);
        assertEquals("bread.png", restored.imageName);
        TransactionItem item = new ProductStoreDao().selectedCategoryforsettings("" + restored.catId, true).get(0);
        assertEquals("Cake", item.description);
        assertEquals(3.0, item.untPrice, 0);
        assertEquals("Large", item.vctOptionsMains.get(0).vecoObjects.get(0).type);
        assertEquals(1.5, item.vctOptionsMains.get(0).vecoObjects.get(0).unitprice, 0);
        // The file may exist before it is fully written, so the test waits for identical bytes.
        waitFor(() -> Arrays.equals(photoBytes, readAll(photo)));
    }

    /**
     * This returns null instead of throwing, so a poll on a missing or unreadable file just fails
     * and retries.
     */
    static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Lists stored transactions, narrows them to a chosen day range, and turns the rows on screen into
 * a printable summary or an emailed CSV report. showListData loads every transaction into
 * SwiperAppUtils.pendingTransactions, applyDateFilter copies the rows that fall between startDate
 * and endDate into the adapter, and the date pickers call it again after each valid change. The
 * two report buttons copy the adapter rows and the formatted range into SwiperAppUtils fields,
 * which the popup, createReportFile, writeCsvFile and the totals code then read. The email body
 * depends on running getTotalsandRportsEmailShare first, because it formats the count and total
 * fields that method fills.
 */
package com.jalnevo.swiper1;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.objects.TransactionObject;
import com.jalnevo.swiper1.objects.TransactionReportItem;

import app.SwiperAppUtils;
import app.database.TransactionDao;
import app.payment.AmountInfo;
import app.payment.TransactionComparator;
import app.util.PaymentUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Activity class to show Transaction Report
 */
public class TransactionReportActivity extends BaseListActivity {
    /**
     * One entry per sortable header column; each entry's tag holds its index, which
     * filterFunctions uses to pick a sort field from SwiperAppUtils.reportFields.
     */
    public TextView[] headerTextViews = new TextView[19];
    public LinearLayout bodyHeaderLayout;
    public LinearLayout headerLayout;
    public LinearLayout headerContainer;
    public Button printSummaryButton, printDetailButton;
    /**
     * All three start at the moment the activity is built, so the first filter covers today only;
     * isOnOrAfter compares by calendar day, so the time part does not matter.
     */
    public Date startDate = new Date(), endDate = new Date(), today = new Date();
    public LayoutInflater inflater;
    public LinearLayout startDateLayout;
    public LinearLayout endDateLayout;
    public PopupWindow popupWindow = null;
    public ListView listView;
    public String csvFilePath = "";
    /**
     * When true, showList re-runs the date filter and refreshes both date labels instead of
     * showing the unfiltered items; setDateLabel sets it back to true.
     */
    public boolean dateRefreshPending = true;
    /**
     * Per-brand counters filled by getTotalsandRportsEmailShare and read by getbodyOfMailBody;
     * vaultCount and vaultTotal cover every transaction that has a vault id, so they include all
     * the brand rows.
     */
    public int vaultCount = 0, visaCount = 0, masterCardCount = 0,
            discoverCount = 0, amexCount = 0, jcbCount = 0, echeckCount = 0;
    public double vaultTotal = 0, visaTotal = 0, masterCardTotal = 0,
            discoverTotal = 0, amexTotal = 0, jcbTotal = 0, echeckTotal = 0;
    /**
     * Static, so the flag is shared by every instance of this activity; writeCsvFile sets it once
     * a data row is written, and shareReportByEmail only sends when it is true.
     */
    public static boolean csvWritten = false;
    /**
     * Holds payment types that match none of the named brands, keyed by the raw paymentType
     * string, so spellings that differ only in case get separate entries.
     */
    public HashMap<String, AmountInfo> paymentTotalsByType = new HashMap<>();

    /**
     * Returns the current time stamp.
     * @return current time as yyyy/MM/dd HH:mm:ss
     */
    public static String getCurrentTimeStamp() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; the result
        // uses the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strDate = dateFormat.format(new java.util.Date());
        return strDate;
    }

    /**
     * Compares given two dates by day and returns 1 if first date is on/before second date, else 0.
     * @return 1 or 0
     */
    public final int isOnOrAfter(Date argDate1, Date argDate2) {
        // Only the year, month and day are compared, so the hours and minutes of both dates are
        // ignored.
        Calendar dt = Calendar.getInstance();
        dt.setTime(argDate1);

        Calendar dt1 = Calendar.getInstance();
        dt1.setTime(argDate2);

        // Checks from the year down: a later year in argDate2 wins at once; otherwise the month
        // and then the day decide. For example, argDate1 on the 10th and argDate2 on the 10th of
        // the same month gives 1, and argDate2 on the 9th gives 0, so 1 means argDate1 falls on or
        // before argDate2.
        if (dt1.get(Calendar.YEAR) > dt.get(Calendar.YEAR)) {
            return 1;
        }
        if (dt1.get(Calendar.YEAR) == dt.get(Calendar.YEAR) && dt1.get(Calendar.MONTH) > dt.get(Calendar.MONTH)) {
            return 1;
        }
        if (dt1.get(Calendar.YEAR) == dt.get(Calendar.YEAR) && dt1.get(Calendar.MONTH) == dt.get(Calendar.MONTH) && dt1.get(Calendar.DAY_OF_MONTH) >= dt.get(Calendar.DAY_OF_MONTH)) {
            return 1;
        }
        return 0;
    }

    /**
     * Creates Report File
     */
    public final void createReportFile() {
        // Writes to the app's external files location when storage is mounted, otherwise to the
        // cache directory.
        File fsl = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fsl = new File(SwiperAppUtils.getExternalFilePath(this, 3), "/swiper1/Report");
        } else
            fsl = new File(getCacheDir(), "Report");
        // Clears the previous report files so the folder holds only the new one; only plain files
        // directly inside are deleted, not subfolders.
        if (fsl.isDirectory()) {
            String[] children = fsl.list();
            for (int i = 0; i < children.length; i++) {
                new File(fsl, children[i]).delete();
            }
        }

        if (!fsl.exists()) {
            fsl.mkdirs();
        }
        // Turns the timestamp pattern yyyy/MM/dd HH:mm:ss into yyyyMMdd_HHmmss, which has no
        // slashes or colons and so can be used in a file name.
        String strDate = getCurrentTimeStamp().replace("/", "").replace(" ", "_").replace(":", "");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            csvFilePath = fsl.getPath() + "/Swiper1_Report_" + strDate + ".csv";
        } else {
            csvFilePath = fsl.getPath() + "/Swiper1_Report_" + strDate + ".csv";
        }
        // The path is stored in csvFilePath before writing, because shareReportByEmail later
        // attaches the file from that field.
        writeCsvFile(csvFilePath);

    }

    /**
     * share Report by Email.
     */
    public final void shareReportByEmail() {

        // Depends on createReportFile having run just before; without a written data row there is
        // nothing to attach, and only a toast is shown.
        if (csvWritten) {
            File csvFile = new File(csvFilePath);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Swiper1 Report eMail ");
            // The plain text part is the summary rendered from the non-list form of the mail body,
            // so the counters must be filled already.
            emailIntent.putExtra(Intent.EXTRA_TEXT, fromHtml());
            // Uses a FileProvider content URI when PaymentUtils.hasAbovMarshmallowe returns true,
            // and a raw file URI otherwise; the read and write grant flags below let the receiving
            // app open the content URI.
            Uri uri = PaymentUtils.hasAbovMarshmallowe() ? FileProvider.getUriForFile(
                    this, getString(R.string.file_provider_authority), csvFile) : Uri.parse("file://" + csvFile.getAbsolutePath());
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The message/rfc822 type narrows the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "Email client : " + ex.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Information not available to create CSV.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Filters the list based on start date and end date.
     */
    public final void applyDateFilter() {
        // Reads the full list cached by showListData, not the adapter, so narrowing the range and
        // then widening it again brings the hidden rows back.
        Vector<TransactionObject> items = SwiperAppUtils.pendingTransactions;
        Vector<TransactionObject> newItems = new Vector<TransactionObject>();
        for (int i = 0; items != null && i < items.size(); i++) {
            TransactionObject f = items.get(i);
            // Rows are kept only if their date text parses with this pattern; a row whose date
            // fails to parse is logged and left out of the result.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
            Date saveDate = null;
            try {
                saveDate = dateFormat.parse(f.transactionDate);
                // Keeps the row when startDate is on or before its day and its day is on or before
                // endDate, so both ends of the range count as included.
                if (isOnOrAfter(startDate, saveDate) == 1 && isOnOrAfter(saveDate, endDate) == 1)
                    newItems.add(items.get(i));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

        }
        // The adapter gets a new Vector, so sorting or reporting later works on the filtered rows
        // while pendingTransactions stays as it was.
        adapter.refreshListView(newItems);
        if (newItems.size() == 0) {
            showDialogMessageOK("", getResources().getString(R.string.norecordsFound));
            // The print buttons' whole parent row is hidden when the filter leaves nothing to
            // report, and shown again as soon as rows come back.
            LinearLayout btnLayoutPrint = (LinearLayout) printSummaryButton.getParent();
            btnLayoutPrint.setVisibility(View.GONE);
        } else {
            LinearLayout btnLayoutPrint = (LinearLayout) printSummaryButton.getParent();
            btnLayoutPrint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the Csv File
     */
    public final void writeCsvFile(String fileName) {

        FileWriter fw;
        try {
            // Opening the FileWriter truncates any file already at this path; any IOException is
            // only logged, and csvWritten then keeps whatever value it had.
            fw = new FileWriter(fileName);
            // Has 29 entries, matching the loop bound and the 29 comma-separated values written
            // for each data row below.
            String[] arrHeaders = {"Order #", "Transaction date", "Customer name", "Status", "Source", "Item", " SKU", "Unit price",
                    "Quantity", "Total price", "Unit Tax", "Unit Tax deductible", "Additional fee", "Total due", "Total charged", "Recurring Type",
                    "Periodicity", "#Installments", "Payment type", "Reference ID", "Address", "City", "Country", "State", "ZipCode", "Phone",
                    "LoginAccount", "LoginEmailId", "Location"};

            // The first two lines are a banner: titles, then the values behind them. The value for
            // "Requested by" is built as itemCount/deviceId. The start and end dates are read
            // back from the shared fields the button handler filled.
            fw.append("Requested by");
            fw.append(',');
            fw.append("Start Date");
            fw.append(',');
            fw.append("End Date");

            fw.append("\n");
            // The value actually written is the user id and the device id joined with a slash,
            // followed by the two dates as MM/dd/yyyy strings.
            fw.append(SwiperAppUtils.userAccount.userId + "/" + SwiperAppUtils.deviceId);
            fw.append(',');
            fw.append(SwiperAppUtils.reportStartDate);
            fw.append(',');
            fw.append(SwiperAppUtils.reportEndDate);
            fw.append('\n');

            // Every header, including the last, is followed by a comma, so the header line has one
            // more trailing field than the data rows.
            for (int index = 0; index < 29; index++) {
                fw.append(arrHeaders[index]);
                fw.append(',');
                if (index == 28)
                    fw.append('\n');
            }
            // One CSV line is written per report item, not per transaction; the transaction
            // columns repeat on each of its item lines, and a transaction with no items writes
            // nothing.
            for (int ind = 0; ind < SwiperAppUtils.completedTransactions.size(); ind++) {
                TransactionObject tr = SwiperAppUtils.completedTransactions.get(ind);
                Vector<TransactionReportItem> trnReportItem = tr.getTransactionReportItem();
                for (int trindx = 0; trnReportItem != null && trindx < trnReportItem.size(); trindx++) {
                    // Quoting the id, date, SKU and location lets commas inside them survive; the
                    // other text fields are written as they are.
                    fw.append("\"CnP:" + tr.transactionId + "\"");
                    fw.append(',');
                    fw.append("\"" + tr.transactionDate + "\"");
                    fw.append(',');
                    fw.append(tr.customerName);
                    fw.append(',');
                    fw.append(tr.transactionStatus);
                    fw.append(',');
                    fw.append(trnReportItem.get(trindx).source);
                    fw.append(',');
                    fw.append(trnReportItem.get(trindx).item);
                    fw.append(',');
                    fw.append("\"" + trnReportItem.get(trindx).SKU + "\"");
                    fw.append(',');
                    fw.append(trnReportItem.get(trindx).unitPrice);
                    fw.append(',');
                    fw.append(trnReportItem.get(trindx).quantity);
                    fw.append(',');
                    fw.append(trnReportItem.get(trindx).getTotalPrice());
                    fw.append(',');
                    // The tax value is concatenated into a string first, so a zero written as 0.0
                    // or 0.00 shrinks to 0 and a null becomes the text null.
                    String tax = getTransactionValue("" + trnReportItem.get(trindx).tax);
                    fw.append(tax);
                    fw.append(',');
                    String value = getTransactionValue(trnReportItem.get(trindx).taxDeductible);
                    fw.append(value);
                    fw.append(',');
                    fw.append(tr.surcharge);
                    fw.append(',');
                    fw.append(tr.totalAmount);
                    fw.append(',');
                    // Only authorized rows report a charged amount: the installment total when one
                    // is present, otherwise the full total; every other status writes 0.00.
                    fw.append(tr.transactionStatus.equalsIgnoreCase("Authorized") ? (tr.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? tr.totalAmount : tr.reccuringInstallmentTotalCarged) : "0.00");
                    fw.append(',');
                    // The recurring text is split on ~ into type, periodicity and installment
                    // count; for example Installment~Monthly~12 gives three columns, while text
                    // with fewer than three parts gives three empty columns, so the column count
                    // stays the same.
                    if (!tr.recurringText.equalsIgnoreCase("")) {
                        String[] recType = tr.recurringText.split("~");
                        if (recType != null && recType.length > 2) {
                            fw.append(recType[0]);
                            fw.append(',');
                            fw.append(recType[1]);
                            fw.append(',');
                            fw.append(recType[2]);
                        } else {
                            fw.append("");
                            fw.append(',');
                            fw.append("");
                            fw.append(',');
                            fw.append("");
                        }
                    } else {
                        fw.append("");
                        fw.append(',');
                        fw.append("");
                        fw.append(',');
                        fw.append("");
                    }

                    fw.append(',');
                    // Picks the payment-type and reference columns by the same branch order as
                    // getCellView: types 0, 2 or 3 with an accepted card show the brand (tagged in
                    // test mode) and masked last digits, type 1 shows the brand without the test
                    // tag, a type-4 card type shows its number unmasked, and anything else shows
                    // the payment type.
                    if ((tr.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[0]) || tr.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[2]) || tr.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3])) && SwiperAppUtils.acceptedCardTypes.contains(tr.cardType)) {
                        fw.append(tr.transactionMode.equalsIgnoreCase("Test") ? tr.cardType + " [TEST MODE]" : tr.cardType);
                        fw.append(',');
                        fw.append("****" + tr.cardNumber);
                    } else if (tr.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[1]) && SwiperAppUtils.acceptedCardTypes.contains(tr.cardType)) {
                        fw.append(tr.cardType);
                        fw.append(',');
                        fw.append("****" + tr.cardNumber);
                    } else if ((tr.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4]) || tr.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3]))
                            && tr.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
                        fw.append(tr.cardType);
                        fw.append(',');
                        fw.append("" + tr.cardNumber);
                    } else {
                        fw.append(tr.transactionMode.equalsIgnoreCase("Test") ? tr.paymentType + " [TEST MODE]" : tr.paymentType);
                        fw.append(',');
                        // Empty values and the literal text null both become an empty reference
                        // column.
                        if (!tr.cardNumber.equalsIgnoreCase("") && !tr.cardNumber.equalsIgnoreCase("null"))
                            fw.append("" + tr.cardNumber);
                        else fw.append("");
                    }
                    fw.append(',');
                    // Assumes billingaddressinfo is present on every completed transaction; each
                    // address part goes out unquoted.
                    fw.append(tr.billingaddressinfo.address);
                    fw.append(',');
                    fw.append(tr.billingaddressinfo.city);
                    fw.append(',');
                    fw.append(tr.billingaddressinfo.country);
                    fw.append(',');
                    fw.append(tr.billingaddressinfo.state);
                    fw.append(',');
                    fw.append(tr.billingaddressinfo.billingPostalcode);
                    fw.append(',');
                    fw.append(tr.billingaddressinfo.phoneNo);
                    fw.append(',');
                    fw.append(tr.loginAccount);
                    fw.append(',');
                    fw.append(tr.loginEmailId);
                    fw.append(',');
                    fw.append("\"" + tr.trLocation + "\"");
                    fw.append('\n');
                    csvWritten = true;
                }
            }

            // Flush and close only run when no IOException was thrown first.
            fw.flush();
            fw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param paymentTypeFlag IsList
     * @param paymentTypeName Name of card
     * @param count Count Amount of card
     * @param totalAmount Total amount of card
     * @return summary report text
     */
    public final String buildSummaryLine(boolean paymentTypeFlag, String paymentTypeName, int count, double totalAmount) {
        // The list form wraps the entry in LI tags for the HTML body; the other form starts with a
        // BR and three non-breaking spaces to indent it as plain text. Both print label, count, a
        // slash, the currency symbol and the total from getTwoDecimalPlacesValue.
        return paymentTypeFlag ? "<LI>" + paymentTypeName + ": " + +count + "/" + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmount) + "</LI>"
                : "<BR/>&nbsp;&nbsp;&nbsp;" + paymentTypeName + ": " + +count + "/" + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmount);
    }

    /**
     * Joins one summary line for each payment type gathered in paymentTotalsByType; it comes from
     * a HashMap, so the order of the lines is not fixed, and an empty map gives an empty string.
     */
    public final String buildPaymentSummary(boolean paymentType) {
        String paymentSummary = "";
        List<AmountInfo> list = new ArrayList<>(paymentTotalsByType.values());
        for (int paymentTypeCount = 0; paymentTypeCount < list.size(); paymentTypeCount++) {
            paymentSummary += buildSummaryLine(paymentType, "- " + list.get(paymentTypeCount).label, list.get(paymentTypeCount).count, list.get(paymentTypeCount).amount);
        }
        return paymentSummary;
    }

    /**
     * Formats the date to specific format.
     * @return formatted date
     */
    public final String formatDateMMddyyyy(Date date) {
        // Any exception while formatting, such as a null date, is swallowed and results in an
        // empty string.
        String outputDate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            outputDate = dateFormat.format(date);
        } catch (Exception ex) {
        }
        return outputDate;
    }


    /**
     *  on select set date to calendar view
     */
    public final void setDateLabel(View parentlayout, Date date) {
        // Marks the range as changed so the next showList filters again rather than showing the
        // unfiltered items.
        dateRefreshPending = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String outputDate = dateFormat.format(date);
        // Relies on the date layout having a nested LinearLayout as its second child with the
        // label TextView first inside it.
        TextView lblDate = (TextView) ((LinearLayout) ((LinearLayout) parentlayout).getChildAt(1)).getChildAt(0);
        lblDate.setText(outputDate);
    }


    /**
     * Override method of BaseListActivity
     */
    @Override
    public void checkList() {
    }

    /**
     * Sorts the list by the tapped header column.
     */
    public void filterFunctions(View v) {
        // The tag is the column index set in initializes; it selects the comparator field from
        // SwiperAppUtils.reportFields.
        int i = Integer.parseInt(v.getTag().toString());
        // This is the adapter's own Vector, so the sort reorders it in place and the refresh only
        // redraws it.
        Vector<TransactionObject> newItems = adapter.items;
        Collections.sort(newItems, new TransactionComparator(SwiperAppUtils.reportFields[i]));
        adapter.refreshListView(newItems);
    }

    /**
     * Renders the non-list mail body as styled text for the email's plain text extra, using the
     * flags overload on Android N and later and the older one below that.
     */
    public Spanned fromHtml() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(getbodyOfMailBody(false), 0);
        } else {
            @SuppressWarnings("deprecation")
            Spanned result = Html.fromHtml(getbodyOfMailBody(false));
            return result;
        }

    }

    /**
     * Reuses the recycled row view when one is passed and inflates a new one only when none is,
     * then fills every column from the transaction.
     */
    @Override
    public View getCellView(Object item, int position, View view, ViewGroup parent) {
        TransactionObject f = (TransactionObject) item;

        View mainView;
        if (view == null) {
            mainView = (LinearLayout) inflater.inflate(R.layout.transaction_list_body, null);
        } else {
            mainView = view;
        }

        TextView tvField0 = (TextView) mainView.findViewById(R.id.tvField0);
        tvField0.setText("" + f.transactionId);
        tvField0.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField1 = (TextView) mainView.findViewById(R.id.tvField1);
        tvField1.setText("" + f.transactionDate);
        tvField1.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField2 = (TextView) mainView.findViewById(R.id.tvField2);
        tvField2.setText("" + f.customerName);
        tvField2.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField18 = (TextView) mainView.findViewById(R.id.tvField18);
        tvField18.setText("" + f.transactionStatus);
        tvField18.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField17 = (TextView) mainView.findViewById(R.id.tvField17);
        tvField17.setText("" + f.source);
        tvField17.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField3 = (TextView) mainView.findViewById(R.id.tvField3);
        tvField3.setTypeface(SwiperAppUtils.regularFont);
        TextView tvField4 = (TextView) mainView.findViewById(R.id.tvField4);
        tvField4.setTypeface(SwiperAppUtils.regularFont);

        // Same branch order as the CSV writer, but type 1 gets a pre-auth suffix here and the
        // test-mode suffix is added afterwards for every branch.
        if ((f.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[0]) || f.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[2]) || f.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3])) && SwiperAppUtils.acceptedCardTypes.contains(f.cardType)) {
            tvField3.setText("" + f.cardType);
            tvField4.setText("****" + f.cardNumber);
        } else if (f.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[1]) && SwiperAppUtils.acceptedCardTypes.contains(f.cardType)) {
            tvField3.setText(f.cardType + " [Pre.Auth]");
            tvField4.setText("****" + f.cardNumber);
        } else if ((f.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4]) || f.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3])) && f.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
            tvField3.setText("" + f.cardType);
            tvField4.setText(f.cardNumber);
        } else {
            tvField3.setText("" + f.paymentType);
            if (!f.cardNumber.equalsIgnoreCase("") && !f.cardNumber.equalsIgnoreCase("null"))
                tvField4.setText("" + f.cardNumber);
            else tvField4.setText("");
        }
        // Appended after the branches, so a test transaction of any type gets the suffix exactly
        // once.
        if (f.transactionMode.equalsIgnoreCase("Test"))
            tvField3.setText(tvField3.getText().toString() + " [TEST MODE]");

        TextView tvField5 = (TextView) mainView.findViewById(R.id.tvField5);

        // Optional amounts show blank rather than a bare currency symbol; contribution, tax,
        // surcharge and deductible also blank out at exactly 0.00.
        if (!f.subTotalAmount.equalsIgnoreCase(""))
            tvField5.setText(SwiperAppUtils.currencySymbol + f.subTotalAmount);
        else tvField5.setText("");
        tvField5.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField6 = (TextView) mainView.findViewById(R.id.tvField6);
        if (!f.addContributionPrice.equalsIgnoreCase("") && !f.addContributionPrice.equalsIgnoreCase("0.00"))
            tvField6.setText(SwiperAppUtils.currencySymbol + f.addContributionPrice);
        else tvField6.setText("");
        tvField6.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField7 = (TextView) mainView.findViewById(R.id.tvField7);

        if (!f.totalTax.equalsIgnoreCase("") && !f.totalTax.equalsIgnoreCase("0.00"))
            tvField7.setText(SwiperAppUtils.currencySymbol + f.totalTax);
        else tvField7.setText("");
        tvField7.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField8 = (TextView) mainView.findViewById(R.id.tvField8);
        if (!f.surcharge.equalsIgnoreCase("") && !f.surcharge.equalsIgnoreCase("0.00"))
            tvField8.setText(SwiperAppUtils.currencySymbol + f.surcharge);
        else tvField8.setText("");
        tvField8.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField9 = (TextView) mainView.findViewById(R.id.tvField9);
        tvField9.setText(SwiperAppUtils.currencySymbol + f.totalAmount);
        tvField9.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField16 = (TextView) mainView.findViewById(R.id.tvField16);
        // The charged column uses the installment total only when it is neither empty nor 0.00,
        // unlike the CSV, which checks only for empty; for example an authorized row with an
        // installment total of 0.00 shows the full total here.
        tvField16.setText(f.transactionStatus.equalsIgnoreCase("Authorized") ? (!f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") && !f.reccuringInstallmentTotalCarged.equalsIgnoreCase("0.00") ? SwiperAppUtils.currencySymbol + f.reccuringInstallmentTotalCarged : SwiperAppUtils.currencySymbol + f.totalAmount) : SwiperAppUtils.currencySymbol + "0.00");
        tvField16.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField10 = (TextView) mainView.findViewById(R.id.tvField10);
        if (!f.totalTaxDeductible.equalsIgnoreCase("") && !f.totalTaxDeductible.equalsIgnoreCase("0.00"))
            tvField10.setText(SwiperAppUtils.currencySymbol + f.totalTaxDeductible);
        else tvField10.setText("");
        tvField10.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField11 = (TextView) mainView.findViewById(R.id.tvField11);
        tvField11.setTypeface(SwiperAppUtils.regularFont);
        // The signature column is drawn as a checkbox image rather than text, on only when the
        // flag string equals true in any case.
        tvField11.setBackgroundResource((f.isSignAvailable.equalsIgnoreCase("true") ? R.drawable.checkbox_on : R.drawable.checkbox_off));

        TextView tvField12 = (TextView) mainView.findViewById(R.id.tvField12);
        tvField12.setText(f.recurringType);
        tvField12.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField13 = (TextView) mainView.findViewById(R.id.tvField13);
        tvField13.setText(f.Periodicity);
        tvField13.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField14 = (TextView) mainView.findViewById(R.id.tvField14);
        tvField14.setText(f.Installments);
        tvField14.setTypeface(SwiperAppUtils.regularFont);

        TextView tvField15 = (TextView) mainView.findViewById(R.id.tvField15);
        tvField15.setText(f.trLocation);
        tvField15.setTypeface(SwiperAppUtils.regularFont);

        // The position tag is read back by the list's item click handler to pick the detail page.
        mainView.setTag("" + position);
        return mainView;
    }

    /**
     * to fetch total count and total for card
     *
     */
    public void getTotalsandRportsEmailShare() {
        // Every counter and the map are reset first, so running it again on a new selection does
        // not add to the old totals.
        vaultCount = 0;
        visaCount = 0;
        masterCardCount = 0;
        discoverCount = 0;
        amexCount = 0;
        jcbCount = 0;
        echeckCount = 0;
        vaultTotal = 0;
        visaTotal = 0;
        masterCardTotal = 0;
        discoverTotal = 0;
        amexTotal = 0;
        jcbTotal = 0;
        echeckTotal = 0;
        paymentTotalsByType.clear();
        for (int i = 0, length = SwiperAppUtils.completedTransactions.size(); i < length; i++) {
            TransactionObject f = SwiperAppUtils.completedTransactions.get(i);
            // Rows without a vault id are skipped entirely and appear in no count or total.
            if (f.vaultguid.equalsIgnoreCase("")) continue;
            vaultCount += 1;
            // Every counted row adds to the count, but only authorized rows add money; the amount
            // is the installment total when present, otherwise the full total, and a value that is
            // not numeric throws NumberFormatException.
            if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                vaultTotal += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
            // Each nested check tests both paymentType and cardType, so the first brand matched in
            // the order Visa, MasterCard, American Express, JCB, Discover, then payment type 4
            // takes the row, and each row lands in exactly one bucket.
            if (!f.paymentType.equalsIgnoreCase("Visa") && !f.cardType.equalsIgnoreCase("Visa")) {
                if (!f.paymentType.equalsIgnoreCase("MasterCard") && !f.cardType.equalsIgnoreCase("MasterCard")) {
                    if (!f.paymentType.equalsIgnoreCase("American Express") && !f.cardType.equalsIgnoreCase("American Express")) {
                        if (!f.paymentType.equalsIgnoreCase("JCB") && !f.cardType.equalsIgnoreCase("JCB")) {
                            if (!f.paymentType.equalsIgnoreCase("Discover") && !f.cardType.equalsIgnoreCase("Discover")) {
                                if (!f.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4]) && !f.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
                                    // Types that match no named brand are grouped by their
                                    // paymentType text; the first row of a type creates its entry
                                    // with a count of one.
                                    if (paymentTotalsByType.containsKey(f.paymentType)) {
                                        paymentTotalsByType.get(f.paymentType).count += 1;
                                        if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                                            paymentTotalsByType.get(f.paymentType).amount += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                                    } else {
                                        AmountInfo amountInfo = new AmountInfo();
                                        amountInfo.label = f.paymentType;
                                        amountInfo.count += 1;
                                        if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                                            amountInfo.amount += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                                        paymentTotalsByType.put(f.paymentType, amountInfo);
                                    }
                                } else {
                                    if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                                        echeckTotal += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                                    echeckCount += 1;
                                }
                            } else {
                                if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                                    discoverTotal += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                                discoverCount += 1;
                            }
                        } else {
                            if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                                jcbTotal += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                            jcbCount += 1;
                        }
                    } else {
                        if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                            amexTotal += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                        amexCount += 1;
                    }
                } else {
                    if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                        masterCardTotal += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                    masterCardCount += 1;
                }
            } else {
                if (f.transactionStatus.equalsIgnoreCase("Authorized"))
                    visaTotal += Double.parseDouble(f.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? f.totalAmount : f.reccuringInstallmentTotalCarged);
                visaCount += 1;
            }
        }
    }

    /***
     * get Transaction Value, "0" for any zero amount
     */
    public String getTransactionValue(String rules) {
        // Only the three exact spellings of zero are changed to 0; every other value, including
        // null, is returned unchanged.
        if (rules != null && (rules.equalsIgnoreCase("0") || rules.equalsIgnoreCase("0.0") || rules.equalsIgnoreCase("0.00"))) {
            return "0";
        }
        return rules;
    }

    /**
     * Get body of mail
     */
    public String getbodyOfMailBody(boolean htmlBody) {
        // The format string has twelve placeholders, filled in order by user, device, both dates,
        // the overall vault count and total, six fixed brand lines and finally the other payment
        // types; the flag picks the list form or the indented line-break form for both the
        // template and each brand line.
        return String.format((htmlBody) ? "<P>The attached report is based on Swiper1 activities. The following provides additional information:<BR/><BR/>Summary Report: <UL style=\"list-style-type:circle\"><LI>      User: %s</LI><LI>      Device ID: %s</LI><LI>      Start Date: %s</LI><LI>      End Date: %s</LI><LI>      Transactions Count/Amount: %s</LI><LI>      Payment Type- Count/Amount </LI>%s%s%s%s%s%s%s</UL>For information regarding the report please contact your administrator.<BR/><BR/>Regards,<BR/>Acme Giving [support@acmegiving.example]<BR/></P>" : "The attached report is based on Swiper1 activities. The following provides additional information:<BR/><BR/> Summary Report: <BR/><BR/>&nbsp;&nbsp;&nbsp;- User: %s<BR/>&nbsp;&nbsp;&nbsp;- Device ID: %s<BR/>&nbsp;&nbsp;&nbsp;- Start Date: %s<BR/>&nbsp;&nbsp;&nbsp;- End Date: %s<BR/>&nbsp;&nbsp;&nbsp;- Transactions Count/Amount: %s<BR/>&nbsp;&nbsp;&nbsp;- Payment Type- Count/Amount%s%s%s%s%s%s%s<BR/><BR/>For information regarding the report please contact your administrator.<BR/><BR/>Regards,<BR/>Acme Giving [support@acmegiving.example]<BR/>",
                SwiperAppUtils.userAccount.userId, SwiperAppUtils.deviceId,
                SwiperAppUtils.reportStartDate, SwiperAppUtils.reportEndDate,
                vaultCount + "/" + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(vaultTotal),
                buildSummaryLine(htmlBody, "- Visa", visaCount, visaTotal),
                buildSummaryLine(htmlBody, "- MasterCard", masterCardCount, masterCardTotal),
                buildSummaryLine(htmlBody, "- Discover", discoverCount, discoverTotal),
                buildSummaryLine(htmlBody, "- Amex", amexCount, amexTotal),
                buildSummaryLine(htmlBody, "- JCB", jcbCount, jcbTotal),
                buildSummaryLine(htmlBody, "- e-check", echeckCount, echeckTotal), buildPaymentSummary(htmlBody));
    }

    /**
     * Builds the report screen inside the base layout's middle area, then wires the header sort,
     * the date pickers and the two report buttons.
     */
    @Override
    public void initializes() {
        slideHolder.setAllowInterceptTouch(true);
        reloadOnResume = false;
        mainScrollView.setVisibility(LinearLayout.GONE);
        middleLayout.setVisibility(LinearLayout.VISIBLE);
        btnBack.setVisibility(Button.VISIBLE);
        middleLayout.removeAllViews();

        headerLayout = (LinearLayout) layoutInflater.inflate(R.layout.transaction_list_header, null);
        // The header layout is added before any lookups, because the findViewById calls below
        // search the activity's view tree for its children.
        middleLayout.addView(headerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        headerContainer = (LinearLayout) headerLayout.findViewById(R.id.llAurTr);
        bodyHeaderLayout = (LinearLayout) headerContainer.findViewById(R.id.llBodyHeader);
        HorizontalScrollView hsv = (HorizontalScrollView) headerContainer.findViewById(R.id.hsvProgram);
        inflater = getLayoutInflater();

        loaderImage = (ImageView) findViewById(R.id.ivLeft);
        ImageView loaderImageRight = (ImageView) findViewById(R.id.ivRight);
        loaderImage.setVisibility(View.GONE);

        headerTextViews[0] = (TextView) findViewById(R.id.tvHdField0);
        headerTextViews[1] = (TextView) findViewById(R.id.tvHdField1);
        headerTextViews[2] = (TextView) findViewById(R.id.tvHdField2);
        headerTextViews[3] = (TextView) findViewById(R.id.tvHdField3);
        headerTextViews[4] = (TextView) findViewById(R.id.tvHdField4);
        headerTextViews[5] = (TextView) findViewById(R.id.tvHdField5);
        headerTextViews[6] = (TextView) findViewById(R.id.tvHdField6);
        headerTextViews[7] = (TextView) findViewById(R.id.tvHdField7);
        headerTextViews[8] = (TextView) findViewById(R.id.tvHdField8);
        headerTextViews[9] = (TextView) findViewById(R.id.tvHdField9);
        headerTextViews[10] = (TextView) findViewById(R.id.tvHdField10);
        headerTextViews[11] = (TextView) findViewById(R.id.tvHdField11);
        headerTextViews[12] = (TextView) findViewById(R.id.tvHdField12);
        headerTextViews[13] = (TextView) findViewById(R.id.tvHdField13);
        headerTextViews[14] = (TextView) findViewById(R.id.tvHdField14);
        headerTextViews[15] = (TextView) findViewById(R.id.tvHdField15);
        headerTextViews[16] = (TextView) findViewById(R.id.tvHdField16);
        headerTextViews[17] = (TextView) findViewById(R.id.tvHdField17);
        headerTextViews[18] = (TextView) findViewById(R.id.tvHdField18);

        // The loop runs over all 19 views, so every one of them must exist in the inflated header
        // layout.
        for (int i = 0; i < headerTextViews.length; i++) {
            headerTextViews[i].setTypeface(SwiperAppUtils.boldFont);
            headerTextViews[i].setTag("" + i);
            headerTextViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sorting is ignored while the list is empty.
                    if (items != null && items.size() > 0)
                        filterFunctions(v);
                }
            });
        }

        startDateLayout = findViewById(R.id.llStartDate);
        // The tag tells showDatePicker which of the two dates it is changing.
        startDateLayout.setTag("startDate");
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        endDateLayout = findViewById(R.id.llEndDate);
        endDateLayout.setTag("endDate");
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        // Runs before the report buttons are wired up, and all the base class controls set up here
        // are in place by then.
        initializesControl();

        // First button
        printSummaryButton = (Button) findViewById(R.id.btnPrintSummaryReport);
        printSummaryButton.setTypeface(SwiperAppUtils.boldFont);
        printSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.items != null && adapter.items.size() > 0) {
                    // Both report buttons publish the currently filtered rows and the formatted
                    // date range through shared SwiperAppUtils fields. The printer activity and
                    // the CSV writer read them from there. The range goes into the reportStartDate and
                    // reportEndDate fields, and later steps read it back from those same fields.
                    SwiperAppUtils.completedTransactions = adapter.items;
                    SwiperAppUtils.reportStartDate = formatDateMMddyyyy(getStartDate(TransactionReportActivity.this));
                    SwiperAppUtils.reportEndDate = formatDateMMddyyyy(getEndDate(TransactionReportActivity.this));
                    showPopup();
                }
            }
        });

        // Second button
        printDetailButton = (Button) findViewById(R.id.btnPrintDetailReport);
        printDetailButton.setTypeface(SwiperAppUtils.boldFont);
        printDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the summary button, this path writes the CSV, then counts the totals,
                // then shares; the share step needs both the file path and the counters filled, so
                // this order must be kept.
                if (adapter != null && adapter.items != null && adapter.items.size() > 0) {
                    SwiperAppUtils.completedTransactions = adapter.items;

                    SwiperAppUtils.reportStartDate = formatDateMMddyyyy(getStartDate(TransactionReportActivity.this));
                    SwiperAppUtils.reportEndDate = formatDateMMddyyyy(getEndDate(TransactionReportActivity.this));
                    createReportFile();
                    getTotalsandRportsEmailShare();
                    shareReportByEmail();
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    /**
     * While the report popup is showing, back only closes it and stays on this screen.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // A popup left open when another screen was shown is closed on return.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        super.onResume();
    }

    @Override
    public void onStart() {
        // Runs before the base onStart.
        isMenuActivity(); // Check for Menu Activity
        super.onStart();
    }

    /***
     * show date picker.
     */
    public void showDatePicker(final View v) {
        final String tag = v.getTag().toString();
        // The picker opens on the date currently chosen for the tapped field.
        final Date dateToUse = tag.equalsIgnoreCase("startDate") ? startDate : endDate;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateToUse);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The deprecated constructor takes years counted from 1900 and a zero-based month,
                // and gives midnight local time on the picked day.
                Date newDate = new Date(year - 1900, month, dayOfMonth);
                if (tag.equalsIgnoreCase("startDate")) {
                    // A start date is rejected only when it is after both the end date and today;
                    // a start after the end date but not after today also moves the end date to
                    // the new start, so the range never ends before it begins.
                    if (isOnOrAfter(newDate, getEndDate(TransactionReportActivity.this)) != 1 && isOnOrAfter(newDate, getToday(TransactionReportActivity.this)) != 1) {
                        showDialogMessageOK(null, "Please select a valid date");
                        return;
                    } else if (isOnOrAfter(newDate, getEndDate(TransactionReportActivity.this)) != 1)
                        setEndDate(TransactionReportActivity.this, newDate);

                    setStartDate(TransactionReportActivity.this, newDate);
                    updateDateLabel(TransactionReportActivity.this, v, newDate);
                    // The end label is refreshed every time because the branch above may have
                    // moved the end date.
                    updateDateLabel(TransactionReportActivity.this, getEndDateLayout(TransactionReportActivity.this), getEndDate(TransactionReportActivity.this));

                    applyDateFilter();

                } else {
                    // An end date later than today is refused; an accepted one on or before the
                    // current start also pulls the start date to the same day.
                    if (isOnOrAfter(newDate, getToday(TransactionReportActivity.this)) == 1) {

                        // Move the start date back when the new end date precedes it
                        if (isOnOrAfter(newDate, getStartDate(TransactionReportActivity.this)) == 1) {
                            setStartDate(TransactionReportActivity.this, newDate);
                            updateDateLabel(TransactionReportActivity.this, getStartDateLayout(TransactionReportActivity.this), newDate);
                        }

                        setEndDate(TransactionReportActivity.this, newDate);
                        updateDateLabel(TransactionReportActivity.this, v, newDate);
                        applyDateFilter();

                    } else {
                        showDialogMessageOK(null, "Please select a valid date");
                        return;
                    }
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void showList() {
        // Each call builds a fresh ListView and adapter in place of the previous ones.
        bodyHeaderLayout.removeAllViews();
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setFadingEdgeLength(0);
        bodyHeaderLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Log.e("list width", bodyHeaderLayout.getWidth() + "");
        // The adapter starts empty; the filter or the refresh below fills it.
        adapter = new BaseListActivity.VectorListAdapter<>(null);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                int tmpPosition = Integer.parseInt(view.getTag().toString());
                Intent detailIntent = new Intent(TransactionReportActivity.this, TransactionReportDetailViewPageActivity.class);
                // Publishes the visible rows so the detail screen can index them with the passed
                // position.
                SwiperAppUtils.completedTransactions = TransactionReportActivity.this.adapter.items;
                detailIntent.putExtra("AddNew", false);
                detailIntent.putExtra("itemPosition", "" + tmpPosition);
                startActivity(detailIntent);
            }
        });

        if (dateRefreshPending) {
            // The filter and label updates are posted to run after the current message, by which
            // point the list and the date layouts are attached.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    applyDateFilter();
                    updateDateLabel(TransactionReportActivity.this, getStartDateLayout(TransactionReportActivity.this), getStartDate(TransactionReportActivity.this));
                    updateDateLabel(TransactionReportActivity.this, getEndDateLayout(TransactionReportActivity.this), getEndDate(TransactionReportActivity.this));
                    hideLoader();
                }
            });

        } else {
            adapter.refreshListView(items);
            hideLoader();
        }
    }

    @Override
    public void showListData() {
        // Reads every stored transaction and keeps it in the shared pending list, which is what
        // applyDateFilter narrows.
        TransactionDao tempDao = new TransactionDao();
        items = tempDao.SelectAll();
        SwiperAppUtils.pendingTransactions = items;
    }


    /*** Function to show popup window*/

    public void showPopup() {
        // Does nothing unless the summary button has published at least one row.
        if (SwiperAppUtils.completedTransactions.size() > 0) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Any popup already showing is closed first, so only one is open at a time.
            View layout = layoutInflater.inflate(R.layout.two_button_popup, (ViewGroup) findViewById(R.id.dontRecordPopup));
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

            Button printBtn = (Button) layout.findViewById(R.id.btnPrintOption);
            printBtn.setText(getResources().getString(R.string.print_summaryPrint));
            printBtn.setTypeface(SwiperAppUtils.regularFont);
            printBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both options close the popup and open the printer screen; they differ only
                    // in the CALLFROM constant, which selects the summary or the report mode
                    // there.
                    getPopupWindow(TransactionReportActivity.this).dismiss();
                    Intent tranIntent = new Intent(TransactionReportActivity.this, ZenratoPrinterActivity.class);
                    tranIntent.putExtra("CALLFROM", CONSTANTOBJ.TRANSACTION_SUMMARY);
                    startActivity(tranIntent);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                }
            });

            Button emailBtn = (Button) layout.findViewById(R.id.btnEmailOption);
            emailBtn.setText(getResources().getString(R.string.print_summaryEmail));
            emailBtn.setTypeface(SwiperAppUtils.regularFont);
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPopupWindow(TransactionReportActivity.this).dismiss();
                    Intent tranIntent = new Intent(TransactionReportActivity.this, ZenratoPrinterActivity.class);
                    tranIntent.putExtra("CALLFROM", CONSTANTOBJ.TRANSACTION_REPORT);
                    startActivity(tranIntent);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                }
            });
        }
    }

    /**
     * Static accessors that take the activity explicitly; the anonymous listeners above use them
     * to read and change the activity's date state and popup.
     */
    public static LinearLayout getStartDateLayout(TransactionReportActivity t) {
        return t.startDateLayout;
    }

    public static Date getStartDate(TransactionReportActivity t) {
        return t.startDate;
    }

    /**
     * Returns the date just stored, so the call can also be used as a value.
     */
    public static Date setStartDate(TransactionReportActivity t, Date startDate) {
        return t.startDate = startDate;
    }

    /**
     * Goes through setDateLabel, so each label update also sets dateRefreshPending to true.
     */
    public static void updateDateLabel(TransactionReportActivity t, View parentlayout, Date date) {
        t.setDateLabel(parentlayout, date);
    }

    public static LinearLayout getEndDateLayout(TransactionReportActivity t) {
        return t.endDateLayout;
    }

    /**
     * Gives the same 1 or 0 result as isOnOrAfter, with the first date on or before the second by
     * calendar day.
     */
    public static int isDateOnOrAfter(TransactionReportActivity t, Date argDate1, Date argDate2) {
        return t.isOnOrAfter(argDate1, argDate2);
    }

    public static String formatDate(TransactionReportActivity t, Date date) {
        return t.formatDateMMddyyyy(date);
    }

    public static Date getToday(TransactionReportActivity t) {
        return t.today;
    }

    public static PopupWindow getPopupWindow(TransactionReportActivity t) {
        return t.popupWindow;
    }

    public static Date getEndDate(TransactionReportActivity t) {
        return t.endDate;
    }

    /**
     * Sets the end date with no range check; the date picker handler does the checks before
     * calling it.
     */
    public static Date setEndDate(TransactionReportActivity t, Date endDate) {
        return t.endDate = endDate;
    }

    /**
     * Writes the CSV only; to email it, also call getTotalsandRportsEmailShare and then
     * startEmailShare.
     */
    public static void startCsvExport(TransactionReportActivity t) {
        t.createReportFile();
    }

    public static void startEmailShare(TransactionReportActivity t) {
        t.shareReportByEmail();
    }

    /**
     * Filters again from the cached pending list using the current start and end dates.
     */
    public static void startDateFilter(TransactionReportActivity t) {
        t.applyDateFilter();
    }

}

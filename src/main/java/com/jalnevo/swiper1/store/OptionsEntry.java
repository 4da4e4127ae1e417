/*
 * Runs a screen for adding, editing and deleting option values (title, label, price, SKU, FMV and
 * image) of one product, stored through OptionsStore. initializes() builds the whole screen again
 * each time it runs: it reads intent extras only on the first pass, loads the product's
 * TransactionItem, inflates a fresh entry form, wires its listeners and lists the existing option
 * groups with edit and delete controls. Saving, deleting and image loading all end by calling
 * initializes() again. An image comes from the camera or the gallery through showPopup();
 * onActivityResult() scans or copies the file, and fetchImage() then rebuilds the screen. The
 * fields imagePath, imageUrl, currentOption, existingOption and editingExisting carry state
 * between these steps and are reset after each save or delete.
 */
package com.jalnevo.swiper1.store;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.Limits;
import app.ImageLoader;
import app.SwiperAppUtils;
import app.database.OptionsStore;
import app.database.ProductStoreDao;
import app.ui.ListPickerDialog;
import app.util.ImageUtils;
import app.util.PaymentUtils;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Vector;

public class OptionsEntry extends BaseMenuActivity {

    /**
     * Only one picker popup is kept; showPopup() dismisses a showing one before it creates
     * another.
     */
    public PopupWindow imagePopup = null;
    /**
     * Bare file name ("<millis>.png") of the last capture or pick target, set in showPopup() and
     * cleared after a save or delete.
     */
    public String imagePath = "";
    /**
     * URI path of the pending capture or pick target; while non-empty, a new image is pending and
     * its file name becomes the saved option's imageid. It is cleared on a cancelled result, an
     * unresolvable pick, or a "No Image" tag at save time.
     */
    public String imageUrl = "";
    /**
     * Product whose options are edited. It comes from the "productid" extra, or from the optionId
     * of an option opened for editing, and is written into the optionId of every option saved
     * here.
     */
    public long productId = 0;
    /**
     * Item price from the intent. It sets the price label and bounds negative option prices in the
     * price watcher.
     */
    public double basePrice = 0;
    public ImageLoader imageLoader;
    /**
     * The two request codes tell camera results from gallery results in onActivityResult().
     */
    public static int captureRequestCode = 100;
    public static int pickRequestCode = 300;
    public OptionsStore optionStore = new OptionsStore();
    /**
     * Titles already stored for this product; when the list is empty, the "use existing" control
     * is hidden.
     */
    public Vector<String> optionTitles = new Vector<String>();
    public LinearLayout manualEntryView, optionSelectionLayout;
    public EditText titleEdit, priceEdit, labelEdit, fmvEdit, skuEdit;
    public TextView additionalPriceLabel, priceLabel, nameLabel, typeLabel, skuLabel;
    public ImageView optionImage;
    public Button cancelButton;
    /**
     * True while the form shows a stored option. saveOption() passes it to InsertOption as the
     * update flag.
     */
    public boolean editingExisting = false;
    public LinearLayout useExistingLayout, saveLayout, priceSymbolLayout, fmvLayout;
    public File imageDir, imageFile;
    public String productName = "";
    /**
     * Intent extras are read only while this is null, so they are read on the first initializes()
     * call only; each later call reloads it by productId.
     */
    public TransactionItem transactionItem = null;
    public ProductStoreDao transactionStore = new ProductStoreDao();
    /**
     * existingOption is the stored option loaded into the form, optionToDelete is set by a value's
     * delete control, and currentOption collects the typed values.
     */
    public OptionsObject existingOption, optionToDelete = null, currentOption = null;

    public MediaScannerConnection mediaScanner;
    /**
     * Set to true on the UI thread once a capture scan has finished and any fetch has started.
     */
    public boolean scanCompleted;

    /**
     * Used only after a camera capture: connecting starts a scan of imagePath, and completion
     * disconnects and reloads the screen from the new image.
     */
    private class MediaScanCallback implements MediaScannerConnection.MediaScannerConnectionClient {

        public void onMediaScannerConnected() {
            mediaScanner.scanFile(imagePath, "image/*");
        }

        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
            // fetchImage() shows a loader and starts an AsyncTask, so this work is posted to the
            // UI thread instead of running in the scanner callback.
            OptionsEntry.this.runOnUiThread(new Runnable() {
                public void run() {

                    if (imageUrl != null && !imageUrl.equalsIgnoreCase(""))
                        fetchImage(imageUrl);
                    scanCompleted = true;
                }
            });
        }

    }

    /**
     * Copies the whole source channel into destFile from position 0. A missing source returns
     * without touching destFile, which the pick path has already created empty.
     */
    public final void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }

        FileChannel source = null;
        FileChannel destination = null;
        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();
        if (destination != null && source != null) {
            destination.transferFrom(source, 0, source.size());
        }
        if (source != null) {
            source.close();
        }
        if (destination != null) {
            destination.close();
        }

    }

    /**
     * Runs after validation in the save handler. With editingExisting set, it updates
     * existingOption in place; otherwise it inserts a new option. It then resets the image and
     * edit state and rebuilds the screen so the listed groups show the change.
     */
    public final void saveOption() {
        if (editingExisting)

            optionStore.InsertOption(existingOption, currentOption, true);
        else
            optionStore.InsertOption(null, currentOption, false);

        Toast.makeText(OptionsEntry.this, getResources().getString(R.string.optionsaved), Toast.LENGTH_SHORT).show();
        imagePath = "";
        imageUrl = "";
        currentOption = null;
        existingOption = null;
        optionImage.setBackgroundDrawable(null);
        optionImage.setImageBitmap(null);
        optionImage.setImageResource(R.drawable.add_pic1);
        existingOption = null;
        editingExisting = false;

        // Rebuilding with currentOption null makes fillFormFromOption() start from a new empty
        // option.
        initializes();
        clearInputFields();

    }

    /**
     * The FMV field is cleared and shown only when sales-tax deduction is on. Otherwise it is made
     * INVISIBLE, which keeps its space in the layout, and its text is left as it was.
     */
    public final void clearInputFields() {
        titleEdit.setText("");
        priceEdit.setText("");
        labelEdit.setText("");
        skuEdit.setText("");
        if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
            fmvEdit.setText("");
            fmvLayout.setVisibility(View.VISIBLE);
        } else {
            fmvLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The EditText's tag holds the last chosen title and is passed as the preselected choice. A
     * pick updates both tag and text, moves the cursor to the end and closes the dialog.
     */
    public final void showTitleChoices(final Vector<String> choices, final EditText editText) {

        final ListPickerDialog dialog = new ListPickerDialog(this, "Option Titles", true);

        dialog.setSingleChoiceItems(choices, editText.getTag(), new ListPickerDialog.OnSelectListener() {

            public void onClick(ListPickerDialog yourDialog, Object choice) {

                editText.setTag((String) choice);
                editText.setText(choice.toString());
                editText.setSelection(editText.getText().toString().length());
                yourDialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Checks the cache under the imagePath field but stores under path, so the two keys match only
     * when showImage() was called with imagePath. A failed load shows the add-picture drawable and
     * tags the view "No Image", which the save handler reads to drop the pending image.
     */
    public final void loadOptionImage(ImageView imageView, String path) {
        Bitmap bitmap = imageLoader.bitmapCache.get(imagePath.trim());
        if (bitmap == null) {
            bitmap = imageLoader.getBitmapPhototaken(path);
        }
        if (bitmap != null) {
            imageLoader.bitmapCache.put(path, bitmap);
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);

        } else {
            imageView.setImageResource(R.drawable.add_pic1);
            imageView.setTag("No Image");

        }
    }

    /**
     * Each group with at least one value gets a cell. Empty groups are skipped, but the index
     * passed on is still the group's position in vctOptionsMains, so cells map back to the right
     * group.
     */
    public final void populateOptionGroups(TransactionItem transactionItem, LinearLayout container) {
        container.removeAllViews();
        container.setTag(transactionItem);
        for (int i = 0; i < transactionItem.vctOptionsMains.size(); i++) {

            if (transactionItem.vctOptionsMains.get(i).vecoObjects.size() > 0) {

                LinearLayout optionLayout = createOptionGroupCell(i, transactionItem.vctOptionsMains.get(i).selectedPosition, transactionItem);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                container.addView(optionLayout, layoutParams);
            }

        }
    }

    /**
     * The inflated cell is expected to have a header at child 0, with the title TextView as its
     * first child, and the values container at child 1. The cell and its list are tagged with the
     * group index, and the header with selectedPosition.
     */
    public final LinearLayout createOptionGroupCell(int tag, int selectedPosition, TransactionItem transactionItem) {
        final LinearLayout optionCell = (LinearLayout) layoutInflater.inflate(R.layout.moreoption_cell, null);
        final LinearLayout optionListContainer = (LinearLayout) optionCell.findViewById(R.id.llOptionList);
        optionCell.setTag(tag);
        optionCell.getChildAt(0).setTag(selectedPosition);
        optionListContainer.setTag(tag);

        ((TextView) ((LinearLayout) optionCell.getChildAt(0)).getChildAt(0)).setText(transactionItem.vctOptionsMains.get(tag).title);
        ((TextView) ((LinearLayout) optionCell.getChildAt(0)).getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        populateOptionValues(transactionItem, (LinearLayout) optionCell.getChildAt(1), tag);
        optionListContainer.setVisibility(View.VISIBLE);
        return optionCell;
    }

    /**
     * Builds one cell per value in the group, with these children: 0 thumbnail, 1 label, 2 price
     * text, 3 hidden image, 4 edit control, 5 delete control. Each cell is tagged with its
     * OptionsObject, so the click handlers find the option through view.getParent().getTag(). It
     * also writes the item's description into each value's productName.
     */
    public final void populateOptionValues(TransactionItem transactionItem, LinearLayout optionValuesLayout, int itemPosition) {
        // The visibility test counts groups, not the values of this group.
        if (transactionItem.vctOptionsMains.size() != 0)
            optionValuesLayout.setVisibility(View.VISIBLE);
        for (int optionValuePosition = 0; optionValuePosition < transactionItem.vctOptionsMains.get(itemPosition).vecoObjects.size(); optionValuePosition++) {
            LinearLayout optionValueCell = (LinearLayout) layoutInflater.inflate(R.layout.moreoptionvalue_cell_settings, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionValuesLayout.addView(optionValueCell, layoutParams);

            OptionsObject optionObject = transactionItem.vctOptionsMains.get(itemPosition).vecoObjects
                    .get(optionValuePosition);
            optionObject.productName = transactionItem.description;
            optionValueCell.setTag(optionObject);
            ((TextView) optionValueCell.getChildAt(4)).setTag(transactionItem.untPrice);
            if (!optionObject.imageid.equalsIgnoreCase("")) {
                Log.e("img Id", optionObject.imageid + " test  " + optionObject.optionId);
                ((ImageView) optionValueCell.getChildAt(0)).setVisibility(View.VISIBLE);
                imageLoader.displayImage(optionObject.imageid, ((ImageView) optionValueCell.getChildAt(0)), R.drawable.no_image, 0);

            } else {
                ((ImageView) optionValueCell.getChildAt(0)).setVisibility(View.VISIBLE);
                ((ImageView) optionValueCell.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.no_image));

            }

            ((TextView) optionValueCell.getChildAt(1)).setTag(optionObject.type);
            ((TextView) optionValueCell.getChildAt(1)).setText(optionObject.type);
            // Zero and positive prices read "add"; negative ones read "deduct" with the absolute
            // value, so -2.5 shows "deduct " + symbol + the two-decimal form of 2.5.
            if (optionObject.unitprice >= 0)
                ((TextView) optionValueCell.getChildAt(2)).setText("add " + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(optionObject.unitprice));
            else
                ((TextView) optionValueCell.getChildAt(2)).setText("deduct " + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(Math.abs(optionObject.unitprice)));
            ((TextView) optionValueCell.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) optionValueCell.getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);
            ((ImageView) optionValueCell.getChildAt(3)).setTag(optionObject);
            ((ImageView) optionValueCell.getChildAt(3)).setVisibility(View.GONE);
            ((TextView) optionValueCell.getChildAt(4)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Any pending picture is dropped first, so showOption() falls back to the
                    // option's stored imageid.
                    imagePath = "";
                    imageUrl = "";
                    optionImage.setBackgroundDrawable(null);
                    optionImage.setImageBitmap(null);
                    optionImage.setImageResource(R.drawable.add_pic1);

                    showOption((OptionsObject) ((LinearLayout) view.getParent()).getTag());
                    // Set after showOption(), which does not change it, so the next save takes the
                    // update path.
                    editingExisting = true;

                }
            });

            ((TextView) optionValueCell.getChildAt(5)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only remembered here; getRefreshData() deletes this option.
                    optionToDelete = (OptionsObject) ((LinearLayout) view.getParent()).getTag();

                    showOptionDeleteDialog();
                }
            });
        }
    }

    /**
     * The "StoreOptions" tag is passed to showCustomDialog(); optionToDelete must already be set
     * when this is called.
     */
    public void showOptionDeleteDialog() {
        showCustomDialog(OptionsEntry.this, getResources().getString(R.string.alert), getResources()
                        .getString(R.string.areyousuretodeleteOption), getResources().getString(R.string.yesText),
                getResources().getString(R.string.cancel), "StoreOptions", true);
    }

    /**
     * Copies the typed values into currentOption before the image picker opens, so
     * fillFormFromOption() can restore them after the screen is rebuilt. Blank title, SKU or label
     * keep the option's earlier value, while a blank price or "-" becomes 0.0 and a blank FMV
     * becomes 0.0. currentOption must be non-null, which the end of initializes() ensures.
     */
    public final void readInputsIntoOption() {

        if (!(titleEdit.getText().toString().trim() == null) && !titleEdit.getText().toString().trim().equalsIgnoreCase(""))
            currentOption.title = titleEdit.getText().toString().trim();

        if (skuEdit.getText().toString().trim() != null && !skuEdit.getText().toString().trim().equalsIgnoreCase(""))
            currentOption.SKU = skuEdit.getText().toString().trim();

        if (!(priceEdit.getText().toString().trim() == null) && !priceEdit.getText().toString().trim().equalsIgnoreCase("")
                && !priceEdit.getText().toString().trim().equalsIgnoreCase("-"))
            currentOption.unitprice = Double.parseDouble(priceEdit.getText().toString().trim());
        else
            currentOption.unitprice = 0.0;
        if (!(labelEdit.getText().toString().trim() == null) && !labelEdit.getText().toString().trim().equalsIgnoreCase(""))
            currentOption.type = labelEdit.getText().toString().trim();

        if (!(fmvEdit.getText().toString().trim() == null) && !fmvEdit.getText().toString().trim().equalsIgnoreCase(""))
            currentOption.FMV = Double.parseDouble(fmvEdit.getText().toString());
        else
            currentOption.FMV = 0.0;

    }

    /**
     * A null or empty path leaves the current picture as it is. Otherwise the trimmed path becomes
     * the view's tag, which the image click handler tests for "://".
     */
    public final void showImage(String path) {
        if (path != null && !path.equalsIgnoreCase("")) {
            optionImage.setBackgroundDrawable(null);
            optionImage.setImageBitmap(null);
            optionImage.setTag(path.trim());
            loadOptionImage(optionImage, path.trim());
        }
    }

    /**
     * Rotates the cached copy of the image in the background, then on the UI thread hides the
     * loader, points an edited option's imageid at the pending file name and rebuilds the screen.
     * The rebuild shows imagePath because imageUrl is still set.
     */
    public final void fetchImage(final String path) {

        showLoader("please wait..");
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... params) {
                try {
                    String photo = ImageLoader.getRightAngleImage(imageLoader.fileCache
                            .getFile(ImageUtils.getImageNameFromUrl(path)));

                    return photo;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    // Any failure, including an Error, falls back to returning the given path, so
                    // onPostExecute() runs either way.
                    return path;
                }
            }

            @Override
            public void onPostExecute(String photourl) {
                super.onPostExecute(photourl);

                hideLoader();
                if (existingOption != null)
                    existingOption.imageid = ImageUtils.getImageNameFromUrl(imageUrl);
                initializes();

            }
        }.execute();
    }

    /**
     * Two options match when title and label are equal ignoring case, so "Size"/"Large" matches
     * "size"/"LARGE". Price, SKU, FMV and image are not compared.
     */
    public boolean compare(OptionsObject optionsObject1, OptionsObject optionsObject2) {
        if (!optionsObject1.title.equalsIgnoreCase(optionsObject2.title))
            return false;
        if (!optionsObject1.type.equalsIgnoreCase(optionsObject2.type))
            return false;
        return true;

    }

    /**
     * A null option resets the save label and clears the fields. A stored option fills every
     * field; a zero FMV shows as blank. Its picture is the pending imagePath when a new image is
     * waiting, else its stored imageid. productId is parsed from the option's optionId, which
     * therefore has to hold a numeric product id.
     */
    public final void showOption(OptionsObject thisOption) {

        existingOption = thisOption;

        if (existingOption != null) {

            titleEdit.setText(existingOption.title);
            labelEdit.setText(existingOption.type);
            skuEdit.setText(existingOption.SKU);
            priceEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(existingOption.unitprice));
            if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
                if (existingOption.FMV != 0.0)
                    fmvEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(existingOption.FMV));
                else
                    fmvEdit.setText("");
                fmvLayout.setVisibility(View.VISIBLE);
            } else
                fmvLayout.setVisibility(View.INVISIBLE);

            if (imageUrl != null && !imageUrl.equalsIgnoreCase(""))
                showImage(imagePath);
            else if (!existingOption.imageid.equalsIgnoreCase(""))
                showImage(existingOption.imageid);

            productId = Long.parseLong(existingOption.optionId);
            ((TextView) saveLayout.getChildAt(1)).setText(getResources().getString(R.string.savechanges));
        } else {
            ((TextView) saveLayout.getChildAt(1)).setText(getResources().getString(R.string.saveTexts));
            clearInputFields();
        }

    }

    /**
     * Runs last in initializes(). With no currentOption, it creates an empty one and clears the
     * fields. Otherwise it writes back only the non-empty text values and the non-zero price and
     * FMV over what showOption() set. In both cases optionId is stamped with productId.
     */
    public final void fillFormFromOption() {

        if (currentOption == null) {
            currentOption = new OptionsObject();
            clearInputFields();
        } else if (currentOption != null) {

            if (currentOption.title != null && !currentOption.title.equalsIgnoreCase(""))
                titleEdit.setText(currentOption.title);
            if (currentOption.SKU != null && !currentOption.SKU.equalsIgnoreCase(""))
                skuEdit.setText(currentOption.SKU);
            if (currentOption.unitprice != 0)
                priceEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(currentOption.unitprice));
            if (currentOption.type != null && !currentOption.type.equalsIgnoreCase(""))
                labelEdit.setText(currentOption.type);

            if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
                if (currentOption.FMV != 0)
                    fmvEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(currentOption.FMV));
                fmvLayout.setVisibility(View.VISIBLE);
            } else
                fmvLayout.setVisibility(View.INVISIBLE);

            if (imageUrl != null && !imageUrl.equalsIgnoreCase(""))
                showImage(imagePath);
            else if (!currentOption.imageid.equalsIgnoreCase(""))
                showImage(currentOption.imageid);

        }
        currentOption.optionId = "" + productId;
    }

    /**
     * The path is read from the media store's DATA column. If the provider returns no cursor or
     * refuses access, the URI's own path is used instead. With an empty cursor or no DATA value,
     * the path is left empty.
     */
    public String getRealPathFromURI(final Uri contentUri) {
        final String[] proj = {MediaStore.Images.Media.DATA};
        String path = "";

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri,
                    proj, // Which columns to return
                    null,       // WHERE clause; which rows to return (all rows)
                    null,       // WHERE clause selection arguments (none)
                    null);
            if (cursor == null)
                path = contentUri.getPath();
            else {
                // An empty cursor or a missing DATA column leaves path as "", which
                // onActivityResult() treats as an unusable pick.
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index >= 0)
                        path = cursor.getString(column_index);
                }
                cursor.close();
                if (path == null)
                    path = "";
            }
        } catch (SecurityException e) {
            // When the exception is thrown after a cursor was returned, path keeps whatever value
            // it had reached.
            if (cursor == null)
                path = contentUri.getPath();
        }

        return path;
    }

    /**
     * Deletes the option chosen by a delete control, resets the same state saveOption() resets,
     * and rebuilds the screen so the deleted value disappears.
     */
    public void getRefreshData() {
        optionStore.Deleteoptions(optionToDelete);

        existingOption = null;
        editingExisting = false;
        imagePath = "";
        imageUrl = "";
        currentOption = null;
        optionImage.setBackgroundDrawable(null);
        optionImage.setImageBitmap(null);
        optionImage.setImageResource(R.drawable.add_pic1);

        initializes();
        clearInputFields();
    }

    /**
     * Builds the whole screen again on every call, including the first setup and after each save,
     * delete and image fetch. Every view field is replaced by the freshly inflated form and every
     * listener is attached again. Text that was not first copied into currentOption is lost.
     */
    @Override
    public void initializes() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        saveChangesLayout.setVisibility(View.VISIBLE);
        btnCancelSave.setVisibility(View.GONE);
        ((TextView) saveButtonLayout.getChildAt(1)).setText("Done");
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On later calls this block is skipped, so productId, basePrice, productName and
        // existingOption keep their current values.
        if (transactionItem == null) {

            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle.containsKey("productName")) {
                    productName = getIntent().getExtras().getString("productName");
                }

                if (bundle.containsKey("productid")) {
                    productId = getIntent().getExtras().getLong("productid");
                }


                if (bundle.containsKey("unitprice"))
                    basePrice = getIntent().getExtras().getDouble("unitprice");
                if (bundle.containsKey("itemunitpricefromstore")) {
                    // When both price extras are present, "itemunitpricefromstore" wins because it
                    // is read second.
                    basePrice = getIntent().getExtras().getDouble("itemunitpricefromstore");
                }
                if (bundle.containsKey("fromstoretoeditoption")) {
                    existingOption = (OptionsObject) getIntent().getSerializableExtra("fromstoretoeditoption");
                    // Opening a stored option replaces productId with that option's optionId.
                    productId = Long.parseLong(existingOption.optionId);
                    editingExisting = true;
                }
            }
        }
        // Loaded again on each call so the listed groups reflect the latest save or delete.
        transactionItem = transactionStore.selectedTransactionItem("" + productId);
        imageLoader = new ImageLoader(OptionsEntry.this);
        btnBack.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText(productName);
        mainScrollView.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.GONE);
        slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
        mainScrollView.setBackgroundColor(getResources().getColor(R.color.gray));
        // A new form replaces the old one in bodyLayout on each call.
        manualEntryView = (LinearLayout) layoutInflater.inflate(R.layout.option_manual_entry, null);
        bodyLayout.removeAllViews();
        bodyLayout.addView(manualEntryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        useExistingLayout = (LinearLayout) manualEntryView.findViewById(R.id.lluseexist);
        fmvLayout = (LinearLayout) manualEntryView.findViewById(R.id.llOptionFMV);
        titleEdit = (EditText) manualEntryView.findViewById(R.id.etOptiontitle);
        priceEdit = (EditText) manualEntryView.findViewById(R.id.etoptionaddtionalPrice);
        labelEdit = (EditText) manualEntryView.findViewById(R.id.etoptionlabel);
        fmvEdit = (EditText) manualEntryView.findViewById(R.id.etFMVPrice);
        optionImage = (ImageView) manualEntryView.findViewById(R.id.ivCaptured);
        additionalPriceLabel = (TextView) manualEntryView.findViewById(R.id.tvaddtionalPrice);
        priceSymbolLayout = (LinearLayout) manualEntryView.findViewById(R.id.llupriceandsymbl);
        typeLabel = (TextView) manualEntryView.findViewById(R.id.tvoptiontypetitle);
        nameLabel = (TextView) manualEntryView.findViewById(R.id.tvoptionnametitle);
        priceLabel = (TextView) manualEntryView.findViewById(R.id.tvPriceTitle);
        optionSelectionLayout = (LinearLayout) manualEntryView.findViewById(R.id.llOptionSelectionOPT);
        saveLayout = (LinearLayout) manualEntryView.findViewById(R.id.llbtnSaveOPT);
        cancelButton = (Button) manualEntryView.findViewById(R.id.btnCancelOPT);
        skuLabel = (TextView) manualEntryView.findViewById(R.id.tvOptSKU);
        skuEdit = (EditText) manualEntryView.findViewById(R.id.etOptSKU);
        // Title and label share the option name length limit; SKU has its own limit.
        SwiperAppUtils.getFilterProductName(titleEdit, Limits.optionNameMaxLength, "product");
        SwiperAppUtils.getFilterProductName(labelEdit, Limits.optionNameMaxLength, "product");
        SwiperAppUtils.getFilterProductName(skuEdit, Limits.optionSkuMaxLength, "sku");
        fmvEdit.setTypeface(SwiperAppUtils.regularFont);
        ((TextView) fmvLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) fmvLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) fmvLayout.getChildAt(1)).getChildAt(0)).setText(SwiperAppUtils.currencySymbol);
        ((TextView) saveLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        cancelButton.setTypeface(SwiperAppUtils.regularFont);
        additionalPriceLabel.setTypeface(SwiperAppUtils.regularFont);
        additionalPriceLabel.setText(SwiperAppUtils.currencySymbol);
        typeLabel.setTypeface(SwiperAppUtils.regularFont);
        priceLabel.setTypeface(SwiperAppUtils.regularFont);
        nameLabel.setTypeface(SwiperAppUtils.regularFont);
        titleEdit.setTypeface(SwiperAppUtils.regularFont);
        priceEdit.setTypeface(SwiperAppUtils.regularFont);
        // priceEdit gets two watchers: this one trims and caps the amount, and the one added below
        // checks negative amounts against basePrice.
        priceEdit.addTextChangedListener(new PriceTextWatcher(priceEdit));
        fmvEdit.addTextChangedListener(new PriceTextWatcher(fmvEdit));
        skuLabel.setTypeface(SwiperAppUtils.regularFont);
        skuEdit.setTypeface(SwiperAppUtils.regularFont);
        // Fills the form from existingOption: the intent's option on the first pass, or the option
        // still being edited after an image fetch.
        showOption(existingOption);
        ((TextView) priceSymbolLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        // Shows the base price only for a single fixed price. With one price entry, openPrice null
        // and basePrice 12.5, the label is symbol + "12.50"; with two price entries, an open
        // price, or a base price of zero or less, it reads "Item Price".
        if (transactionItem.vctMultiPriceObjects.size() > 1 || (transactionItem.vctMultiPriceObjects.size() == 1 && transactionItem.openPrice != null)) {
            ((TextView) priceSymbolLayout.getChildAt(0)).setText("Item Price");
        } else {
            if (basePrice > 0.0) {
                ((TextView) priceSymbolLayout.getChildAt(0)).setText(
                        "" + SwiperAppUtils.currencySymbol +
                                SwiperAppUtils.getTwoDecimalPlacesValue(basePrice));
            } else {
                ((TextView) priceSymbolLayout.getChildAt(0)).setText("Item Price");
            }
        }

        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().equalsIgnoreCase("")) {
                    String value = priceEdit.getText().toString();
                    if (value.contains("-")) { // checking for negative sign
                        String actualString = value.replace("-", "");
                        actualString = actualString.trim();
                        // This rejects a negative option price whose size is larger than the
                        // item's base price. For example, with basePrice 10.00, typing "-12"
                        // clears the field. Between them, this watcher and PriceTextWatcher let
                        // "-", "--" and "-." through as partial input.
                        if (actualString != null && !actualString.equalsIgnoreCase("") && !actualString.equalsIgnoreCase(".") && (Double.parseDouble(actualString) > basePrice)) {
                            showDialogMessageOK("", getResources().getString(R.string.alrtoptionPriceLessBasePrice));
                            // Clearing the field runs both watchers again with empty text, which
                            // they ignore.
                            priceEdit.setText("");
                        }
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                btnBack.performClick();
            }
        });
        labelEdit.setTypeface(SwiperAppUtils.regularFont);

        // Also decides which prompt the label field shows.
        optionTitles = optionStore.getnumberofoptiontitles("" + productId, true);
        if (optionTitles.size() == 0) {
            typeLabel.setText(getResources().getString(R.string.enteroptiontype));
            useExistingLayout.setVisibility(View.GONE);
        } else
            typeLabel.setText(getResources().getString(R.string.optiontitle));
        // Builds a fresh option from the fields. It validates that title and label are present,
        // then updates in place, rejects a duplicate, or saves through saveOption().
        saveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                currentOption = new OptionsObject();
                currentOption.optionId = "" + productId;
                if (titleEdit.getText().toString().trim() != null
                        && !titleEdit.getText().toString().trim().equalsIgnoreCase(""))
                    currentOption.title = titleEdit.getText().toString().trim();
                // Partial negative input ("-", "--", "-.") saves as 0.0 rather than being parsed.
                if (priceEdit.getText().toString().trim() != null && !priceEdit.getText().toString().trim().equalsIgnoreCase("") &&
                        !priceEdit.getText().toString().trim().equalsIgnoreCase("-") && !priceEdit.getText().toString().trim().equalsIgnoreCase("--") &&
                        !priceEdit.getText().toString().trim().equalsIgnoreCase("-."))
                    currentOption.unitprice = Double.parseDouble(priceEdit.getText().toString());
                else
                    currentOption.unitprice = 0.0;
                currentOption.FMV = (!(fmvEdit.getText().toString().trim() == null)) && !fmvEdit.getText().toString().trim().equalsIgnoreCase("") ? Double
                        .parseDouble(fmvEdit.getText().toString()) : 0.0;
                if (labelEdit.getText().toString().trim() != null
                        && !labelEdit.getText().toString().trim().equalsIgnoreCase(""))
                    currentOption.type = labelEdit.getText().toString().trim();
                // A blank SKU is stored as "", not left at the object's default.
                if (skuEdit.getText().toString().trim() != null && !skuEdit.getText().toString().equalsIgnoreCase("")) {
                    currentOption.SKU = skuEdit.getText().toString().trim();

                } else
                    currentOption.SKU = "";
                // "No Image" means the last picture failed to load; clearing imageUrl keeps that
                // file name out of the saved option.
                if (optionImage.getTag() != null
                        && optionImage.getTag().toString().equalsIgnoreCase("No Image")) {
                    imageUrl = "";
                }
                if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
                    currentOption.imageid = ImageUtils.getImageNameFromUrl(imageUrl);
                }

                // When editing with no new picture and no failed load, the stored imageid carries
                // over unchanged.
                if (editingExisting && imageUrl.equalsIgnoreCase("") && (optionImage.getTag() == null || !optionImage.getTag().toString().equalsIgnoreCase("No Image")) && existingOption != null)
                    currentOption.imageid = existingOption.imageid;
                // Title is checked before label; each failed check shows an alert, focuses that
                // field and saves nothing.
                if (currentOption.title.equalsIgnoreCase("") && titleEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    showDialogMessageOK("", getResources().getString(R.string.alrtOptionOptionName));
                    titleEdit.requestFocus();
                } else if (currentOption.type.equalsIgnoreCase("") && labelEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    showDialogMessageOK("", getResources().getString(R.string.alrtOptionOptionLable));
                    labelEdit.requestFocus();
                } else {

                    // If the title and label still match the option being edited, the option is
                    // updated directly. Otherwise the name pair must be new for this product:
                    // editing "Size/Large" into "Size/Small" is blocked when "Size/Small" already
                    // exists.
                    if (existingOption != null && compare(currentOption, existingOption)) {
                        optionStore.InsertOption(existingOption, currentOption, true);
                        Toast.makeText(OptionsEntry.this, getResources().getString(R.string.optionsaved), Toast.LENGTH_SHORT)
                                .show();

                        imagePath = "";
                        imageUrl = "";
                        currentOption = null;
                        optionImage.setBackgroundDrawable(null);
                        optionImage.setImageBitmap(null);
                        optionImage.setImageResource(R.drawable.add_pic1);

                        existingOption = null;
                        editingExisting = false;
                        initializes();

                        clearInputFields();
                    } else {

                        if (optionStore.isOptionNameAvailable("" + productId, titleEdit.getText().toString().trim(), labelEdit.getText().toString().trim())) {
                            showDialogMessageOK("", getResources().getString(R.string.alrtOptionsExist));

                            return;
                        }
                        saveOption();
                    }

                }
            }
        });

        // Offers the stored titles for the title field, and only when some exist.
        useExistingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (optionTitles != null && optionTitles.size() > 0) {
                    showTitleChoices(optionTitles, titleEdit);
                }
            }
        });
        // An empty tag lets a click open the picker; a tag containing "://" blocks it.
        optionImage.setTag("");
        // Selecting image by clicking on option image view
        optionImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (optionImage.getTag() != null
                        && !optionImage.getTag().toString().contains("://")) {
                    showPopup(v);
                }
            }
        });

        // After a rebuild, this shows the picture that is still pending.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase(""))
            showImage(imagePath);

        optionSelectionLayout.setVisibility(View.GONE);
        ((TextView) ((LinearLayout) optionSelectionLayout.getChildAt(0)).getChildAt(1)).setText(getResources()
                .getString(R.string.optionTitle));
        ((TextView) ((LinearLayout) optionSelectionLayout.getChildAt(0)).getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);

        // Groups are listed only for an item id other than 0 and -1 that has stored options.
        if (transactionItem.itemID != 0 && transactionItem.itemID != -1 && optionStore.isOptionsAvailable("" + transactionItem.itemID)) {
            optionSelectionLayout.setVisibility(View.VISIBLE);
            optionSelectionLayout.setTag(1);
            populateOptionGroups(transactionItem, (LinearLayout) optionSelectionLayout.getChildAt(1));
        }
        // Must stay last: it restores typed values over the new views and makes sure currentOption
        // exists before readInputsIntoOption() is used.
        fillFormFromOption();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a cancel the pending capture or pick path is dropped, so nothing new is stored and an
        // edited option keeps its image. The capture branch below still runs its media scan, which
        // then loads nothing.
        if (resultCode == RESULT_CANCELED) {
            imageUrl = "";
        }
        // The camera writes straight to imageFile through EXTRA_OUTPUT, so only a media scan is
        // needed before the screen is reloaded.
        if (requestCode == captureRequestCode) {

            MediaScanCallback mediaCallBack = new MediaScanCallback();
            mediaScanner = new MediaScannerConnection(this, mediaCallBack);
            mediaScanner.connect();
        }
        // The picked image is resolved to a file path and copied into the imageFile named in
        // showPopup(), then loaded through fetchImage().
        if (requestCode == pickRequestCode && data != null) {

            Uri selectedImage = data.getData();
            try {
                if (data.getData() != null) {
                    String sourcePath = getRealPathFromURI(data.getData());
                    if (sourcePath.equals("")) {
                        imageUrl = "";
                        return;
                    }
                    // Makes sure the destination exists before copying; with a missing source it
                    // stays empty.
                    imageFile.createNewFile();
                    File sourceFile = new File(sourcePath);

                    copyFile(sourceFile, imageFile);
                    fetchImage(imageFile.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // Trims typed amounts to two decimal places and caps them at the allowed maximum.
    public class PriceTextWatcher implements TextWatcher {

        /**
         * The view's id picks the branch in afterTextChanged(); a view with any other id returns
         * without changes.
         */
        public View priceView;

        public PriceTextWatcher(View priceView) {
            this.priceView = priceView;
        }

        /**
         * Setting text from here runs the watcher again, and that run leaves the field unchanged.
         * Example: typing "12.345" becomes "12,345", which splits into "12" and "345"; the result
         * is parsed as 12.34 and written back as "12.34", or as Limits.maxAmount if that is
         * smaller.
         */
        public void afterTextChanged(Editable editable) {

            String text = editable.toString();

            switch (priceView.getId()) {

                case R.id.etoptionaddtionalPrice:
                    if (!(text == null) && !text.equalsIgnoreCase("")) {

                        // ".", "00" and "0.00" are cleared; "0", "0.0" and other values that parse
                        // to zero or less are left as typed.
                        if (text.equalsIgnoreCase(".") || text.equalsIgnoreCase("00") || text.equalsIgnoreCase("0.00")) {
                            ((EditText) priceView).setText("");
                        } else if (text.equalsIgnoreCase("--") || text.equalsIgnoreCase("-") || text.equalsIgnoreCase("-.")) {
                            // a lone minus sign is left as typed
                        } else if (Double.parseDouble(text) > 0) {
                            // The dot is swapped for a comma only so that split() can use a plain
                            // separator. Only a value with more than two decimals is rewritten; a
                            // whole number above the limit is replaced by the limit in two-decimal
                            // form.
                            if (text.contains(".")) {
                                text = text.replace(".", ",");
                                String num[] = text.split(",");
                                if (num.length > 1 && num[1].length() > 2) {
                                    Double doubleNumber = Double.parseDouble(num[0] + "." + num[1].substring(0, 2));
                                    doubleNumber = doubleNumber > Limits.maxAmount ? Limits.maxAmount : doubleNumber;
                                    ((EditText) priceView).setText(doubleNumber + "");
                                    ((EditText) priceView).setSelection(((EditText) priceView).getText().length());
                                }
                            } else {
                                if (!text.equalsIgnoreCase("") && Double.parseDouble(text) > Limits.maxAmount) {
                                    ((EditText) priceView).setText(SwiperAppUtils.getTwoDecimalPlacesValue(Limits.maxAmount) + "");
                                    ((EditText) priceView).setSelection(((EditText) priceView).getText().length());
                                }
                            }
                        }
                    }
                    break;
                // Same trimming and cap as the price field, but with no branch for minus-sign
                // input.
                case R.id.etFMVPrice:
                    if (!(text == null) && !text.equalsIgnoreCase("")) {
                        if (text.equalsIgnoreCase(".") || text.equalsIgnoreCase("00") || text.equalsIgnoreCase("0.00"))
                            ((EditText) priceView).setText("");
                        else if (Double.parseDouble(text) > 0) {
                            if (text.contains(".")) {
                                text = text.replace(".", ",");
                                String num[] = text.split(",");
                                if (num.length > 1 && num[1].length() > 2) {
                                    Double doubleNumber = Double.parseDouble(num[0] + "." + num[1].substring(0, 2));
                                    doubleNumber = doubleNumber > Limits.maxAmount ? Limits.maxAmount : doubleNumber;
                                    ((EditText) priceView).setText(doubleNumber + "");
                                    ((EditText) priceView).setSelection(((EditText) priceView).getText().length());
                                }
                            } else {
                                if (!text.equalsIgnoreCase("") && Double.parseDouble(text) > Limits.maxAmount) {
                                    ((EditText) priceView).setText(SwiperAppUtils.getTwoDecimalPlacesValue(Limits.maxAmount) + "");
                                    ((EditText) priceView).setSelection(((EditText) priceView).getText().length());
                                }
                            }
                        }
                    }
                    break;
                // Returning here also skips the cursor move below.
                default:
                    return;
            }

            ((EditText) priceView).setSelection(((EditText) priceView).getText().length());

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }

    @Override
    public void onStart() {
        isMenuActivity();
        super.onStart();
    }

    /**
     * Left empty; the screen is loaded in initializes().
     */
    @Override
    public void loadData() {

    }

    /**
     * Saves the typed values into currentOption first, because the image result ends in a rebuild
     * that replaces the form. The popup reuses a generic layout: btnCancel takes a picture,
     * btnDelete picks from the gallery and btncansel closes it.
     */
    public void showPopup(View view) {
        readInputsIntoOption();
        if (imagePopup != null && imagePopup.isShowing())
            imagePopup.dismiss();
        LayoutInflater layoutInflater = LayoutInflater.from(OptionsEntry.this);
        View popupView = layoutInflater.inflate(R.layout.delete_product_popup, null);
        imagePopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imagePopup.setAnimationStyle(android.R.style.Animation_Dialog);
        imagePopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        Button takePicture = (Button) popupView.findViewById(R.id.btnCancel);
        Button fromLibrary = (Button) popupView.findViewById(R.id.btnDelete);
        Button cancelButton = (Button) popupView.findViewById(R.id.btncansel);
        takePicture.setText(getResources().getString(R.string.takepicture));
        fromLibrary.setText(getResources().getString(R.string.choosefromlibrary));
        cancelButton.setVisibility(View.VISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                imagePopup.dismiss();
            }
        });

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The target folder is on external storage when it is mounted, else in the app
                // cache.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    imageDir = new File(SwiperAppUtils.getExternalFilePath(OptionsEntry.this,
                            0), SwiperAppUtils.getshopingCartDir());
                else
                    imageDir = getCacheDir();

                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                // A timestamp name keeps each capture from overwriting an earlier picture.
                imagePath = (System.currentTimeMillis() + ".png");
                imageFile = new File(imageDir, imagePath);
                Uri imageUri;
                // Newer platform versions get a FileProvider content URI for the camera; older
                // ones get a plain file URI.
                if (PaymentUtils.hasAbovMarshmallowe()) {
                    imageUri = FileProvider.getUriForFile(OptionsEntry.this,
                            getString(R.string.file_provider_authority), imageFile);
                } else {
                    imageUri = Uri.fromFile(imageFile);
                }

                // Marks the image as pending before the camera returns; a cancelled result clears
                // it again.
                imageUrl = imageUri.getPath();
                intentPic.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intentPic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentPic.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intentPic.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intentPic, captureRequestCode);
                imagePopup.dismiss();
                optionImage.setBackgroundDrawable(null);
            }
        });
        fromLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    imageDir = new File(SwiperAppUtils.getExternalFilePath(OptionsEntry.this,
                            0), SwiperAppUtils.getshopingCartDir());
                else
                    imageDir = getCacheDir();

                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                imagePath = (System.currentTimeMillis() + ".png");
                imageFile = new File(imageDir, imagePath);
                Uri imageUri;
                if (PaymentUtils.hasAbovMarshmallowe()) {
                    imageUri = FileProvider.getUriForFile(OptionsEntry.this,
                            getString(R.string.file_provider_authority), imageFile);
                } else {
                    imageUri = Uri.fromFile(imageFile);

                }

                imageUrl = imageUri.getPath();
                // The gallery result is not written to imageUri; onActivityResult() copies the
                // picked file into imageFile itself.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intent, pickRequestCode);
                imagePopup.dismiss();
                optionImage.setBackgroundDrawable(null);
            }
        });
    }

}

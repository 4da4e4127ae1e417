/*
 * Lets the user create or edit a store product. The form holds name, label, tax percent, note,
 * category and picture, plus a list of fixed or open prices kept in a ProductPriceTable. When an
 * item arrives in the "storeProduct" extra, initializes copies its prices and open price under the
 * temporary product id -20; the back button, finishOrPromptOptions and onDestroy read those rows
 * to tell a new item from an edited one and to put prices back when edits are dropped. The save
 * and add-price buttons copy the form into currentItem, validate it and insert it through
 * Addtoproductstore, then finish, offer options, or open PriceFixedOrOpenEntry or PriceEntry. A
 * camera or gallery pick goes through showPopup, onActivityResult and processCapturedImage, which
 * reruns initializes, so that method must tolerate repeated calls. An inline cell built by
 * addPriceEntryCell edits the item's open price, with PriceTextWatcher normalizing amounts and
 * showDatePicker bounding dates.
 */
package com.jalnevo.swiper1.store;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.ImageLoader;
import app.Limits;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.OptionsStore;
import app.database.ProductPriceTable;
import app.database.ProductStoreDao;
import app.ui.ListPickerDialog;
import app.util.ImageUtils;
import app.util.PaymentUtils;
import app.util.PopupDialog;

/**
 * Views and handlers such as btnBack, saveButtonLayout, bodyLayout, layoutInflater, slideHolder
 * and popupDialog are not declared here and come from BaseMenuActivity. Every widget field below
 * is rebound each time initializes or addPriceEntryCell inflates its layout.
 */
public class Manualcapturetocart extends BaseMenuActivity {
	public EditText productDescriptionInput, productLabelInput, skuInput;
	public EditText itemNoteInput;
	public EditText taxPriceInput, taxFmvInput, minPriceInput, maxPriceInput;
	public TextView itemDescText, categoryText;
	public TextView descTitle, productLabelTitle, skuTitle;
	public TextView itemNameNote, labelNote, categoryTitle;
	public TextView minPriceTitle, maxPriceTitle, taxFmvTitle;
	public TextView priceSelectionTitle, defaultSelectionText;
	public Button addFixedPriceButton, addOpenPriceButton, deleteItemButton,
			addDataButton;
	public LinearLayout endDateLayout;
	public LinearLayout startDateLayout;
	public LinearLayout priceEntryContainer;
	public TextView priceItemNameTitle;
	public EditText priceItemNameInput;
	public TextView priceLabelTitle;
	public EditText priceLabelInput;

	public LinearLayout taxFmvRowLayout;

	public LinearLayout fullMultiPriceLayout, multiPriceListLayout;
	public LinearLayout otherFieldOptionLayout, otherPriceFieldsLayout;

	public ImageView capturedImageView;
	/**
	 * Request codes passed to startActivityForResult in showPopup and matched in onActivityResult
	 * to tell a camera result from a gallery result.
	 */
	public static int CAMERA_REQUEST_CODE = 100;
	public static int GALLERY_REQUEST_CODE = 300;

	/**
	 * Set by both picker buttons in showPopup before the pick activity starts. onActivityResult's
	 * gallery branch calls captureFile.createNewFile(), so it depends on showPopup having run
	 * first.
	 */
	public File captureDir;
	public File captureFile;
	public boolean photoTaken;
	public LinearLayout manualCaptureLayout, unitTaxPriceLayout;
	public Vector<Categories> categories;

	public ImageLoader imageLoader;
	public TransactionItem currentItem;
	/**
	 * unitPrice is sent to OptionsEntry as "unitprice" and reset to 0 in addPriceEntryCell.
	 * defaultTaxPercent holds the last tax value TaxTextWatcher accepted, which it writes back
	 * when a value above 200 is typed.
	 */
	public Double unitPrice = 0.0;
	public Double defaultTaxPercent = 0.0;
	public ProductStoreDao productRepository;
	public CategoryDao categoryRepository;
	public MediaScannerConnection mService;
	/**
	 * Set when a price row's delete text is tapped, then read and cleared in onButtonYesClick once
	 * the confirmation is accepted.
	 */
	public MultiPriceObject priceToDelete;
	/**
	 * Path where the picked or captured image is meant to land. A non-empty value makes
	 * Addtoproductstore, populateForm and the scan callback treat the picture as newly chosen; a
	 * cancelled result clears it.
	 */
	public String imagePath = "";
	public PopupWindow popupWindow = null;
	/**
	 * Generated once in initializes as the current milliseconds plus ".png" and kept across
	 * reruns, so every pick in one session writes to the same file name inside captureDir.
	 */
	public String captureFileName = "";
	/**
	 * Snapshot compared against currentItem by hasUnsavedChanges. It is refreshed after each
	 * insert in Addtoproductstore and on each initializes run that has intent extras.
	 */
	public TransactionItem originalItem = null;
	/**
	 * Store for all price rows, both the item's own rows and the snapshot rows under id -20.
	 */
	public ProductPriceTable priceRepositoryTemp = new ProductPriceTable();
	/**
	 * Values parsed from the inline cell's min, max and FMV fields by PriceTextWatcher; the editor
	 * actions write them back formatted to two decimals.
	 */
	public Double minPriceValue = 0.0,maxPriceValue = 0.0;
	/**
	 * All three dates are passed through getDateWithFormat so compareDates and the picker limits
	 * compare like-formatted values; today is fixed when the activity is constructed.
	 */
	public Date today,startDate, endDate;
	public Double taxFmvValue = 0.0;
	/**
	 * Working copy of the open price shown in the inline cell. addDataButton writes the fields
	 * into it before inserting or updating.
	 */
	public MultiPriceObject editingPrice = null;
	/**
	 * isNewItem turns false when the item came in through the intent or after
	 * finishOrPromptOptions. discardOnExit is cleared by the back button and
	 * finishOrPromptOptions. onDestroy uses both to choose between deleting the product and
	 * restoring snapshot prices.
	 */
	public boolean isNewItem = true;
	public boolean discardOnExit = true;
	/**
	 * Empty while no end date is chosen. displayDate fills it for the end-date row and the clear
	 * tap empties it; showDatePicker compares against endDate for a start pick only when it is
	 * non-empty.
	 */
	public String endDateString="";
	/**
	 * Static flag set after addDataButton stores a price. The next renderPriceList run reloads the
	 * item's prices from the store and resets it.
	 */
	public static boolean pricesChanged;
	
	/**
	 * Every field reset here is also given an initializer above. The three dates all start as
	 * today passed through getDateWithFormat.
	 */
	@SuppressWarnings("deprecation")
	public Manualcapturetocart() {
		super();
		captureFileName = "";
		currentItem = null;
		originalItem = new TransactionItem();
		minPriceValue = maxPriceValue = taxFmvValue = 0.0;
		startDate = SwiperAppUtils.getDateWithFormat(new Date());
		endDate = SwiperAppUtils.getDateWithFormat(new Date());
		today = SwiperAppUtils.getDateWithFormat(new Date());
		editingPrice = null;
		endDateString="";
	}

	/**
	 * A cancelled result empties imagePath first, so the camera branch's scan callback then skips
	 * processCapturedImage. Even then it still scans and sets photoTaken.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			this.imagePath = "";
		}
		if (requestCode == CAMERA_REQUEST_CODE) {
			// Scanner client used for the camera result. connect triggers onMediaScannerConnected,
			// which scans captureFileName; onScanCompleted disconnects and moves the image work to
			// the UI thread. mService is assigned before connect so the callbacks can reach it.
			class SingleMediaScanner implements
					MediaScannerConnection.MediaScannerConnectionClient {

				@Override
				public void onMediaScannerConnected() {
					mService.scanFile(captureFileName, "image/*");

				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					mService.disconnect();
					// processCapturedImage shows a loader and starts an AsyncTask, so it is posted
					// to the UI thread rather than run from the scanner callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (imagePath != null
									&& !imagePath.equalsIgnoreCase(""))
								processCapturedImage(Manualcapturetocart.this.imagePath,null,null);
							photoTaken = true;
						}
					});
				}
			}

			// A new connection and client are made for each camera result; the previous mService
			// reference is simply replaced.
			SingleMediaScanner sms = new SingleMediaScanner();
			mService = new MediaScannerConnection(this, sms);
			mService.connect();
		}
		// A gallery result with no data Intent, as on a cancel, does nothing further.
		if (requestCode == GALLERY_REQUEST_CODE && data != null) {
			try {
				Uri uri = data.getData();
				if (uri != null) {
					File imgFileOrig = null;
					// Makes sure the destination exists before any copy. If the directory is
					// missing, the IOException is caught below and the image is not processed.
					captureFile.createNewFile();

                    // The picked image is read from its file path resolved through MediaStore,
                    // then copied into captureFile; without a readable path it is copied from the
                    // provider's stream instead.
                    String pickedPath = getRealPathFromURI(data.getData());
                    // An empty or null path, or one that does not exist on disk, sends the copy
                    // through the content resolver stream. In that case imgFileOrig stays null and
                    // processCapturedImage skips its own file copy.
                    if (pickedPath != null && new File(pickedPath).exists())
                        imgFileOrig = new File(pickedPath);
                    else
                        copyUriContents(uri, captureFile);
                    // When imgFileOrig is set, the copy into captureFile happens later on the
                    // background thread inside processCapturedImage rather than here.
                    processCapturedImage(captureFile.getAbsolutePath(),imgFileOrig,captureFile);
				} else
					processCapturedImage(captureFile.getAbsolutePath(),null,captureFile);
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

	}

	/**
	 * Resolves the MediaStore DATA column for the URI. A null cursor gives the URI's own path. A
	 * missing column or an empty result gives "", and the column's value may itself be null.
	 * Callers must check both empty and null.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		String filePath = "";
		try {
			cursor = getContentResolver().query(contentUri, proj, null, null,
					null);
			if (cursor == null)
				filePath = contentUri.getPath();
			else {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index >= 0 && cursor.moveToFirst())
					filePath = cursor.getString(column_index);
				cursor.close();
			}
		} catch (SecurityException exime) {
			// Falls back to the URI path only when the query itself threw and no cursor was
			// obtained.
			if (cursor == null)
				filePath = contentUri.getPath();
		}
		return filePath;
	}

	/**
	 * openfield true stamps untPrice with -1, the negative value other code treats as an open
	 * price; the save button passes true and the add-price buttons pass false. The item is stored
	 * with inventory "No", and originalItem is refreshed so hasUnsavedChanges reports false until
	 * the form changes again.
	 */
	public void Addtoproductstore(boolean openfield) {
		if (openfield)
			currentItem.untPrice = -1.0;

		// Only a newly picked image changes imageid. Otherwise the stored image name is kept.
		if (this.imagePath != null
				&& !this.imagePath.equalsIgnoreCase(""))
			currentItem.imageid = ImageUtils
					.getImageNameFromUrl(imagePath);
		currentItem.inventory = "No";

		productRepository.InsertTransaction(currentItem);
		originalItem = new TransactionItem(currentItem);
	}

    // Returns 1 when enddate falls on or after startdate (by day), else 0.
    public final int compareDates(Date startdate, Date enddate ){
        Calendar sdate = Calendar.getInstance();
        sdate.setTime(startdate);

        Calendar edate = Calendar.getInstance();
        edate.setTime(enddate);

        // Compares year, then month, then day of month, so time of day is ignored. For example, an
        // end later on the same day as the start still returns 1.
        if(edate.get(Calendar.YEAR) > sdate.get(Calendar.YEAR) ){
            return 1;
        }
        else if(edate.get(Calendar.YEAR) == sdate.get(Calendar.YEAR) && edate.get(Calendar.MONTH) > sdate.get(Calendar.MONTH)){
            return 1;
        }
        else if(edate.get(Calendar.YEAR) == sdate.get(Calendar.YEAR) && edate.get(Calendar.MONTH) == sdate.get(Calendar.MONTH) && edate.get(Calendar.DAY_OF_MONTH) >= sdate.get(Calendar.DAY_OF_MONTH)){
            return 1;
        }
        else
        {
            return 0;
        }
    }
	/**
	 * Routes the hardware back key through btnBack's listener so both share the price restore and
	 * product delete logic.
	 */
	@Override
	public void onBackPressed() {
		btnBack.performClick();
	}

	/**
	 * The menu key is consumed in both branches. With a verified PIN it shows the login alert;
	 * otherwise it closes an open image popup before opening the slide menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (SwiperAppUtils.isPinVerified)
				this.showalertforlogin();
			else {
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				slideHolder.open();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		inState.getBoolean("photo_taken");
	}

	/**
	 * Stores only photoTaken; none of the form or price state goes into the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("photo_taken", photoTaken);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		isMenuActivity();
		super.onStart();
	}

	@Override
	public void loadData() {
	}

	/**
	 * Builds the whole screen and is run again from processCapturedImage after an image pick. On
	 * reruns currentItem is already set, so the intent item is not reloaded and the -20 snapshot
	 * is not taken again. The layout is re-inflated and all listeners are bound again.
	 */
	@Override
	public void initializes() {
		// discardOnExit is cleared first so onDestroy does not repeat the cleanup done here.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				discardOnExit = false;
				// An empty -20 list means no snapshot exists, which is the case for an item first
				// created on this screen.
				Vector<MultiPriceObject> openPricesList = priceRepositoryTemp
						.getDefaultPrices("-20");
				// A saved new item is copied to SwiperAppUtils.itemToClear. If it already has
				// prices, the user is asked to confirm before anything is deleted; otherwise the
				// product row is deleted straight away.
				if (currentItem.itemID != -1 && openPricesList.size() == 0) {
					SwiperAppUtils.itemToClear = new TransactionItem(currentItem);
					if (currentItem.vctMultiPriceObjects.size() != 0) {
						showClearProductDialog();
						return;
					}
					ProductStoreDao ps = new ProductStoreDao();
					if (SwiperAppUtils.itemToClear.itemID != -1)
						ps.Delete(SwiperAppUtils.itemToClear);
				} else if (currentItem.itemID != -1) {
					// Restore the prices saved under the temporary id -20.
					priceRepositoryTemp.DeleteTemp("" + currentItem.itemID);
					// The item's current rows are removed before the snapshot is inserted under
					// its id, so only the snapshot prices remain. The -20 rows are then dropped.
					priceRepositoryTemp.insertTemp(openPricesList, currentItem.itemID);
					priceRepositoryTemp.DeleteTemp("-20");
				}
				finish();
			}
		});

		// Kept when non-empty, so a rerun after an image pick reuses the file name the image was
		// written to.
		if (captureFileName.equalsIgnoreCase(""))
			captureFileName = System.currentTimeMillis() + ".png";

		imageLoader = new ImageLoader(this);
		productRepository = new ProductStoreDao();
		MultiPriceObject priceObj = null;
		// Intent extras mean an existing item is being edited. Every run with extras sets
		// isNewItem false and resets originalItem to the current item, including reruns after an
		// image pick.
		if (getIntent().getExtras() != null) {
			if (currentItem == null) {
				currentItem = (TransactionItem) getIntent().getExtras().get(
						"storeProduct");
				
				// Keep a copy of the current prices under the temporary id -20.
				priceRepositoryTemp.DeleteTemp("-20");
				// The snapshot also backs the "does a snapshot exist" test that
				// finishOrPromptOptions and the back button use to tell edited items from new
				// ones.
				priceRepositoryTemp.insertTemp(
						currentItem.vctMultiPriceObjects, -20L);
				// The open price is not part of vctMultiPriceObjects, so it is copied into its own
				// -20 row to be restored with the rest.
				MultiPriceObject openObj = currentItem.openPrice;
				if(openObj != null)
				{
					priceObj = new MultiPriceObject();
					priceObj.addPrice(openObj);
					priceObj.productId = -20L;
					priceRepositoryTemp.InsertPrice(priceObj);
				}
				
			}
			isNewItem = false;
			originalItem = new TransactionItem(currentItem);
		}

		// For a brand-new item, stale -20 rows from an earlier session are cleared so the back
		// button and onDestroy see no snapshot.
		if (currentItem == null) {
			currentItem = new TransactionItem();
			priceRepositoryTemp.DeleteTemp("-20");
		}

		categoryRepository = new CategoryDao();
		// Loaded on every run. findCategoryById and the category chooser both read this vector.
		categories = categoryRepository.SelectAllCategories();

		// The save/cancel bar and scroll view are shown, and the middle layout from the base
		// screen is hidden.
		btnBack.setVisibility(View.VISIBLE);
		super.saveChangesLayout.setVisibility(View.VISIBLE);
		super.btnCancelSave.setVisibility(View.VISIBLE);
		mainScrollView.setVisibility(View.VISIBLE);
		middleLayout.setVisibility(View.GONE);

		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);

		// Removing bodyLayout's views first means a rerun replaces the form instead of stacking a
		// second copy.
		manualCaptureLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.store_manual_capturetocart, null);
		bodyLayout.removeAllViews();
		bodyLayout.addView(manualCaptureLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		productDescriptionInput = (EditText) manualCaptureLayout
				.findViewById(R.id.etManualCaptureDescription);
		productLabelInput = (EditText) manualCaptureLayout
				.findViewById(R.id.etProductLabel);

		descTitle = (TextView) manualCaptureLayout.findViewById(R.id.tvDesc);
		productLabelTitle = (TextView) manualCaptureLayout
				.findViewById(R.id.tvProductLabel);
		categoryTitle = (TextView) manualCaptureLayout
				.findViewById(R.id.tvCategoryTitle);
		itemNameNote = (TextView) manualCaptureLayout
				.findViewById(R.id.tvItemNameNote);
		labelNote = (TextView) manualCaptureLayout
				.findViewById(R.id.tvLabelNote);

		unitTaxPriceLayout = (LinearLayout) manualCaptureLayout
				.findViewById(R.id.llUnitTaxPrice);
		taxPriceInput = (EditText) manualCaptureLayout
				.findViewById(R.id.etManualCaptureTaxPrice);
		categoryText = (TextView) manualCaptureLayout
				.findViewById(R.id.tvCategory);
		itemNoteInput = (EditText) manualCaptureLayout
				.findViewById(R.id.etManualCaptureItemdesc);
		itemDescText = (TextView) manualCaptureLayout
				.findViewById(R.id.tvManualCaptureItemdesc);
		deleteItemButton = (Button) manualCaptureLayout
				.findViewById(R.id.btnDeleteItem);
		addFixedPriceButton = (Button) manualCaptureLayout
				.findViewById(R.id.btnAddFixedPrice);
		addOpenPriceButton = (Button) manualCaptureLayout
				.findViewById(R.id.btnAddOpenPrice);
		capturedImageView = (ImageView) manualCaptureLayout
				.findViewById(R.id.ivCaptured);

		this.fullMultiPriceLayout = (LinearLayout) manualCaptureLayout
				.findViewById(R.id.llFullMultiPriceList);
		this.multiPriceListLayout = (LinearLayout) manualCaptureLayout
				.findViewById(R.id.llMultiPriceList);
		this.otherFieldOptionLayout = (LinearLayout) manualCaptureLayout
				.findViewById(R.id.llOtherFieldOption);
		this.otherPriceFieldsLayout = (LinearLayout) manualCaptureLayout
				.findViewById(R.id.llOtherPriceFields);
		// The other-price row uses its tag string "true" or "false" as its checked state;
		// renderPriceList and its click listener flip it.
		otherFieldOptionLayout.setTag("false");

		priceSelectionTitle = (TextView) manualCaptureLayout
				.findViewById(R.id.tvPriceSelectionTitle);
		defaultSelectionText = (TextView) manualCaptureLayout
				.findViewById(R.id.tvDefaultSelection);

		priceSelectionTitle.setTypeface(SwiperAppUtils.boldFont);
		defaultSelectionText.setTypeface(SwiperAppUtils.regularFont);

		deleteItemButton.setTypeface(SwiperAppUtils.regularFont);
		addFixedPriceButton.setTypeface(SwiperAppUtils.regularFont);
		addOpenPriceButton.setTypeface(SwiperAppUtils.regularFont);

        // Both name and label fields get the same product-name input filter and length limit from
        // Limits.
        SwiperAppUtils.getFilterProductName(productDescriptionInput,
                Limits.productNameMaxLength,"product");

        SwiperAppUtils.getFilterProductName(productLabelInput,
                Limits.productNameMaxLength,"product");

		// Only the tax field gets a TaxTextWatcher; the price fields get PriceTextWatcher in
		// addPriceEntryCell.
		TaxTextWatcher unitPriceWatcher = new TaxTextWatcher(taxPriceInput);
		taxPriceInput.addTextChangedListener(unitPriceWatcher);

		// The tag holds the displayed image path, set in displayCapturedImage. A tag containing
		// "://" stops the tap from opening the picker popup.
		capturedImageView.setTag("");
		capturedImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (capturedImageView.getTag() != null
						&& (!capturedImageView.getTag().toString()
								.contains("://"))) {
					Manualcapturetocart.this.showPopup(v);
				}
			}
		});
		itemDescText.setTypeface(SwiperAppUtils.regularFont);

		// Copies the form into currentItem, then checks in order: a name is present, the name is
		// longer than one character, a category is chosen, and at least one price exists. Only
		// then does it check for a duplicate name and store the item. For example, the name "A"
		// fails the second check.
		super.saveButtonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (productDescriptionInput.getText().toString().trim() != null
						&& !productDescriptionInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.description = productDescriptionInput.getText()
							.toString().trim();

				if (productLabelInput.getText().toString().trim() != null
						&& !productLabelInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.label = productLabelInput.getText().toString()
							.trim();
				else
					currentItem.label = "";

				// Unlike readFormIntoItem, this reads the tax field whether or not sales tax is
				// on; populateForm only hides that row.
				if (taxPriceInput.getText().toString().trim() != null
						&& !taxPriceInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.taxper = Double.parseDouble(taxPriceInput
							.getText().toString().trim());
				else
					currentItem.taxper = 0.0;
				currentItem.campaign = "";

				// The category comes from the TextView's tag, set by populateForm or the chooser.
				// The text is checked separately below.
				Categories categories = (Categories) categoryText.getTag();
				currentItem.categoryId = "";
				if (categories != null)
					currentItem.categoryId = ""
							+ categories.catId;

				if (itemNoteInput.getText().toString().trim() != null
						&& !itemNoteInput.getText().toString()
								.equalsIgnoreCase(""))
					currentItem.note = itemNoteInput.getText().toString()
							.trim();
				else
					currentItem.note = "";

				// description is only overwritten when the field is non-empty. If an existing
				// item's name field is cleared, the old description stays and this check passes on
				// it.
				if (currentItem.description.equalsIgnoreCase("")
						&& productDescriptionInput.getText().toString().trim()
								.equalsIgnoreCase("")) {
					productDescriptionInput.requestFocus();
					showDialogMessageOK(
							"",
							getResources()
									.getString(
											R.string.error_PleaseentertheProductName));
					return;
				} else if (currentItem.description != null
						&& currentItem.description.length() <= 1) {
					productDescriptionInput.requestFocus();
					showDialogMessageOK(
							"",
							getResources()
									.getString(
											R.string.error_PleaseenterthevalidProductname));
					return;
				} else if (categoryText.getText().toString()
						.equalsIgnoreCase("")
						|| currentItem.categoryId
								.equalsIgnoreCase("")) {
					showDialogMessageOK(
							"",
							getResources().getString(
									R.string.error_PleaseSelectCategory));
					return;
				} else if (currentItem.vctMultiPriceObjects.size() == 0) {
					showDialogMessageOK(
							"",
							getResources().getString(
									R.string.pleaseenteramount));
					return;
				}
				else {
					// The duplicate lookup runs only when something changed, so re-saving an
					// unchanged existing item does not match its own name.
					if (hasUnsavedChanges()
							&& productRepository
									.isProductNameAvailableSameCategory(currentItem.categoryId, currentItem.description)) {
						showDialogMessageOK(
								"",
								getResources()
										.getString(
												R.string.error_ProductAlreadyExist));
						return;
					}
					// Stores the item with untPrice -1, then reads back the product id by name for
					// the options cleanup below.
					Addtoproductstore(true);
					long productId = productRepository
							.getproductidforname(currentItem);
					OptionsStore option = new OptionsStore();
					// The size tests together mean exactly one price. When that single price on a
					// new item is open (negative untPrice), any options for the product id are
					// deleted.
					if (isNewItem
							&& currentItem.vctMultiPriceObjects.size() > 0
							&& currentItem.vctMultiPriceObjects.size() == 1) {
						if ((currentItem.vctMultiPriceObjects
								.get(0).untPrice) < 0)
							option.Deleteoptions("" + productId);
					}
					
					// When an open price is attached and its inline cell exists, saving goes
					// through addDataButton. Its validation must pass before finishOrPromptOptions
					// runs; otherwise this path finishes or prompts directly.
					if(currentItem.openPrice != null && addDataButton != null)
					{
						addDataButton.performClick();
					}
					else
					{
						finishOrPromptOptions();
					}
					
					SwiperAppUtils.isEmailReceipt = true;
					return;
				}
			}
		});

		applyTypefaces();

		// Runs after applyTypefaces and before the listeners below, so the form shows
		// currentItem's values, including ones typed before an image pick.
		populateForm(currentItem);
		((LinearLayout) categoryText.getParent())
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						categoryText.performClick();
					}
				});
		// Tapping the row or the text opens the chooser over the categories loaded above.
		categoryText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryChooser(categories, categoryText);
			}
		});
		
		
		// Button rules: with no prices both add buttons show. With fixed prices the open button
		// hides, and the fixed button also hides at 5 prices. With open prices the fixed button
		// hides, and the open button also hides at 6. renderPriceList applies the same rules.
		deleteItemButton.setVisibility(View.GONE);
		this.addFixedPriceButton.setTag(currentItem);
		this.addOpenPriceButton.setTag(currentItem);
		addFixedPriceButton.setVisibility(View.VISIBLE);
		addOpenPriceButton.setVisibility(View.VISIBLE);
		if (currentItem.vctMultiPriceObjects.size() > 0) {
			if (currentItem.isOpenFields == false) {
				addOpenPriceButton.setVisibility(View.GONE);
				if (currentItem.vctMultiPriceObjects.size() == 5)
					addFixedPriceButton.setVisibility(View.GONE);

			} else {
				addFixedPriceButton.setVisibility(View.GONE);
				if (currentItem.vctMultiPriceObjects.size() == 6)
					addOpenPriceButton.setVisibility(View.GONE);
			}
		}
		
		// Uses the same form copy and checks as save, minus the price-count check, because this is
		// how the first price is created. It stores the item so it has an id, then opens
		// PriceFixedOrOpenEntry with a new price for it.
		addFixedPriceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productDescriptionInput.getText().toString().trim() != null
						&& !productDescriptionInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.description = productDescriptionInput.getText()
							.toString().trim();

				if (productLabelInput.getText().toString().trim() != null
						&& !productLabelInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.label = productLabelInput.getText().toString()
							.trim();
				else
					currentItem.label = "";

				if (taxPriceInput.getText().toString().trim() != null
						&& !taxPriceInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.taxper = Double.parseDouble(taxPriceInput
							.getText().toString().trim());
				else
					currentItem.taxper = 0.0;
				currentItem.campaign = "";

				Categories categories = (Categories) categoryText.getTag();
				currentItem.categoryId = "";
				if (categories != null)
					currentItem.categoryId = ""
							+ categories.catId;

				if (itemNoteInput.getText().toString().trim() != null
						&& !itemNoteInput.getText().toString()
								.equalsIgnoreCase(""))
					currentItem.note = itemNoteInput.getText().toString()
							.trim();
				else
					currentItem.note = "";

				if (currentItem.description.equalsIgnoreCase("")
						&& productDescriptionInput.getText().toString().trim()
								.equalsIgnoreCase("")) {
					productDescriptionInput.requestFocus();
					showDialogMessageOK(
							"",
							getResources()
									.getString(
											R.string.error_PleaseentertheProductName));
					return;
				} else if (currentItem.description != null
						&& currentItem.description.length() <= 1) {
					productDescriptionInput.requestFocus();
					showDialogMessageOK(
							"",
							getResources()
									.getString(
											R.string.error_PleaseenterthevalidProductname));
					return;
				} else if (categoryText.getText().toString()
						.equalsIgnoreCase("")
						|| currentItem.categoryId
								.equalsIgnoreCase("")) {
					showDialogMessageOK(
							"",
							getResources().getString(
									R.string.error_PleaseSelectCategory));
					return;
				} else {
					if (hasUnsavedChanges()
							&& productRepository
									.isProductNameAvailableSameCategory(currentItem.categoryId, currentItem.description)) {
						showDialogMessageOK(
								"",
								getResources()
										.getString(
												R.string.error_ProductAlreadyExist));
						return;
					}
					Addtoproductstore(false);
					long productId = productRepository
							.getproductidforname(currentItem);

					// The item needs a real id and order number before the price screen receives
					// it as "storeProduct".
					currentItem.itemID = productId;
					if (currentItem.orderNumber == -1)
						currentItem.orderNumber = (int) productRepository
								.getProductOrderNumber(currentItem);
					MultiPriceObject priceObj = new MultiPriceObject();

					// Adding a fixed price switches the item to fixed mode; the open button's
					// handler sets true instead.
					currentItem.isOpenFields = false;

					priceObj.productId = productId;
					priceObj.isNewPrice = true;
					// The first price on an item becomes its default.
					if (currentItem.vctMultiPriceObjects.size() == 0)
						priceObj.isDefault = true;

					Intent intent = new Intent(Manualcapturetocart.this,
							PriceFixedOrOpenEntry.class);
					Bundle storeItem = new Bundle();
					storeItem.putSerializable("storeProductPrice", priceObj);
					storeItem.putSerializable("storeProduct", currentItem);
					intent.putExtras(storeItem);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left,
							R.anim.slide_right);
					return;
				}
			}
		});

		// Same steps as the fixed-price button, except the item is switched to open mode before
		// PriceFixedOrOpenEntry is opened.
		addOpenPriceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productDescriptionInput.getText().toString().trim() != null
						&& !productDescriptionInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.description = productDescriptionInput.getText()
							.toString().trim();

				if (productLabelInput.getText().toString().trim() != null
						&& !productLabelInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.label = productLabelInput.getText().toString()
							.trim();
				else
					currentItem.label = "";

				if (taxPriceInput.getText().toString().trim() != null
						&& !taxPriceInput.getText().toString().trim()
								.equalsIgnoreCase(""))
					currentItem.taxper = Double.parseDouble(taxPriceInput
							.getText().toString().trim());
				else
					currentItem.taxper = 0.0;
				currentItem.campaign = "";

				Categories categories = (Categories) categoryText.getTag();
				currentItem.categoryId = "";
				if (categories != null)
					currentItem.categoryId = ""
							+ categories.catId;

				if (itemNoteInput.getText().toString().trim() != null
						&& !itemNoteInput.getText().toString()
								.equalsIgnoreCase(""))
					currentItem.note = itemNoteInput.getText().toString()
							.trim();
				else
					currentItem.note = "";

				if (currentItem.description.equalsIgnoreCase("")
						&& productDescriptionInput.getText().toString().trim()
								.equalsIgnoreCase("")) {
					productDescriptionInput.requestFocus();
					showDialogMessageOK(
							"",
							getResources()
									.getString(
											R.string.error_PleaseentertheProductName));
					return;
				} else if (currentItem.description != null
						&& currentItem.description.length() <= 1) {
					productDescriptionInput.requestFocus();
					showDialogMessageOK(
							"",
							getResources()
									.getString(
											R.string.error_PleaseenterthevalidProductname));
					return;
				} else if (categoryText.getText().toString()
						.equalsIgnoreCase("")
						|| currentItem.categoryId
								.equalsIgnoreCase("")) {
					showDialogMessageOK(
							"",
							getResources().getString(
									R.string.error_PleaseSelectCategory));
					return;
				} else {
					if (hasUnsavedChanges()
							&& productRepository
									.isProductNameAvailableSameCategory(currentItem.categoryId, currentItem.description)) {
						showDialogMessageOK(
								"",
								getResources()
										.getString(
												R.string.error_ProductAlreadyExist));
						return;
					}
					Addtoproductstore(false);
					long productId = productRepository
							.getproductidforname(currentItem);

					currentItem.itemID = productId;

					if (currentItem.orderNumber == -1)
						currentItem.orderNumber = (int) productRepository
								.getProductOrderNumber(currentItem);
					MultiPriceObject priceObj = new MultiPriceObject();
					currentItem.isOpenFields = true;
					priceObj.productId = productId;
					priceObj.isNewPrice = true;
					if (currentItem.vctMultiPriceObjects.size() == 0)
						priceObj.isDefault = true;

					Intent intent = new Intent(Manualcapturetocart.this,
							PriceFixedOrOpenEntry.class);
					Bundle storeItem = new Bundle();
					storeItem.putSerializable("storeProductPrice", priceObj);
					storeItem.putSerializable("storeProduct", currentItem);
					intent.putExtras(storeItem);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left,
							R.anim.slide_right);
					return;
				}

			}
		});
		


		// Hidden here; renderPriceList shows the block again as soon as it renders at least one
		// price.
		fullMultiPriceLayout.setVisibility(View.GONE);
		renderPriceList();
	}
	
	/**
	 * A missing source returns without touching dst. Opening the output stream truncates dst, and
	 * transferFrom then writes fin.size() bytes from position 0. Closing each channel also closes
	 * its stream.
	 */
	public final void copyFileContents(File src, File dst) throws IOException {
        if (!src.exists())
            return;
        FileInputStream inlineChannel = new FileInputStream(src);
        FileOutputStream outlineChannel = new FileOutputStream(dst);
        FileChannel fin = inlineChannel.getChannel();
        FileChannel fout = outlineChannel.getChannel();
        if (fout != null && fin != null)
            fout.transferFrom(fin, 0, fin.size());
        if (fin != null)
            fin.close();
        if (fout != null)
            fout.close();
    }

	private void copyUriContents(Uri uri, File dst) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		// A provider that returns no stream leaves dst as the empty file createNewFile made.
		if (in == null)
			return;
		FileOutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[8192];
			int read;
			// Copies in 8 KB chunks until read returns -1; both streams are closed in the finally
			// block even if a write fails.
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			in.close();
			out.close();
		}
	}


	/**
	 * Matches the id against each catId turned into a string, ignoring case. No match, including
	 * an empty id, gives a new Categories, whose name then shows in categoryText.
	 */
	public final Categories findCategoryById(String categoryId) {
		int i = 0;
		for (i = 0; i < categories.size(); i++) {
			if (categoryId.equalsIgnoreCase(""
					+ categories.get(i).catId))
				return categories.get(i);
		}
		return new Categories();
	}

	/**
	 * The current tag preselects the entry. Picking one stores the Categories object in the tag,
	 * which save and readFormIntoItem read, and its name in the text.
	 */
	public final void showCategoryChooser(Vector<Categories> categories,
			final TextView grpText) {
		final String title = "Categories";

		final boolean isSelectofSingleItem = true;

		ListPickerDialog alert = new ListPickerDialog(this, title,
				isSelectofSingleItem);

		alert.setSingleChoiceItems(categories, grpText.getTag(),
				new ListPickerDialog.OnSelectListener() {

					@Override
					public void onClick(ListPickerDialog dialog, Object value) {
						Categories group = (Categories) value;
						grpText.setTag(group);
						grpText.setText(group.name);
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * Same copy as the save handler, but tax is forced to 0 when sales tax is off. showPopup calls
	 * this before a pick so typed values survive the initializes rerun, which repopulates from
	 * currentItem.
	 */
	public final void readFormIntoItem() {
		if (productDescriptionInput.getText().toString().trim() != null
				&& !productDescriptionInput.getText().toString().trim()
						.equalsIgnoreCase(""))
			currentItem.description = productDescriptionInput.getText()
					.toString().trim();

		if (productLabelInput.getText().toString().trim() != null
				&& !productLabelInput.getText().toString().trim()
						.equalsIgnoreCase(""))
			currentItem.label = productLabelInput.getText().toString()
					.trim();
		else
			currentItem.label = "";

		// With sales tax off the tax row is invisible, so any text left in it is ignored.
		if (SwiperAppUtils.storeSettings.salesTaxOn) {

			if (taxPriceInput.getText().toString().trim() != null
					&& !taxPriceInput.getText().toString().trim()
							.equalsIgnoreCase(""))
				currentItem.taxper = Double.parseDouble(taxPriceInput
						.getText().toString().trim());
			else
				currentItem.taxper = 0.0;
		} else
			currentItem.taxper = 0.0;
		currentItem.campaign = "";

		Categories categories = (Categories) categoryText.getTag();
		currentItem.categoryId = "";
		if (categories != null)
			currentItem.categoryId = ""
					+ categories.catId;

		if (itemNoteInput.getText().toString().trim() != null
				&& !itemNoteInput.getText().toString()
						.equalsIgnoreCase(""))
			currentItem.note = itemNoteInput.getText().toString()
					.trim();
		else
			currentItem.note = "";

	}

	/**
	 * Rebuilds the price list from currentItem.vctMultiPriceObjects, reloading it first when
	 * pricesChanged is set. Each cell uses child 0 for the label, child 1 for the default
	 * checkbox, and child 2 as a row holding the edit (0) and delete (1) texts.
	 */
	public final void renderPriceList() {
		// isOpenFields is taken as the opposite of the store's fixed-price test, then the prices
		// are reloaded for that mode.
		if (Manualcapturetocart.pricesChanged == true) {
			currentItem.isOpenFields = !priceRepositoryTemp
					.isFixedPriceFieldItem(""
							+ currentItem.itemID);
			currentItem.vctMultiPriceObjects = priceRepositoryTemp
					.selectedProductPrices(""
							+ currentItem.itemID, true,
							currentItem.isOpenFields);
			Manualcapturetocart.pricesChanged = false;
		}

		// Clearing first keeps reruns from duplicating rows. The block becomes visible inside the
		// loop only when there is at least one price.
		multiPriceListLayout.removeAllViews();
		fullMultiPriceLayout.setVisibility(View.GONE);
		for (int i = 0; i < currentItem.vctMultiPriceObjects.size(); i++) {
			fullMultiPriceLayout.setVisibility(View.VISIBLE);
			final MultiPriceObject priceObj = currentItem.vctMultiPriceObjects
					.get(i);
			LinearLayout priceLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.multiprice_cell, null);

			// In fixed mode, entries with a negative untPrice are inflated and wired but not
			// added, so open-price rows do not show in a fixed list.
			if (currentItem.isOpenFields) {
				multiPriceListLayout.addView(priceLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				// For Fixed Price.
				if (priceObj.untPrice >= 0) {
					multiPriceListLayout.addView(priceLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}
			// Records the price's index in the current list on the object.
			priceObj.position = i;
			priceLayout.setTag(priceObj);
			((TextView) ((LinearLayout) priceLayout.getChildAt(2)).getChildAt(0))
					.setTag(currentItem.untPrice);
			((TextView) ((LinearLayout) priceLayout.getChildAt(2)).getChildAt(1))
					.setVisibility(View.VISIBLE);

			// With a single price there is nothing to choose, so the checkbox and the default
			// caption are hidden.
			if (currentItem.vctMultiPriceObjects.size() == 1) {
				((ImageView) priceLayout.getChildAt(1))
						.setVisibility(View.GONE);
				defaultSelectionText.setVisibility(View.GONE);

			} else {
				((ImageView) priceLayout.getChildAt(1))
						.setVisibility(View.VISIBLE);
				defaultSelectionText.setVisibility(View.VISIBLE);
				// Tapping the checked box clears the default on every price of the product and
				// sets none. Tapping an unchecked box clears them all and then marks this one.
				// Both reload the list and rerender.
				if (priceObj.isDefault) {
					((ImageView) priceLayout.getChildAt(1))
							.setBackgroundResource(R.drawable.checkbox_on);
					((ImageView) priceLayout.getChildAt(1)).setTag(priceObj);
					((ImageView) priceLayout.getChildAt(1))
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									MultiPriceObject priceObj = (MultiPriceObject) view
											.getTag();
									priceRepositoryTemp
											.setPriceDefaultFalse(""
													+ priceObj.productId);
									currentItem.vctMultiPriceObjects = priceRepositoryTemp
											.selectedProductPrices(
													""
															+ priceObj.productId,
													true,
													currentItem.isOpenFields);
									renderPriceList();
								}
							});
				} else {
					((ImageView) priceLayout.getChildAt(1))
							.setBackgroundResource(R.drawable.checkbox_off);
					((ImageView) priceLayout.getChildAt(1)).setTag(priceObj);
					((ImageView) priceLayout.getChildAt(1))
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									MultiPriceObject priceObj = (MultiPriceObject) view
											.getTag();
									priceRepositoryTemp
											.setPriceDefaultFalse(""
													+ priceObj.productId);
									priceRepositoryTemp
											.setPriceDefaultSelected(
													""
															+ priceObj.productId,
													priceObj.id);
									currentItem.vctMultiPriceObjects = priceRepositoryTemp
											.selectedProductPrices(
													""
															+ priceObj.productId,
													true,
													currentItem.isOpenFields);
									renderPriceList();
								}
							});
				}
			}

			((TextView) priceLayout.getChildAt(0)).setTag("" + priceObj.untPrice);

			// An empty PriceLabel gives a text that starts with a space for fixed prices, since
			// the space is added unconditionally.
			String priceLabel = "";
			if (!priceObj.PriceLabel.equalsIgnoreCase(""))
				priceLabel += priceObj.PriceLabel;

			// Fixed prices show the label, a space, the currency symbol and the value from
			// getTwoDecimalPlacesValue; open prices show only the label.
			if (priceObj.untPrice >= 0) {
				((TextView) priceLayout.getChildAt(0))
						.setText(priceLabel
								+ " "
								+ SwiperAppUtils.currencySymbol
								+ SwiperAppUtils
										.getTwoDecimalPlacesValue(
												priceObj.untPrice));
			} else
				((TextView) priceLayout.getChildAt(0)).setText(priceLabel);
			((TextView) priceLayout.getChildAt(0))
					.setTypeface(SwiperAppUtils.regularFont);

			((TextView) ((LinearLayout) priceLayout.getChildAt(2)).getChildAt(0))
					.setTag(priceObj);

			((TextView) ((LinearLayout) priceLayout.getChildAt(2)).getChildAt(0))
					.setOnClickListener(new OnClickListener() {
						// Editing opens PriceEntry with the existing price, marked not new, and
						// the whole item.
						@Override
						public void onClick(View v) {
							MultiPriceObject item = (MultiPriceObject) v
									.getTag();

							item.isNewPrice = false;
							Intent intent = new Intent(Manualcapturetocart.this,
									PriceEntry.class);
							Bundle storeItem = new Bundle();
							storeItem.putSerializable("storeProductPrice",
									item);
							storeItem.putSerializable("storeProduct",
									currentItem);
							intent.putExtras(storeItem);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left,
									R.anim.slide_right);
						}
					});

			((TextView) ((LinearLayout) priceLayout.getChildAt(2)).getChildAt(1))
					.setTag(priceObj);

			((TextView) ((LinearLayout) priceLayout.getChildAt(2)).getChildAt(1))
					.setOnClickListener(new OnClickListener() {
						// The confirmation carries the key "prodectPriceDelete", which
						// onButtonYesClick matches to delete priceToDelete.
						@Override
						public void onClick(View v) {
							priceToDelete = (MultiPriceObject) v.getTag();
							showCustomDialog(
									Manualcapturetocart.this,
									Manualcapturetocart.this.getResources()
											.getString(R.string.alert),
									Manualcapturetocart.this
											.getResources()
											.getString(
													R.string.areyousuretodeletePrice),
									Manualcapturetocart.this.getResources()
											.getString(
													R.string.okalertbutton),
									Manualcapturetocart.this.getResources()
											.getString(R.string.cancel),
									"prodectPriceDelete", true);
						}
					});
		}

		// Reapplies the add-button rules from initializes. In fixed mode it also shows the
		// other-price option row and syncs its checkbox and tag with currentItem.openPrice.
		this.addFixedPriceButton.setTag(currentItem);
		this.addOpenPriceButton.setTag(currentItem);
		addFixedPriceButton.setVisibility(View.VISIBLE);
		addOpenPriceButton.setVisibility(View.VISIBLE);
		if (currentItem.vctMultiPriceObjects.size() > 0) {
			if (currentItem.isOpenFields == false) {
				addOpenPriceButton.setVisibility(View.GONE);
				if (currentItem.vctMultiPriceObjects.size() == 5)
					addFixedPriceButton.setVisibility(View.GONE);
				this.otherFieldOptionLayout.setVisibility(View.VISIBLE);
				this.otherFieldOptionLayout.setTag("false");
				((TextView) this.otherFieldOptionLayout.getChildAt(1))
						.setTypeface(SwiperAppUtils.regularFont);

				((ImageView) this.otherFieldOptionLayout.getChildAt(0))
						.setBackgroundResource(R.drawable.checkbox_off);
				// An existing open price is marked not new so addDataButton takes the update path
				// instead of inserting a second row.
				if (currentItem.openPrice != null) {
					currentItem.openPrice.isNewPrice = false;
					otherFieldOptionLayout.setTag("true");
					((ImageView) otherFieldOptionLayout.getChildAt(0))
							.setBackgroundResource(R.drawable.checkbox_on);
					otherPriceFieldsLayout.setVisibility(View.VISIBLE);
					addPriceEntryCell(otherPriceFieldsLayout,currentItem.openPrice);
				} else {
					((ImageView) this.otherFieldOptionLayout.getChildAt(0))
							.setBackgroundResource(R.drawable.checkbox_off);
					otherPriceFieldsLayout.setVisibility(View.VISIBLE);
					otherPriceFieldsLayout.removeAllViews();
				}

				// Turning the option off deletes the stored open price and hides its fields.
				// Turning it on creates an unsaved open price for this product id and builds its
				// inline cell, but only if none exists.
				otherFieldOptionLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getTag() != null
										&& v.getTag().toString()
												.equalsIgnoreCase("true")) {
									// The other price field is on: delete it.
									priceRepositoryTemp
											.Delete(currentItem.openPrice);
									currentItem.openPrice = null;
									otherPriceFieldsLayout
											.setVisibility(View.GONE);
									otherFieldOptionLayout.setTag("false");
									((ImageView) otherFieldOptionLayout
											.getChildAt(0))
											.setBackgroundResource(R.drawable.checkbox_off);
								} else {
									if(currentItem.openPrice == null){
									currentItem.openPrice = new MultiPriceObject();
									currentItem.openPrice.productId = currentItem.itemID;
									currentItem.openPrice.isNewPrice = true;
									
									otherFieldOptionLayout.setTag("true");
									((ImageView) otherFieldOptionLayout
											.getChildAt(0))
											.setBackgroundResource(R.drawable.checkbox_on);
									otherPriceFieldsLayout
											.setVisibility(View.VISIBLE);
									addPriceEntryCell(otherPriceFieldsLayout,currentItem.openPrice);
									}
									
								}
							}
						});
			} else {
				addFixedPriceButton.setVisibility(View.GONE);
				if (currentItem.vctMultiPriceObjects.size() == 6)
					addOpenPriceButton.setVisibility(View.GONE);

			}
		}
	}
	
	/**
	 * Writes the date as MM/dd/yyyy into the layout's child(1).child(0). Any layout whose tag is
	 * not "startDate" is treated as the end date: endDateString is set and the clear control
	 * shown. The layout must carry a tag.
	 */
	public final void displayDate(View dateLayout,Date dateValue){
		
	    SimpleDateFormat spf=new SimpleDateFormat("MM/dd/yyyy");
	    String dateString = spf.format(dateValue);
			((TextView)((LinearLayout)((LinearLayout) dateLayout).getChildAt(1)).getChildAt(0)).setText(dateString);
			
			if(!((LinearLayout) dateLayout).getTag().toString().equalsIgnoreCase("startDate"))
			{
				endDateString = dateString;
				((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.VISIBLE);
			}
	}

	/**
	 * An empty original description marks a new item, which counts as changed. Otherwise the
	 * comparison is left to isChangesEnable.
	 */
	public final boolean hasUnsavedChanges() {
		if (originalItem.description.equalsIgnoreCase("")) {
			return true;
		} else if (originalItem.isChangesEnable(currentItem))
			return true;

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * photoTaken is set even when the path is empty and nothing is shown.
	 */
	public final void displayCapturedImage(String capturedImagePath) {
		photoTaken = true;
		if (capturedImagePath == null
				|| capturedImagePath.equalsIgnoreCase(""))
			return;
		
		// Clears the old picture so it does not stay visible while ImageLoader loads the new one,
		// with add_pic1 as placeholder.
		capturedImageView.setBackgroundDrawable(null);
		capturedImageView.setImageBitmap(null);
		capturedImageView.setTag(capturedImagePath.trim());
		imageLoader.displayImage(capturedImagePath.trim(), capturedImageView,
				R.drawable.add_pic1, 0);
	}

	/**
	 * Shows a loader, then does file work off the UI thread. It copies the original image into
	 * capturedFile if one was given, decodes the capture, and asks ImageLoader for an upright
	 * version of the cached image named after imagePath. Any Throwable falls back to the capture
	 * path.
	 */
	public final void processCapturedImage(final String capturedImagePath,
			final File imgFileOrig, final File capturedFile) {
		showLoader("please wait..");
		(new AsyncTask<Void, Void, String>() {
			@Override
			public String doInBackground(Void... arg0) {
				try {
                    if (imgFileOrig != null)
                        copyFileContents(imgFileOrig, capturedFile);

                    imageLoader.decodeFileLocal(capturedImagePath);
					return ImageLoader.getRightAngleImage(imageLoader.fileCache.getFile(
                            ImageUtils.getImageNameFromUrl(imagePath)));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return capturedImagePath;
			}

			// Runs on the UI thread. imageid is taken from imagePath rather than from the returned
			// path. initializes then rebuilds the form, which shows the new picture through
			// populateForm.
			@Override
			public void onPostExecute(String resultPath) {
				super.onPostExecute(resultPath);
				hideLoader();
				currentItem.imageid = ImageUtils
						.getImageNameFromUrl(Manualcapturetocart.this.imagePath);
				initializes();

			}
		}).execute();
	}

	/**
	 * Fills the form from item. The text "No Product info" is shown as an empty name. Tax is shown
	 * only when sales tax is on; otherwise its row is made invisible and keeps its space.
	 */
	public final void populateForm(TransactionItem item) {


		if (item.description.equalsIgnoreCase("No Product info")) {
			productDescriptionInput.setText("");
		} else {
			productDescriptionInput.setText(item.description);
		}

		if (!item.label.equalsIgnoreCase("")) {
			productLabelInput.setText(item.label);
		} else {
			productLabelInput.setText("");
		}

		if (SwiperAppUtils.storeSettings.salesTaxOn
			
			) {
			taxPriceInput
					.setText(""
							+ SwiperAppUtils.getTwoDecimalPlacesValue(item.taxper));
		} else
			unitTaxPriceLayout.setVisibility(View.INVISIBLE);

		itemNoteInput.setText(item.note);

		// The category is looked up by id and stored as the tag, so a missing category leaves a
		// new Categories object there.
		categoryText.setTag(findCategoryById(item.categoryId));
		Categories grp = findCategoryById(item.categoryId);

		categoryText.setTag(grp);
		categoryText.setText(grp.name);

		// A freshly picked image wins over the stored imageid; that branch passes captureFileName
		// to displayCapturedImage.
		if (imagePath != null && !imagePath.equalsIgnoreCase(""))
			displayCapturedImage(captureFileName);
		else if (!item.imageid.equalsIgnoreCase(""))
			displayCapturedImage(item.imageid);

        // A new, empty item starts with the store's sales tax amount, both in the field and in
        // defaultTaxPercent.
        if(item.isEmptyObject()){
            defaultTaxPercent = SwiperAppUtils.storeSettings.salesTaxAmount;
            if(SwiperAppUtils.storeSettings.salesTaxOn)
            taxPriceInput.setText("" + SwiperAppUtils
                    .getTwoDecimalPlacesValue(SwiperAppUtils.storeSettings.salesTaxAmount));
            else
                unitTaxPriceLayout.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Applies the regular font to the main form; the inline price cell's fields are styled in
	 * populatePriceEntryFields.
	 */
	public final void applyTypefaces() {
		productDescriptionInput.setTypeface(SwiperAppUtils.regularFont);
		productLabelInput.setTypeface(SwiperAppUtils.regularFont);

		productLabelTitle.setTypeface(SwiperAppUtils.regularFont);
		descTitle.setTypeface(SwiperAppUtils.regularFont);
		categoryTitle.setTypeface(SwiperAppUtils.regularFont);
		itemNameNote.setTypeface(SwiperAppUtils.regularFont);
		labelNote.setTypeface(SwiperAppUtils.regularFont);

		taxPriceInput.setTypeface(SwiperAppUtils.regularFont);

		categoryText.setTypeface(SwiperAppUtils.regularFont);
		itemNoteInput.setTypeface(SwiperAppUtils.regularFont);

	}
    
    /**
     * Normalizes the inline cell's amount fields by view id, keeping minPriceValue, maxPriceValue
     * and taxFmvValue in step with the text. Setting text inside afterTextChanged fires the
     * watcher again; the rewritten text is already in range, so the second pass leaves it as is.
     */
    public class PriceTextWatcher implements TextWatcher {
   	 
        public View watchedView;

        public PriceTextWatcher(View view) {
            watchedView = view;
        }

        public void afterTextChanged(Editable s) {
        	String value = s.toString();
        	// Empty text takes the reset branch at the end instead of parsing.
        	if(value != null && !value.equalsIgnoreCase(""))
        	{
	            switch (watchedView.getId()) {
	            case R.id.etMlPrice1: 
	            {
	            	// A lone "." is not parsed, so minPriceValue keeps its previous value until a
	            	// digit follows.
	            	if(!value.equalsIgnoreCase("."))
	            		minPriceValue = Double.parseDouble(value);
						
	            	// Negative input such as "-5" clears the field and the value; the zero strings
	            	// listed cannot be negative, so that branch never keeps them.
	            	if(minPriceValue < 0 ){
	            		if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("0.") || value.equalsIgnoreCase("0.0") ) {
	            			
						}else{
							 ((EditText)watchedView).setText("");
							 minPriceValue = 0.0;
							 value = "";
						}
	            		
	            	}
	            	
					// A double zero is cleared rather than accepted as a price.
					if (value.equalsIgnoreCase("00")) {
						((EditText)watchedView).setText("");
						 minPriceValue = 0.0;
						 value = "";
					}
	            	
					// More than two decimals are cut back: "0.345" becomes 0.34 and "12.345"
					// becomes 12.34.
					if ((value.contains("."))) {
						// Splitting on the swapped-in comma separates whole and fraction parts. A
						// fraction with no whole part, ".345", also becomes 0.34 because an empty
						// or "0" whole part keeps the "0." prefix.
						String str[] = value.replace(".", ",").split(",");
						if (str.length > 1
								&& (str[1] != null && str[1].length() > 2)) {
							String patchedVale = "0."+str[1].substring(0,2);
							if(str[0] != null && !str[0].equalsIgnoreCase("") && !str[0].equalsIgnoreCase("0"))
								patchedVale = str[0] + "." + str[1].substring(0,2);
							minPriceValue = Double.parseDouble(patchedVale);
							((EditText)watchedView).setText(""+minPriceValue);
							((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
						}
					}
							
	                // Values above Limits.maxAmount are clamped to it and the text rewritten
	                // with two decimals.
	                if(minPriceValue > Limits.maxAmount){
						minPriceValue = Limits.maxAmount;
	                	((EditText)watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(minPriceValue));
	                	((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
	                }
				}
					break;
	            // Same steps as the minimum field, applied to maxPriceValue.
	            case R.id.etMlPrice2: 
	            {
	            	if(!value.equalsIgnoreCase("."))
	            		maxPriceValue = Double.parseDouble(value);
 
	            	if(maxPriceValue < 0 	){
	            		if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("0.") || value.equalsIgnoreCase("0.0") ) {
	            			
						}else{
							 ((EditText)watchedView).setText("");
							 maxPriceValue = 0.0;
							 value = "";
						}
	            		
	            	}
	            	
					if (value.equalsIgnoreCase("00")) {
						((EditText)watchedView).setText("");
						 maxPriceValue = 0.0;
						 value = "";
					}
					if ((value.contains("."))) {
						String str[] = value.replace(".", ",").split(",");
						if (str.length > 1
								&& (str[1] != null && str[1].length() > 2)) {
							String patchedVale ="0."+str[1].substring(0,2);
							if(str[0] != null && !str[0].equalsIgnoreCase("") && !str[0].equalsIgnoreCase("0"))
								patchedVale = str[0] + "." + str[1].substring(0,2);
							maxPriceValue = Double.parseDouble(patchedVale);
							((EditText)watchedView).setText(""+maxPriceValue);
							((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
						}
					}
	                if(maxPriceValue > Limits.maxAmount){
						maxPriceValue = Limits.maxAmount;
	                	((EditText)watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(maxPriceValue));
	                	((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
	                }
				}
					break;
	            // The FMV field clears "00" and "0.00". Truncated values are rewritten through
	            // getTwoDecimalPlacesValue, not plain concatenation: "5.678" becomes 5.67 shown
	            // with two decimals.
	            case R.id.etMlPrice3: 
	            {
	            	if (value.equalsIgnoreCase("00")
							|| value.equalsIgnoreCase("0.00")) {
	            		((EditText)watchedView).setText("");
	            		taxFmvValue = 0.0;
					}else if(!value.equalsIgnoreCase(".")){
					
						taxFmvValue = Double.parseDouble(value);
						if (value.contains(".")) {
							String str[] = value.replace(".", ",").split(",");
							if (str.length > 1
									&& (str[1] != null && str[1].length() > 2)) {
								String patchedVale = "0."+str[1].substring(0,2);
								if(str[0] != null && !str[0].equalsIgnoreCase("") && !str[0].equalsIgnoreCase("0"))
									patchedVale = str[0] + "." + str[1].substring(0,2);
								taxFmvValue = Double.parseDouble(patchedVale);
								((EditText)watchedView).setText(""+SwiperAppUtils
										.getTwoDecimalPlacesValue(taxFmvValue));
								((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
				}
						}

						// Clamps to Limits.maxAmount like the other two fields.
						if (taxFmvValue > Limits.maxAmount) {
							taxFmvValue = Limits.maxAmount;
						((EditText)watchedView)
								.setText(""
										+ SwiperAppUtils.getTwoDecimalPlacesValue(taxFmvValue));
						((EditText)watchedView).setSelection(((EditText)watchedView)
									.getText().length());
						

					}
				}
					break;
		}
		}
	
            }	            
            else
            {
	             // Clearing min or max resets its value to 0; clearing the FMV field leaves
	             // taxFmvValue unchanged.
	             switch (watchedView.getId()) {
	            case R.id.etMlPrice1: 
	            {
					minPriceValue = 0.0;
				}
					break;
	            case R.id.etMlPrice2: 
	            {
					maxPriceValue = 0.0;
				}
					break;
	           }
            }
            ((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
   }
    
    /**
     * Keeps the tax percent field within 0 to 200 with at most two decimals, storing the accepted
     * value in defaultTaxPercent. It acts only for the etManualCaptureTaxPrice view.
     */
    public class TaxTextWatcher implements TextWatcher {
   	 
        public View watchedView;

        public TaxTextWatcher(View view) {
            watchedView = view;
        }

        public void afterTextChanged(Editable s) {
        	String value = s.toString();
        	if (watchedView.getId() == R.id.etManualCaptureTaxPrice)
        	{
        	if(value != null && !value.equalsIgnoreCase(""))
        	{
	            	// ".", "00" and "0.00" clear the field and set the percent to 0.
	            	if(value.equalsIgnoreCase(".") || value.equalsIgnoreCase("00") || value.equalsIgnoreCase("0.00") ) {
            			((EditText)watchedView).setText("");
            			defaultTaxPercent = 0.0;	
					}else{
					
					// Values up to 200 are accepted. More than two decimals are cut, so "8.255"
					// becomes 8.25 and the text is rewritten with two decimals.
					if(Double.parseDouble(value) <= 200){
						defaultTaxPercent = Double.parseDouble(value);
						if (value.contains(".")) {
							String str[] = value.replace(".", ",").split(",");
							if (str.length > 1
									&& (str[1] != null && str[1].length() > 2)) {
								defaultTaxPercent = Double.parseDouble(str[0]+"."+str[1].substring(0,2));
								((EditText)watchedView).setText(""+SwiperAppUtils
										.getTwoDecimalPlacesValue(defaultTaxPercent));
								((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
							}
						}
					
					}
					
					else if(Double.parseDouble(value) > 200){
						// Above 200: restore the last accepted value.
						String text_value = ""+defaultTaxPercent;
						// Over 200, the last accepted value is written back. A trailing ".0" is
						// dropped, so 20.0 shows as "20". For example, typing "201" after "20"
						// restores "20", while 8.25 is restored as "8.25".
						if (text_value.contains(".")) {
							text_value = text_value.replace(".", ",");
							String str[] = text_value.split(",");
							if (str.length > 1
									&& (str[1] != null && str[1].length() == 1)) {
								if(str[1].equalsIgnoreCase("0"))
									text_value = str[0]; 
								else
									text_value = text_value.replace(",", ".");
							}
							else
								text_value = text_value.replace(",", ".");
						}
						((EditText)watchedView).setText(text_value);
						((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
					}
				}
            }
	            ((EditText)watchedView).setSelection(((EditText)watchedView).getText().length());
	        }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

	/**
	 * Opens a date picker for the start or end row, chosen by the view's tag, starting at the
	 * current startDate or endDate. The Date constructor takes years since 1900 and a zero-based
	 * month, matching the picker's arguments.
	 */
	public void showDatePicker(View v) {
		final View dateLayout = v;
		final String tag = v.getTag().toString();
		Date initDate = tag.equalsIgnoreCase("startDate")?startDate:endDate;
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(initDate);

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date11 = SwiperAppUtils.getDateWithFormat(new Date(year - 1900, monthOfYear, dayOfMonth));
                int comparision = 0;
                // A start pick is stored as is. compareDates is run against endDate only when an
                // end date has been chosen.
                if (tag.equalsIgnoreCase("startDate")) {
                    if(!endDateString.equalsIgnoreCase(""))
                    comparision = compareDates(date11, endDate);
                    startDate = date11;
                }

                else {
                    // compareDates returns 1 when today is on or after the pick, so an end date up
                    // to and including today is replaced by today. Only later days are kept as
                    // picked.
                    comparision = compareDates(date11, today);
                    if (comparision == 1) {
                        endDate = today;
                        displayDate(dateLayout, today);
                        return;
                    }
                    endDate = date11;
                }
                displayDate(dateLayout, date11);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The earliest selectable day is today, or for an end pick the start date when that lies
        // after today. A start pick is capped at endDate only when endDate is after both startDate
        // and today.
        if(tag.equalsIgnoreCase("startDate")||  startDate.getTime() <= today.getTime())
            datePicker.getDatePicker().setMinDate(today.getTime());
        else
            datePicker.getDatePicker().setMinDate(startDate.getTime());
        if(tag.equalsIgnoreCase("startDate") && endDate.getTime() > startDate.getTime() && endDate.getTime() > today.getTime())
            datePicker.getDatePicker().setMaxDate(endDate.getTime());
        datePicker.getDatePicker().setForegroundGravity(Gravity.CENTER);
        datePicker.show();
        // The buttons exist only after show(). The negative button is hidden, so the dialog is
        // closed only with "Done", which is given a minimum width of 150 scaled by screenScale.
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).setText("Done");
        datePicker.getButton(DatePickerDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).setMinimumWidth((int)(150*SwiperAppUtils.screenScale));
    }

	/**
	 * Saves typed values into currentItem first, then shows a bottom popup. The view with id
	 * btnCancel becomes "take picture", the one with id btnDelete becomes "choose from library",
	 * and btncansel only closes the popup.
	 */
	public void showPopup(View view) {
		readFormIntoItem();

		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.delete_product_popup, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

		Button btnDelete = (Button) popupView.findViewById(R.id.btnCancel);
		Button btnCancel = (Button) popupView.findViewById(R.id.btnDelete);
		Button btnCansel = (Button) popupView.findViewById(R.id.btncansel);
		btnDelete.setText(getResources().getString(R.string.takepicture));
		btnCancel.setText(getResources().getString(R.string.choosefromlibrary));
		btnCansel.setVisibility(View.VISIBLE);

		btnCansel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Images go to the shopping-cart directory under the external files path when
				// storage is mounted, else to the cache directory. The directory is created if
				// missing and the file is named captureFileName.
				captureDir = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) ? new File(
						SwiperAppUtils.getExternalFilePath(Manualcapturetocart.this, 0), SwiperAppUtils
								.getshopingCartDir()) : getCacheDir();

				if (!captureDir.exists())
					captureDir.mkdirs();

				captureFile = new File(captureDir, captureFileName);

				Uri outputFileUri = null;

				// When PaymentUtils.hasAbovMarshmallowe() is true, the file is shared as a
				// FileProvider content URI under the file_provider_authority string; otherwise as
				// a file URI. The grant flags let the camera app write to it.
				if (PaymentUtils.hasAbovMarshmallowe()) {
					outputFileUri = FileProvider.getUriForFile(
							Manualcapturetocart.this,
							getString(R.string.file_provider_authority),
							captureFile);
				} else {
					outputFileUri = Uri.fromFile(captureFile);
				}
				// The camera writes into captureFile, so imagePath is its file system path.
				imagePath = captureFile.getPath();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

				startActivityForResult(intent, CAMERA_REQUEST_CODE);
				popupWindow.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				captureDir = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) ? new File(
						SwiperAppUtils.getExternalFilePath(Manualcapturetocart.this, 0), SwiperAppUtils
								.getshopingCartDir()) : getCacheDir();

				if (!captureDir.exists())
					captureDir.mkdirs();

				captureFile = new File(captureDir, captureFileName);

				Uri outputFileUri = null;

				if (PaymentUtils.hasAbovMarshmallowe()) {
					outputFileUri = FileProvider.getUriForFile(
							Manualcapturetocart.this,
							getString(R.string.file_provider_authority),
							captureFile);
				} else {
					outputFileUri = Uri.fromFile(captureFile);
				}

				// The gallery result is copied into captureFile by onActivityResult, so imagePath
				// points there as it does for the camera.
				Manualcapturetocart.this.imagePath = captureFile.getPath();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, GALLERY_REQUEST_CODE);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Fills the inline cell from editingPrice. It needs addPriceEntryCell to have bound every
	 * field first. An empty label shows "Other". Min and max are shown only when above -1, the
	 * value addDataButton stores for an empty amount.
	 */
	public final void populatePriceEntryFields() {
			priceItemNameTitle.setTypeface(SwiperAppUtils.regularFont);
			priceItemNameInput.setTypeface(SwiperAppUtils.regularFont);
			priceLabelTitle.setTypeface(SwiperAppUtils.regularFont);
			priceLabelInput.setTypeface(SwiperAppUtils.regularFont);
			minPriceTitle.setTypeface(SwiperAppUtils.regularFont);
			minPriceInput.setTypeface(SwiperAppUtils.regularFont);
			maxPriceTitle.setTypeface(SwiperAppUtils.regularFont);
			maxPriceInput.setTypeface(SwiperAppUtils.regularFont);
			taxFmvTitle.setTypeface(SwiperAppUtils.regularFont);
			taxFmvInput.setTypeface(SwiperAppUtils.regularFont);
			skuTitle.setTypeface(SwiperAppUtils.regularFont);
			skuInput.setTypeface(SwiperAppUtils.regularFont);
			
			((TextView)startDateLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			((TextView)endDateLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			((TextView)((LinearLayout)startDateLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			
			if (!editingPrice.PriceLabel.equalsIgnoreCase(""))
				priceLabelInput.setText(editingPrice.PriceLabel);
			else
				priceLabelInput.setText("Other");

			if (!editingPrice.itemName.equalsIgnoreCase(""))
				priceItemNameInput.setText(editingPrice.itemName);
			else
				priceItemNameInput.setText("");

			if(editingPrice.minPrice > -1)
			minPriceInput.setText(SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.minPrice));
			
			if(editingPrice.maxPrice > -1)
			maxPriceInput.setText(SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.maxPrice));
			 
			// The FMV row and the sibling at child 1 of its parent show only when the store's
			// tax-deduction setting is on.
			if(SwiperAppUtils.storeSettings.salesTaxDedOn)
			{
				taxFmvRowLayout.setVisibility(View.VISIBLE);
				((TextView)((LinearLayout)taxFmvRowLayout.getParent()).getChildAt(1)).setVisibility(View.VISIBLE);
				taxFmvInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.taxDeductibleFMV));
			}
			else
			{
				taxFmvRowLayout.setVisibility(View.GONE);
				((TextView)((LinearLayout)taxFmvRowLayout.getParent()).getChildAt(1)).setVisibility(View.GONE);
			}
			
			// SKU falls back to the store's default SKU, then to empty.
			if (!editingPrice.sku.equalsIgnoreCase(""))
				skuInput.setText(editingPrice.sku);
			else if(SwiperAppUtils.storeSettings.defaultSku != null && !SwiperAppUtils.storeSettings.defaultSku.equalsIgnoreCase(""))
				skuInput.setText(SwiperAppUtils.storeSettings.defaultSku);
			else
				skuInput.setText("");
		}
	
	/**
	 * The confirmation uses the key "ManualCaptureToCart". onButtonYesClick passes that key on to
	 * the superclass, as it does every key.
	 */
	public final void showClearProductDialog() {
		showCustomDialog(Manualcapturetocart.this,
				Manualcapturetocart.this.getResources().getString(
						R.string.alert), Manualcapturetocart.this
						.getResources().getString(
								R.string.areyousureclearproduct), Manualcapturetocart.this
						.getResources().getString(R.string.yesText),
				"Cancel", "ManualCaptureToCart", true);
	}
	
	/**
	 * Marks the item as saved so onDestroy will not delete it or restore snapshot prices, then
	 * picks the exit. A stored new item, one with no -20 snapshot, is offered options unless it
	 * has exactly one open price. That single-open-price case gets the "singleOpenField" alert.
	 * Anything else finishes.
	 */
	public final void finishOrPromptOptions() {
			Vector<MultiPriceObject> openPricesList = priceRepositoryTemp
					.getDefaultPrices("-20");
			isNewItem = false;
			discardOnExit = false;
			if ((currentItem.itemID != -1 && openPricesList.size() == 0)
					&& !((currentItem.isOpenFields && currentItem.vctMultiPriceObjects
							.size() == 1))) {
				showAddOptionsDialog(currentItem.itemID);
				return;
			}
			
			// For example, a new item with two fixed prices gets the options prompt, while a new
			// item with one open price gets this alert.
			if (currentItem.isOpenFields && currentItem.vctMultiPriceObjects
					.size() == 1 && openPricesList.size() == 0) {
				showCustomDialog(getApplicationContext(), "",
						getResources()
								.getString(
										R.string.alertItemAddtotheStore),
						getResources().getString(
								R.string.okalertbutton), "",
						"singleOpenField", false);
			}else
			{
				finish();
			}
		}
	
	/**
	 * Asks whether to add options to the product. Yes opens OptionsEntry with the name, id and
	 * unitPrice, and No just finishes; both close this screen. The dialog cannot be cancelled, and
	 * a failure to show it is ignored.
	 */
	public final void showAddOptionsDialog(final long productId) {
		if (popupDialog != null && popupDialog.isShowing())
			popupDialog.dismiss();

		View view = layoutInflater.inflate(R.layout.custom_common_popup, null);

		popupDialog = new PopupDialog(Manualcapturetocart.this, view,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupDialog.setCancelable(false);
		try {
			if (!popupDialog.isShowing())
				popupDialog.show();

		} catch (Exception e) {
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitlePopup);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessagePopup);
		// The view with id btnNoPopup becomes "Yes" and the one with id btnYesPopup becomes "No".
		Button btnYes = (Button) view.findViewById(R.id.btnNoPopup);
		Button btnNo = (Button) view.findViewById(R.id.btnYesPopup);

		btnYes.setText(getResources().getString(R.string.yesText));
		btnNo.setText(getResources().getString(R.string.noText));

		btnYes.setTypeface(SwiperAppUtils.regularFont);
		btnNo.setTypeface(SwiperAppUtils.regularFont);

		tvTitle.setVisibility(View.GONE);
		tvMessage.setText(getResources().getString(R.string.alrtAddoptionToprd));

		tvMessage.setTypeface(SwiperAppUtils.regularFont);

		btnYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupDialog.dismiss();
				Intent intent = new Intent(Manualcapturetocart.this,
						OptionsEntry.class);
				intent.putExtra("productName", currentItem.description);
				intent.putExtra("productid", productId);
				intent.putExtra("unitprice", unitPrice);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
				startActivity(intent);
				finish();
			}
		});

		btnNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupDialog.dismiss();
				finish();

			}
		});

	}

	/**
	 * For the price-delete confirmation, it removes the price. If the item had only that one
	 * price, it also deletes the open price. It then reloads the list and rerenders. priceToDelete
	 * is cleared whatever the key, and every key is passed to the superclass.
	 */
	@Override
	public void onButtonYesClick(String from) {
		if (from.equalsIgnoreCase("prodectPriceDelete")) {
			priceRepositoryTemp.Delete(priceToDelete);
			// The size is read before the reload, so 1 here means the deleted price was the last
			// one.
			if(currentItem.vctMultiPriceObjects.size()==1)
			{
				if(currentItem.openPrice != null)
				{
				priceRepositoryTemp.DeleteOtherPrice(currentItem.openPrice);
				currentItem.openPrice = null;
				}
			}
			currentItem.vctMultiPriceObjects = priceRepositoryTemp
					.selectedProductPrices(""
							+ priceToDelete.productId, true,
							currentItem.isOpenFields);
			renderPriceList();
		} 
		 
		priceToDelete = null;
		super.onButtonYesClick(from);
	}

	/**
	 * If the screen closes without save or back clearing discardOnExit, a new item that was
	 * already stored (its id is not -1) is deleted. An edited item gets its snapshot prices put
	 * back, but only when it has an id and a snapshot exists.
	 */
	@Override
	public void onDestroy() {
		if(this.currentItem != null  && isNewItem == true && discardOnExit == true)
		{
			ProductStoreDao ps = new ProductStoreDao();
			if(currentItem.itemID != -1)
				ps.Delete(currentItem);
		}
		else if(isNewItem == false && discardOnExit == true )
		{
			Vector<MultiPriceObject> openPricesList = priceRepositoryTemp
					.getDefaultPrices("-20");
			// Equivalent to an id other than -1 and a non-empty snapshot list.
			if (!(currentItem.itemID == -1 || openPricesList.size() == 0)) {
				priceRepositoryTemp.DeleteTemp(""+currentItem.itemID);
				priceRepositoryTemp.insertTemp(openPricesList, currentItem.itemID);
				priceRepositoryTemp.DeleteTemp("-20");
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the inline editor for an open price inside parent. The previous container is emptied
	 * first, so only one cell exists. Parsed amounts are reset, and editingPrice starts as a new
	 * object filled from item.
	 */
	public final void addPriceEntryCell(LinearLayout parent,MultiPriceObject item) {
		
		
		unitPrice = 0.0;
		defaultTaxPercent = 0.0;
		taxFmvValue = 0.0;
		editingPrice = new MultiPriceObject(); 
		editingPrice.addPrice(item);
		if (priceEntryContainer != null) {
			priceEntryContainer.removeAllViews();
		}
		priceEntryContainer = parent;
		priceEntryContainer.setVisibility(View.VISIBLE);
		LinearLayout priceLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.store_price_entry_cell, null);
		parent.addView(priceLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		priceItemNameTitle = (TextView) priceLayout
				.findViewById(R.id.tvMlPriceItemName);
		priceItemNameInput = (EditText) priceLayout
				.findViewById(R.id.etMlPriceItemName);

		priceLabelTitle = (TextView) priceLayout
				.findViewById(R.id.tvMlPriceLabel);
		priceLabelInput = (EditText) priceLayout
				.findViewById(R.id.etMlPriceLabel);

		minPriceTitle = (TextView) priceLayout.findViewById(R.id.tvMlPrice1);
		minPriceInput = (EditText) priceLayout.findViewById(R.id.etMlPrice1);
		
		LinearLayout maxPriceLayout = (LinearLayout) priceLayout.findViewById(R.id.llMlPrice2);
		maxPriceTitle = (TextView) priceLayout.findViewById(R.id.tvMlPrice2);
		maxPriceInput = (EditText) priceLayout.findViewById(R.id.etMlPrice2);

		taxFmvRowLayout = (LinearLayout) priceLayout.findViewById(R.id.llMlPrice3);
		taxFmvTitle = (TextView) priceLayout.findViewById(R.id.tvMlPrice3);
		taxFmvInput = (EditText) priceLayout.findViewById(R.id.etMlPrice3);

		LinearLayout skuLayout = (LinearLayout) priceLayout.findViewById(R.id.llMlSku);
		skuTitle = (TextView) priceLayout.findViewById(R.id.tvMlSku);
		skuInput = (EditText) priceLayout.findViewById(R.id.etMlSku);

		startDateLayout = (LinearLayout) priceLayout
				.findViewById(R.id.llMlStartDate);
		endDateLayout = (LinearLayout) priceLayout
				.findViewById(R.id.llMlEndDate);

		// Hidden at creation; the save handler clicks it through performClick, which still runs
		// its listener.
		addDataButton = (Button) priceLayout.findViewById(R.id.btnAddData);
		addDataButton.setVisibility(View.GONE);
		SwiperAppUtils.getFilterProductName(skuInput,
				Limits.skuMaxLength,"sku");

		// Watchers are attached before populatePriceEntryFields sets the text, so the stored
		// amounts pass through them and fill minPriceValue, maxPriceValue and taxFmvValue.
		PriceTextWatcher priceWatcher = new PriceTextWatcher(minPriceInput);
		minPriceInput.addTextChangedListener(priceWatcher);
		
		PriceTextWatcher taxFmvWatcher = new PriceTextWatcher(taxFmvInput);
		taxFmvInput.addTextChangedListener(taxFmvWatcher);
		
		PriceTextWatcher maxPriceWatcher = new PriceTextWatcher(maxPriceInput);
		maxPriceInput.addTextChangedListener(maxPriceWatcher);
		
		minPriceInput.setHint(SwiperAppUtils.currencySymbol);
		maxPriceInput.setHint(SwiperAppUtils.currencySymbol);
		taxFmvInput.setHint(SwiperAppUtils.currencySymbol);
		
		populatePriceEntryFields();
		
		// On Enter, Done or Next, a non-empty min field is rewritten from minPriceValue with two
		// decimals. Returning false lets the keyboard action continue as usual.
		minPriceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		    			|| actionId == EditorInfo.IME_ACTION_DONE
		    			|| actionId == EditorInfo.IME_ACTION_NEXT) {
		    		if(minPriceInput.getText() != null && minPriceInput.getText().toString().length() > 0)
		    		{
		    			((EditText) v).setText("" + SwiperAppUtils
		    					.getTwoDecimalPlacesValue(minPriceValue));
		    			((EditText) v).setSelection(((EditText) v)
		    					.getText().length());
					}
		    	}
		        return false;
		    }
		});
		
		maxPriceTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		    			|| actionId == EditorInfo.IME_ACTION_DONE
		    			|| actionId == EditorInfo.IME_ACTION_NEXT) {
		    		if(maxPriceTitle.getText() != null && maxPriceTitle.getText().toString().length() > 0)
		    		{
		    			((EditText) v).setText("" + SwiperAppUtils
		    					.getTwoDecimalPlacesValue(maxPriceValue));
		    			((EditText) v).setSelection(((EditText) v)
		    					.getText().length());
					}
		    	}
		        return false;
		    }
		});
		
		taxFmvTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		    			|| actionId == EditorInfo.IME_ACTION_DONE
		    			|| actionId == EditorInfo.IME_ACTION_NEXT) {
		    		if(taxFmvTitle.getText() != null && taxFmvTitle.getText().toString().length() > 0)
		    		{
		    			((EditText) v).setText("" + SwiperAppUtils
		    					.getTwoDecimalPlacesValue(taxFmvValue));
		    			((EditText) v).setSelection(((EditText) v)
		    					.getText().length());
					}
		    	}
		        return false;
		    }
		});
		
		minPriceTitle.setText(getResources()
				.getString(R.string.minAmount)
				+ " ("+SwiperAppUtils.currencySymbol+")");
		maxPriceTitle.setText(getResources()
				.getString(R.string.maxAmount)
				+ " ("+SwiperAppUtils.currencySymbol+")");
		taxFmvTitle.setText(getResources()
				.getString(R.string.textFMR)
				+ " ("+SwiperAppUtils.currencySymbol+")");
		
		// Done on the SKU field, the last input, reformats all three amount fields the same way.
		skuInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		    			|| actionId == EditorInfo.IME_ACTION_DONE
		    			|| actionId == EditorInfo.IME_ACTION_NEXT) {
		    		if(minPriceInput.getText() != null && minPriceInput.getText().toString().length() > 0)
		    		{
		    			minPriceInput.setText("" + SwiperAppUtils
		    					.getTwoDecimalPlacesValue(minPriceValue));
		    			minPriceInput.setSelection(minPriceInput
		    					.getText().length());
					}
		    		if(maxPriceInput.getText() != null && maxPriceInput.getText().toString().length() > 0)
		    		{
		    			maxPriceInput.setText("" + SwiperAppUtils
		    					.getTwoDecimalPlacesValue(maxPriceValue));
		    			maxPriceInput.setSelection(maxPriceInput
		    					.getText().length());
					}
		    		if(taxFmvInput.getText() != null && taxFmvInput.getText().toString().length() > 0)
		    		{
		    			taxFmvInput.setText("" + SwiperAppUtils
		    					.getTwoDecimalPlacesValue(taxFmvValue));
		    			taxFmvInput.setSelection(taxFmvInput
		    					.getText().length());
					}
		    		}
		        return false;
		    }
		});
		
		// These tags are what showDatePicker and displayDate use to tell the start row from the
		// end row.
		startDateLayout.setTag("startDate");
		startDateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});
		
		((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setText("");
				((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.GONE);
				// Clearing the end date resets endDate to today and empties endDateString, so a
				// later start pick skips its comparison against the end date.
				endDate = SwiperAppUtils.getDateWithFormat(new Date());
                endDateString = "";
			}
		});
		
		endDateLayout.setTag("endDate");
		((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The end text's grandparent is endDateLayout, which carries the "endDate" tag the
				// picker needs.
				LinearLayout endDateLayout1 = (LinearLayout)((LinearLayout)v.getParent()).getParent() ;
				showDatePicker(endDateLayout1);
			}
		});

		 // Stored dates are parsed as MM/dd/yyyy. A parse failure is only logged, leaving the
		 // previous date and text in place. An empty start shows the current startDate.
		 SimpleDateFormat sdf; 
		if(!editingPrice.startDate.equalsIgnoreCase("")){ 
			 sdf =  new SimpleDateFormat("MM/dd/yyyy");
			try {
				startDate = sdf.parse(editingPrice.startDate);
				displayDate(startDateLayout, startDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 }
		else
			  displayDate(startDateLayout, startDate);
		 
		if(!editingPrice.endDate.equalsIgnoreCase("")){ 
			 sdf =  new SimpleDateFormat("MM/dd/yyyy");
			try {
				endDate = sdf.parse(editingPrice.endDate);
				displayDate(endDateLayout, endDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 }
		else
        {
            // An open price with no end date starts with the end row blank and its clear control
            // hidden.
            endDateString="";
            endDate=SwiperAppUtils.getDateWithFormat(new Date());
            ((TextView) ((LinearLayout) endDateLayout.getChildAt(1)).getChildAt(0)).setText("");
            ((TextView) ((LinearLayout) endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.GONE);
        }
		 
		
		// Validates and stores the open price. Checks, in order: an item name is present, the name
		// is longer than one character, and a start date is shown. untPrice -1 marks it as open.
		// New prices are inserted and existing ones updated. On success pricesChanged is set and
		// the exit is chosen; otherwise the error is shown.
		addDataButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String errorMessage = "";
				boolean success = false;
				TextView startDateTitle = (TextView)((LinearLayout)startDateLayout.getChildAt(1)).getChildAt(0);
				TextView endDateTitle = (TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0);
				
				if (priceItemNameInput.getText().toString().trim().equalsIgnoreCase("")) {
					priceItemNameInput.requestFocus();
					errorMessage = getResources().getString(R.string.error_PleaseenterPriceItemName);
					} 
				else if (priceItemNameInput.getText().toString().trim().length() <= 1) {
					priceItemNameInput.requestFocus();
					errorMessage = getResources().getString(R.string.error_PleaseenterthevalidItemName);
					}
				else if (startDateTitle != null &&  startDateTitle.getText().toString().equalsIgnoreCase("")){
					errorMessage = getResources().getString(R.string.error_PleaseSelectSDate);
				}
				else {
						editingPrice.untPrice = -1;
						if (editingPrice.isNewPrice == true) {
							if (!priceItemNameInput.getText().toString().equalsIgnoreCase(""))
								editingPrice.itemName = priceItemNameInput.getText().toString();
							
							if (!priceLabelInput.getText().toString().equalsIgnoreCase("")){
								editingPrice.PriceLabel= priceLabelInput.getText().toString();
							}
							
							// Empty min or max becomes -1, meaning unset; an empty FMV becomes 0.
							if (!minPriceInput.getText().toString().equalsIgnoreCase("")) {
								editingPrice.minPrice = Double
										.parseDouble(minPriceInput.getText()
												.toString());
							} else
								editingPrice.minPrice = -1.0;
							
							if (!maxPriceInput.getText().toString().equalsIgnoreCase("")) {
								editingPrice.maxPrice = Double
										.parseDouble(maxPriceInput.getText()
												.toString());
							} else
								editingPrice.maxPrice = -1.0;
							
							
							
							if (!taxFmvInput.getText().toString().equalsIgnoreCase("")) {
								editingPrice.taxDeductibleFMV = Double
										.parseDouble(taxFmvInput.getText()
												.toString());
							} else
								editingPrice.taxDeductibleFMV = 0.0;
							
							if (!skuInput.getText().toString().equalsIgnoreCase(""))
								editingPrice.sku = skuInput.getText().toString();
							else
								editingPrice.sku = "";
							
							
							if (startDateTitle != null && !startDateTitle.getText().toString().equalsIgnoreCase(""))
							editingPrice.startDate = startDateTitle.getText()
										.toString();
							
							if (!endDateTitle.getText().toString().equalsIgnoreCase(""))
								editingPrice.endDate= endDateTitle.getText()
										.toString();
							else
								editingPrice.endDate= "";
							
							
							// The range check applies only when both bounds are set. For example,
							// min 10 with max 5 is rejected, while min 10 with max empty (-1) is
							// accepted.
							if(editingPrice.minPrice > -1 && editingPrice.maxPrice > -1 &&
								editingPrice.minPrice > editingPrice.maxPrice)
							{
								maxPriceInput.requestFocus();
								errorMessage =  getResources()
										.getString(R.string.error_PleaseenterMaxPrice);
							}else
                            {
                                priceRepositoryTemp
                                        .InsertPrice(editingPrice);
                                success = true;
                            }
							
						}else{
							// Name and label are applied only after the range check passes; empty
							// fields store empty strings rather than keeping the old values.
							String oldName = "";
							String oldLabel = "";
							
							if (!priceItemNameInput.getText().toString().equalsIgnoreCase(""))
								oldName = priceItemNameInput.getText().toString();
							
							if (!priceLabelInput.getText().toString().equalsIgnoreCase("")){
								oldLabel = priceLabelInput.getText().toString();
							}
							
							if (!minPriceInput.getText().toString().equalsIgnoreCase("")) {
								editingPrice.minPrice = Double
										.parseDouble(minPriceInput.getText()
												.toString());
							} else
								editingPrice.minPrice = -1.0;
							
							if (!maxPriceInput.getText().toString().equalsIgnoreCase("")) {
								editingPrice.maxPrice = Double
										.parseDouble(maxPriceInput.getText()
												.toString());
							} else
								editingPrice.maxPrice = -1.0;
							
							
							
							if (!taxFmvInput.getText().toString().equalsIgnoreCase("")) {
								editingPrice.taxDeductibleFMV = Double
										.parseDouble(taxFmvInput.getText()
												.toString());
							} else
								editingPrice.taxDeductibleFMV  = 0.0;
							
							if (!skuInput.getText().toString().equalsIgnoreCase(""))
								editingPrice.sku = skuInput.getText().toString();
							else
								editingPrice.sku = "";
							
							
							if (!startDateTitle.getText().toString().equalsIgnoreCase(""))
							editingPrice.startDate = startDateTitle.getText()
										.toString();
							
							if (!endDateTitle.getText().toString().equalsIgnoreCase(""))
								editingPrice.endDate= endDateTitle.getText()
										.toString();
							else
								editingPrice.endDate= "";
									
							
							if(editingPrice.minPrice > -1 && editingPrice.maxPrice > -1 &&
								editingPrice.minPrice > editingPrice.maxPrice)
							{
								maxPriceInput.requestFocus();
								errorMessage =  getResources()
										.getString(R.string.error_PleaseenterMaxPrice);
							}else
                            {
                                editingPrice.itemName = oldName;
                                editingPrice.PriceLabel = oldLabel;
                                priceRepositoryTemp
                                        .updatePrice(editingPrice);
                                success = true;
                            }
					}
				}
				// pricesChanged makes the next renderPriceList reload the item's prices before
				// drawing.
				if(success){
					pricesChanged = true;
					finishOrPromptOptions();
				}else{
					showDialogMessageOK("", errorMessage);
				}
			}
		});
	 }

}

package com.jalnevo.swiper1;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Endpoints;
import app.ImageLoader;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.ProductStoreDao;
import app.parser.OrderParser;
import app.util.AwsS3Client;
import app.util.PaymentUtils;

import com.amazonaws.util.IOUtils;
import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.OptionsMain;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exports: backs the store catalogue up to S3 under Endpoints.backupDir and the user's path, in
 * the product JSON that OrderParser reads, with the product, option and category photos beside it
 * in "images"; restoring reads it back into the store.
 */
public class TransactionBackupActivity extends BaseMenuActivity {

	/**
	 * Object key of the catalogue JSON inside getBackupBucket().
	 */
	public static final String backupFileName = "Store.json";
	public TextView backupDateView;
	public ImageLoader imageLoader;

	@Override
	public void onStart() {
		isMenuActivity();
		super.onStart();
	}

	@Override
	public void initializes() {
		imageLoader = new ImageLoader(this);
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText(getResources().getString(R.string.exportsTitle));
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);

		LinearLayout contentView = (LinearLayout) layoutInflater.inflate(R.layout.activity_transaction_backup, null);
		bodyLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		backupDateView = (TextView) contentView.findViewById(R.id.tvBackupDate);
		Button backupButton = (Button) contentView.findViewById(R.id.btnBackup);
		Button restoreButton = (Button) contentView.findViewById(R.id.btnRestore);
		backupDateView.setTypeface(SwiperAppUtils.regularFont);
		showBackupDate();

		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runBackup(true);
			}
		});
		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runBackup(false);
			}
		});
	}

	@Override
	public void loadData() {

	}

	public final void showBackupDate() {
		// Keyed per user and account, so each keeps its own last backup date.
		String date = preferences.getStringFromPreference(PreferenceStore.backupDateKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "");
		backupDateView.setText(getResources().getString(R.string.lastBackup) + " "
				+ (date.equalsIgnoreCase("") ? getResources().getString(R.string.noBackupYet) : date));
	}

	/**
	 * Runs the backup (or the restore) off the UI thread and reports the outcome in a dialog.
	 */
	public final void runBackup(final boolean isBackup) {
		showLoader(getResources().getString(R.string.backupLoaderMsg));
		// S3 and database work must stay off the UI thread; Android rejects network calls made on
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done;
				try {
					if (isBackup)
						backupStore();
					else
						restoreStore();
					done = true;
				} catch (Exception e) {
					e.printStackTrace();
					done = false;
				}
				final boolean succeeded = done;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoader();
						// Refreshed after both outcomes; backupStore saves the date only after its
						// JSON upload returns.
						showBackupDate();
						showDialogMessageOK(null, getResources().getString(!succeeded ? R.string.backupFailed
								: isBackup ? R.string.backupSaved : R.string.backupRestored));
					}
				});
			}
		}).start();
	}

	public final String getBackupBucket() {
		return Endpoints.backupDir + SwiperAppUtils.userAccount.getUserPath("");
	}

	public final void backupStore() throws Exception {
		Vector<TransactionItem> items = new ProductStoreDao().SelectAllForBackup();
		JSONObject backup = getBackupJson(items);
		// Photos go into an "images" folder beside Store.json.
		String imagesBucket = getBackupBucket() + "/images";
		for (int i = 0; i < items.size(); i++) {
			// All photos are uploaded before the JSON, so the date is saved only once both have
			// gone up.
			uploadImage(imagesBucket, items.get(i).imageid);
			for (OptionsMain group : items.get(i).vctOptionsMains)
				for (OptionsObject option : group.vecoObjects)
					uploadImage(imagesBucket, option.imageid);
		}
		JSONArray products = backup.getJSONArray("products");
		// Category photos are read from the built JSON, once per product; a category shared by
		// several products is uploaded again each time.
		for (int i = 0; i < products.length(); i++)
			uploadImage(imagesBucket, products.getJSONObject(i).getString("CategoryImage"));
		AwsS3Client.getInstance().putObject(getBackupBucket(), backupFileName, backup.toString());
		// Saved last, so a failure anywhere above keeps the previous date.
		preferences.saveStringInPreference(PreferenceStore.backupDateKey + SwiperAppUtils.userAccount.getUserIDandAcc(), PaymentUtils.currentDateReport());
		preferences.commitPreference();
	}

	/**
	 * Photos are kept in the image cache under their names; built-in icons have no file.
	 */
	public final void uploadImage(String bucket, String imageName) {
		// Null names and names without a dot (built-in icons) have no file to upload.
		if (imageName == null || !imageName.contains("."))
			return;
		File image = imageLoader.fileCache.getFile(imageName);
		// A photo missing from the cache is skipped without failing the backup.
		if (image.exists())
			AwsS3Client.getInstance().putObject(bucket, image.getName(), image);
	}

	public final void restoreStore() throws Exception {
		// A missing Store.json throws here and the restore is reported as failed.
		String json = IOUtils.toString(AwsS3Client.getDataForObjectInputStream(getBackupBucket(), backupFileName));
		CategoryDao categoryDao = new CategoryDao();
		// New categories are numbered after the existing ones.
		categoryDao.getCategoryMaxCount();
		new OrderParser().parse(new JSONObject(json), true, true, imageLoader, this);
		// Each entry of SwiperAppUtils.itemHistory is written to the product store after the
		// parse.
		ProductStoreDao productStoreDao = new ProductStoreDao();
		for (int i = 0; i < SwiperAppUtils.itemHistory.size(); i++)
			productStoreDao.InsertTransactionAWS(SwiperAppUtils.itemHistory.get(i));
		// Reloaded from the database so the screens show the restored categories.
		SwiperAppUtils.categories = categoryDao.SelectAll();
	}

	/**
	 * The product JSON OrderParser.parse reads; UserName and AccountId make its image path.
	 */
	public final JSONObject getBackupJson(Vector<TransactionItem> items) throws JSONException {
		JSONObject backup = new JSONObject();
		// The user id is lowercased before encoding.
		backup.put("UserName", SwiperAppUtils.getEncodeBytes(SwiperAppUtils.userAccount.userId.toLowerCase()));
		backup.put("AccountId", SwiperAppUtils.userAccount.accountId);
		backup.put("VNo", "1");
		CategoryDao categoryDao = new CategoryDao();
		JSONArray products = new JSONArray();
		for (TransactionItem item : items) {
			Categories category = categoryDao.getCategoryDetails(item.categoryId);
			JSONObject product = new JSONObject();
			product.put("SKU", item.sku);
			product.put("Name", item.description);
			product.put("pLabel", item.label);
			// Numbers are written as strings.
			product.put("Price", "" + item.untPrice);
			product.put("Tax", "" + item.taxper);
			product.put("TaxDeductble", "" + item.taxDeductibleFMV);
			product.put("Description", item.note);
			product.put("Campaign", item.campaign);
			product.put("ImageURL", item.imageid);
			product.put("Category", category.name);
			product.put("CategoryImage", category.imageName);
			product.put("isCatActive", category.isActive);
			product.put("CategoryOrderNumber", "" + category.orderNumber);
			product.put("isActive", item.isActive);
			product.put("OrderNumber", "" + item.orderNumber);
			JSONArray prices = new JSONArray();
			for (MultiPriceObject price : item.vctMultiPriceObjects) {
				JSONObject p = new JSONObject();
				p.put("itemName", price.itemName);
				p.put("label", price.PriceLabel);
				p.put("price", "" + price.untPrice);
				p.put("sku", price.sku);
				p.put("fmv", "" + price.taxDeductibleFMV);
				p.put("MinPrice", "" + price.minPrice);
				p.put("MaxPrice", "" + price.maxPrice);
				p.put("startDate", price.startDate);
				p.put("endDate", price.endDate);
				p.put("PriceOrder", "" + price.orderNo);
				// Booleans of the prices and options are written as "1" or "0".
				p.put("isDefault", price.isDefault ? "1" : "0");
				prices.put(p);
			}
			product.put("Prices", prices);
			JSONArray options = new JSONArray();
			// Option groups are flattened into one list; each option keeps its own order numbers.
			for (OptionsMain group : item.vctOptionsMains) {
				for (OptionsObject option : group.vecoObjects) {
					JSONObject o = new JSONObject();
					o.put("optionname", option.type);
					o.put("optiontype", option.title);
					o.put("optionprice", "" + option.unitprice);
					o.put("optionSKU", option.SKU);
					o.put("optionFMV", "" + option.FMV);
					o.put("optionTypeOrder", "" + option.OrderNum);
					o.put("optionNameOrder", "" + option.OrderNumName);
					o.put("imageid", option.imageid);
					o.put("isActive", option.IsActive ? "1" : "0");
					options.put(o);
				}
			}
			product.put("Options", options);
			products.put(product);
		}
		backup.put("products", products);
		return backup;
	}
}

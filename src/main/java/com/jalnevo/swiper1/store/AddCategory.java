/*
 * Runs a screen where the user adds, renames, re-icons and deletes product categories, placed
 * inside the base menu activity's middle layout. The category image view's tag carries the chosen
 * icon: "No Image" when none is chosen, a built-in name such as "cat5", or an image path. The icon
 * can come from a built-in grid, the camera or the gallery. Camera and gallery results arrive in
 * onActivityResult, which processes the file and calls loadPickedImage; that method rebuilds the
 * whole screen through initializes. The fields selectedCategory, photoPath, photoFileName and
 * pendingCategoryName carry state across that rebuild. Add, Update and Delete write through
 * CategoryDao and ProductStoreDao, then cleardataonscreen resets the form and reloads the list.
 */
package com.jalnevo.swiper1.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.Categories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Vector;

import app.ImageLoader;
import app.Limits;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.ProductStoreDao;
import app.ui.ListPickerDialog;
import app.ui.SearchDialog;
import app.util.ImageUtils;
import app.util.PaymentUtils;
import app.util.PopupDialog;

import adapters.CategorySelectAdapter;

public class AddCategory extends BaseMenuActivity {
	public Button addButton, clearButton, backButton;
	public LinearLayout contentLayout;
	public ListView categoryListView;
	/**
	 * Replaced wholesale by updateCategoryView with the DAO's current list, and shrunk in place by
	 * withoutCategory when products are moved.
	 */
	public Vector<Categories> categories = new Vector<Categories>();
	public EditText categoryNameInput;
	public ImageView categoryImage;
	public CategorySelectAdapter categoryAdapter;
	public ImageLoader imageLoader;

	public TextView titleText, nameTitleText;
	public File tempImageFile, imageDir;
	/**
	 * Set when the camera or gallery is launched: photoFileName is the bare timestamped file name
	 * and photoPath is the path part of the output Uri. cleardataonscreen empties both, and so
	 * does a cancelled result while a category with an image is selected.
	 */
	public String photoFileName = "", photoPath = "";
	public PopupDialog messagePopup;
	public PopupWindow imagePopup = null;
	public Categories selectedCategory;
	/**
	 * Holds the id of the category chosen as the move target in getcategoryselection.
	 */
	public String selectedCategoryId = "";

	/**
	 * Separates camera results from gallery results in onActivityResult.
	 */
	public static int cameraRequestCode = 100, galleryRequestCode = 300;
	public ProductStoreDao categoryHelper;
	public SearchDialog iconPopup;
	/**
	 * Gates showCategoryImage; it is set once a picked or captured image has been processed, and
	 * reset when a gallery pick fails.
	 */
	public boolean imageReady;
	public CategoryDao categoryDao;
	public MediaScannerConnection mediaScanner;
	/**
	 * Keeps the name typed before leaving for the camera or gallery, so that initializes can put
	 * it back once and then clear it.
	 */
	public String pendingCategoryName = "";

	@Override
	public void loadData() {
	}

	/**
	 * Runs at setup and again from loadPickedImage after an image is processed, so every view
	 * lookup, listener, DAO and image loader is created afresh on each call. State that must
	 * survive the rebuild therefore lives in fields, not in the views.
	 */
	@Override
	public void initializes() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		imageLoader = new ImageLoader(this);
		categoryHelper = new ProductStoreDao();
		categoryDao = new CategoryDao();
		// removeAllViews keeps a repeated call from stacking a second copy of the layout inside
		// middleLayout.
		mainScrollView.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		middleLayout.setVisibility(View.VISIBLE);
		middleLayout.removeAllViews();
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_add_category, null);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		middleLayout.addView(contentLayout, contentLayoutParams);
		LinearLayout addCategoriesLayout = (LinearLayout) contentLayout.findViewById(R.id.lladdcategory);
		categoryNameInput = (EditText) contentLayout.findViewById(R.id.etcategoryname);
		categoryImage = (ImageView) contentLayout.findViewById(R.id.ivCategoryimage);
		addButton = (Button) contentLayout.findViewById(R.id.btnAddCategory);
		clearButton = (Button) contentLayout.findViewById(R.id.btnClearCategory);
		backButton = (Button) contentLayout.findViewById(R.id.btnbacktostore);
		categoryListView = (ListView) contentLayout.findViewById(R.id.lvCategories);
		titleText = (TextView) contentLayout.findViewById(R.id.tvCategorytitle);
		nameTitleText = (TextView) contentLayout.findViewById(R.id.tvCategorynameTitle);
		titleText.setTypeface(SwiperAppUtils.regularFont);
		nameTitleText.setTypeface(SwiperAppUtils.regularFont);
		((LinearLayout) categoryImage.getParent()).setBackgroundResource(0);
		((LinearLayout) ((LinearLayout) categoryImage.getParent()).getParent())
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_edittext_bg));
		// "No Image" is the sentinel for "no icon chosen"; Add and Update refuse to save while the
		// tag still holds it.
		categoryImage.setTag("No Image");
		// Limits the name field with the product-name length limit and filter.
		SwiperAppUtils.getFilterProductName(categoryNameInput, Limits.productNameMaxLength, "product");
		((LinearLayout) categoryImage.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets a tap anywhere on the image frame open the same picker popup as the image
				// itself.
				categoryImage.performClick();
			}
		});
		categoryImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				showPopup();
			}
		});
		backButton.setTypeface(SwiperAppUtils.boldFont);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnBack.performClick();
			}
		});
		// Refills the form when a category is being edited as the screen is rebuilt. An image name
		// containing "." is treated as a file and loaded through ImageLoader. Any other name
		// except "No Image" is treated as a built-in icon, so "cat5" is resolved to its drawable.
		// Both branches run only when no new photo is pending, that is, when photoFileName is
		// empty.
		if (selectedCategory != null) {
			categoryNameInput.setText(selectedCategory.name);
			setCatImageBG();
			if (photoFileName.equalsIgnoreCase("") && selectedCategory.imageName != null && selectedCategory.imageName.contains(".")) {
				imageLoader.displayImage(selectedCategory.imageName, categoryImage, R.drawable.add_category_icon, 0);
			} else if (photoFileName.equalsIgnoreCase("") && selectedCategory.imageName != null && !selectedCategory.imageName.equalsIgnoreCase("No Image")
					&& !selectedCategory.imageName.contains(".")) {
				categoryImage.setImageDrawable(getResources().getDrawable(SwiperAppUtils.getCategoryDrawableId(selectedCategory.imageName, AddCategory.this)));
				((LinearLayout) categoryImage.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_icon_bg));
				((LinearLayout) ((LinearLayout) categoryImage.getParent()).getParent()).setBackgroundDrawable(null);
			}
			// The Add and Clear handlers branch on these labels, so the labels themselves are the
			// edit-mode flag.
			addButton.setText("Update");
			clearButton.setText("Delete");
		}
		// Put back the name saved before the camera or gallery was opened, then clear it so a
		// later rebuild does not restore it again.
		if (pendingCategoryName == null) {
			pendingCategoryName = "";
		}
		if (!pendingCategoryName.equalsIgnoreCase("")) {
			categoryNameInput.setText(pendingCategoryName);
			pendingCategoryName = "";
		}
		// The adapter starts on the current vector, and updateCategoryView then replaces it with
		// the list from the DAO.
		categoryAdapter = new CategorySelectAdapter(AddCategory.this, categories, imageLoader);
		categoryListView.setAdapter(categoryAdapter);
		updateCategoryView();
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				// Both branches need a non-empty trimmed name and an icon tag other than "No
				// Image" before they write anything.
				String catName = categoryNameInput.getText().toString().trim();
				if (addButton.getText().toString().equalsIgnoreCase("Update")) {
					if (catName != null && !catName.equalsIgnoreCase("") && !categoryImage.getTag().toString().equalsIgnoreCase("No Image")) {
						// The duplicate check runs only when the name really changes. Because
						// equalsIgnoreCase is used, renaming "Fruit" to "fruit" skips the check
						// and is saved.
						if (!selectedCategory.name.equalsIgnoreCase(catName) && categoryDao.isCategoryAvailable(catName)) {
							showDialogMessageOK(getResources().getString(R.string.alert), getResources().getString(R.string.alertCategoryNameAlreadyExist));
						} else {
							selectedCategory.name = catName;
							selectedCategory.imageName = categoryImage.getTag().toString();
							categoryDao.Update(selectedCategory);
						}
						// Writes again when the icon tag differs from the stored image name.
						if (!selectedCategory.imageName.equalsIgnoreCase(categoryImage.getTag().toString())) {
							selectedCategory.imageName = categoryImage.getTag().toString();
							categoryDao.Update(selectedCategory);
						}
						// Drops the edit selection and returns the form to Add mode with a
						// reloaded list.
						selectedCategory = null;
						cleardataonscreen();
					} else if (categoryImage.getTag().toString().equalsIgnoreCase("No Image"))
						showDialogMessageOK("Alert", "Please select category icon");
					else
						return;
				} else {
					if (catName != null && !catName.equalsIgnoreCase("") && !categoryImage.getTag().toString().equalsIgnoreCase("No Image")) {
						// isCategoryAvailable returning true means the name is already taken, and
						// the code shows the "already exists" alert in that case.
						if (categoryDao.isCategoryAvailable(catName) == false) {
							Categories insertCategory = new Categories();
							insertCategory.name = catName;
							insertCategory.imageName = categoryImage.getTag().toString();
							// New categories are stored active, with isActive set to the string
							// "true".
							insertCategory.isActive = "true";
							categoryDao.InsertCategory(insertCategory);
							cleardataonscreen();
						} else {
							String message = getResources().getString(R.string.alertCategoryNameAlreadyExist);
							showDialogMessageOK(getResources().getString(R.string.alert), message);
						}
					} else if (catName.equalsIgnoreCase(""))
						showDialogMessageOK("Alert", "Please enter category name");
					else if (categoryImage.getTag().toString().equalsIgnoreCase("No Image"))
						showDialogMessageOK("Alert", "Please select category icon");
					else
						return;
				}
			}
		});
		// With the "Clear" label the handler falls straight through to cleardataonscreen. With
		// "Delete" it removes the selected category, and first asks what to do with its products
		// when that is possible.
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String catName = categoryNameInput.getText().toString();
				if (clearButton.getText().toString().equalsIgnoreCase("Delete")) {
					// The three-way prompt (move, delete or cancel) appears only when the category
					// has products and at least one other category exists to move them to.
					// Example: with a single category that holds products, size() is 1, so its
					// products and the category are deleted without asking.
					if (categoryHelper.selectedCategoryItemsPresent("" + selectedCategory.catId) && categories != null && categories.size() > 1) {
						View customView = layoutInflater.inflate(R.layout.custom_common_popup, null);
						messagePopup = new PopupDialog(AddCategory.this, customView,
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
						messagePopup.setCancelable(true);
						TextView titleTextView = (TextView) customView.findViewById(R.id.tvTitlePopup);
						TextView messagePopupText = (TextView) customView.findViewById(R.id.tvMessagePopup);
						Button rightButton = (Button) customView.findViewById(R.id.btnYesPopup);
						Button leftButton = (Button) customView.findViewById(R.id.btnNoPopup);
						Button middleButton = (Button) customView.findViewById(R.id.btnSendMsg);

						titleTextView.setTypeface(SwiperAppUtils.boldFont);
						messagePopupText.setTypeface(SwiperAppUtils.regularFont);
						rightButton.setTypeface(SwiperAppUtils.regularFont);
						leftButton.setTypeface(SwiperAppUtils.regularFont);
						middleButton.setTypeface(SwiperAppUtils.regularFont);

						String ques = getResources().getString(R.string.doyouwantToChangeProductCat);
						messagePopupText.setText(ques);
						rightButton.setText(getResources().getString(R.string.movetext));
						leftButton.setText(getResources().getString(R.string.deletetext));
						((LinearLayout) middleButton.getParent()).setVisibility(View.VISIBLE);
						middleButton.setVisibility(View.VISIBLE);
						middleButton.setText(getResources().getString(R.string.cancel));
						rightButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Removes the selected category from the shared categories vector,
								// so the picker cannot offer it as the move target.
								// updateCategoryView reloads the full list later.
								getcategoryselection(withoutCategory(categories, selectedCategory));
								messagePopup.dismiss();
							}
						});
						leftButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Products in the category are deleted before the category row
								// itself.
								categoryHelper.selectedCategoryDeletion("" + selectedCategory.catId);
								categoryDao.Delete(selectedCategory);
								cleardataonscreen();
								messagePopup.dismiss();
							}
						});
						middleButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								messagePopup.dismiss();
							}
						});

						messagePopup.show();
						// Returns so the form stays as it is until the user picks an option; the
						// move and delete options reset the screen themselves.
						return;
					} else {
						// Direct deletion: the category has no products, or there is no other
						// category to move them to.
						selectedCategory.name = catName;
						selectedCategory.imageName = categoryImage.getTag().toString();
						categoryHelper.selectedCategoryDeletion("" + selectedCategory.catId);
						categoryDao.Delete(selectedCategory);
					}
				}
				// Reached both for Clear and after a direct delete.
				cleardataonscreen();
			}
		});
		categoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedCategory = null;
				// The row's tag is read as its Categories object; rows without one are ignored.
				Categories category = (Categories) view.getTag();
				if (category != null) {
					// Clearing photoFileName stops a pending camera or gallery photo from
					// overriding this category's image.
					photoFileName = "";
					selectedCategory = category;
					addButton.setText("Update");
					clearButton.setText("Delete");
					// The name shown in the input is taken from the row's text view.
					String catName = ((TextView) view.findViewById(R.id.tvCategoryName)).getText().toString().trim();
					categoryNameInput.setText(catName);
					setCatImageBG();
					if (category.imageName != null && category.imageName.contains(".")) {
						imageLoader.displayImage(category.imageName, categoryImage, R.drawable.no_image, 0);
					} else if (category.imageName != null && !category.imageName.equalsIgnoreCase("No Image")) {
						categoryImage.setImageDrawable(getResources().getDrawable(SwiperAppUtils.getCategoryDrawableId(category.imageName, AddCategory.this)));
						((LinearLayout) categoryImage.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_icon_bg));
						((LinearLayout) ((LinearLayout) categoryImage.getParent()).getParent()).setBackgroundDrawable(null);
					}
					categoryImage.setBackgroundDrawable(null);
					// The tag becomes the stored image name, so Update keeps the current icon
					// unless a new one is picked.
					categoryImage.setTag(category.imageName);
				}
			}
		});
		// After a rebuild with a captured or picked image, it shows that photo by file name;
		// otherwise it shows the edited category's stored image file, if it has one.
		if (photoPath != null && !photoPath.equalsIgnoreCase(""))
		{
			showCategoryImage(photoFileName);
		} else if (selectedCategory != null && !selectedCategory.imageName.equalsIgnoreCase("") && selectedCategory.imageName.contains(".")) {
			showCategoryImage(selectedCategory.imageName);
		}
	}

	/**
	 * Removes the first entry whose catId matches and returns the same vector, changed in place.
	 * Example: ids [3, 5, 7] with 5 removed become [3, 7]; if there is no match, the vector comes
	 * back unchanged.
	 */
	public final Vector<Categories> withoutCategory(Vector<Categories> cat, Categories categorytoremove) {
		for (int i = 0; i < cat.size(); i++) {
			if (cat.get(i).catId == categorytoremove.catId) {
				cat.remove(i);
				break;
			}
		}
		return cat;
	}

	/**
	 * Reloads every category from the DAO and switches the title between the list heading and a
	 * centred "none available" message.
	 */
	public final void updateCategoryView() {
		categories = categoryDao.SelectAllCategories();
		if (categories.size() > 0) {
			titleText.setText(getResources().getString(R.string.categories));
			titleText.setGravity(Gravity.LEFT);
		} else {
			titleText.setText(getResources().getString(R.string.nocatavailable));
			titleText.setGravity(Gravity.CENTER);
		}
		categoryAdapter.refreshListView(categories);
	}

	/**
	 * Does nothing until imageReady is set. The trimmed path becomes the icon tag, which Add or
	 * Update then store as the image name.
	 */
	public final void showCategoryImage(String photoPath) {
		if (photoPath != null && !photoPath.equalsIgnoreCase("") && imageReady) {
			categoryImage.setBackgroundDrawable(null);
			categoryImage.setImageBitmap(null);
			categoryImage.setTag(photoPath.trim());
			setCatImageBG();
			imageLoader.displayImage(photoPath.trim(), categoryImage, R.drawable.add_category_icon, 0);
			((LinearLayout) categoryImage.getParent()).setBackgroundResource(0);
			((LinearLayout) ((LinearLayout) categoryImage.getParent()).getParent())
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_edittext_bg));
		}
	}

	/**
	 * Captures the typed name before the rebuild, then runs ImageLoader.getRightAngleImage in the
	 * background on the cached file named after the path's image name; a Throwable there is only
	 * logged. Back on the UI thread it hides the loader, marks the image ready and rebuilds the
	 * screen. Because the rebuild goes through initializes, which reads photoPath, the new photo
	 * is shown by the rebuild.
	 */
	public final void loadPickedImage(final String path) {
		showLoader("please wait..");
		final String categoryName = categoryNameInput != null ? categoryNameInput.getText().toString().trim() : "";
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void[] params) {
				try {
					return ImageLoader.getRightAngleImage(imageLoader.fileCache.getFile(ImageUtils.getImageNameFromUrl(path)));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return path;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				hideLoader();
				imageReady = true;
				// Uses the field photoPath rather than the path argument, so an edited category
				// picks up the image name of the launched capture or pick.
				if (selectedCategory != null && !photoPath.equalsIgnoreCase("")) {
					selectedCategory.imageName = ImageUtils.getImageNameFromUrl(photoPath);
				}
				initializes();
				// Writes the captured name back after initializes has reset the view.
				if (categoryNameInput != null && !categoryName.equalsIgnoreCase("")) {
					categoryNameInput.setText(categoryName);
				}
			};
		}.execute();
	}

	/**
	 * Returns silently if the source does not exist. Otherwise it copies the whole source into the
	 * destination over file channels; opening the FileOutputStream truncates any existing
	 * destination first.
	 */
	public final void copyFile(File sourceFile, File destFile) throws IOException {
		if (!sourceFile.exists()) {
			return;
		}

		FileChannel source = new FileInputStream(sourceFile).getChannel();
		FileChannel destination = new FileOutputStream(destFile).getChannel();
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
	 * Also resets the edit selection, the "No Image" sentinel and the default icon, then reloads
	 * the list so added, renamed or deleted categories appear.
	 */
	public void cleardataonscreen() { // this method for clear screen after perform add/Update
		photoPath = "";
		photoFileName = "";
		selectedCategory = null;
		addButton.setText("Add");
		clearButton.setText("Clear");
		categoryImage.setTag("No Image");
		((LinearLayout) categoryImage.getParent()).setBackgroundResource(0);
		((LinearLayout) ((LinearLayout) categoryImage.getParent()).getParent())
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_edittext_bg));
		categoryImage.setImageBitmap(null);
		categoryImage.setBackgroundResource(0);
		categoryImage.setImageResource(R.drawable.add_category_icon);
		categoryNameInput.setText("");
		updateCategoryView();
	}

	/**
	 * Asks the content resolver for the media DATA column. With no cursor it falls back to the
	 * Uri's own path. With no row or no such column it returns "", which makes onActivityResult
	 * give up on the pick. A SecurityException also falls back to the Uri path, but only when no
	 * cursor was obtained.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		String path = "";
		try {
			cursor = getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null) {
				path = contentUri.getPath();
			} else {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst() && column_index >= 0) {
					path = cursor.getString(column_index);
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			if (cursor == null) {
				path = contentUri.getPath();
			}
		}
		return path;
	}

	/**
	 * Choosing a target moves every product from the selected category to the chosen one, deletes
	 * the old category and resets the form.
	 */
	public void getcategoryselection(Vector<Categories> categoryToBeSelected) {
		ListPickerDialog dialog = new ListPickerDialog(AddCategory.this, "Categories", true);
		dialog.setSingleChoiceItems(categoryToBeSelected, null, new ListPickerDialog.OnSelectListener() {
			@Override
			public void onClick(ListPickerDialog listPickerDialog, Object item) {
				Categories selCategory = (Categories) item;
				selectedCategoryId = "" + selCategory.catId;
				categoryHelper.selectedCategoryUpdate("" + selectedCategory.catId, selectedCategoryId);
				categoryDao.Delete(selectedCategory);
				cleardataonscreen();
				listPickerDialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The menu key is always consumed. When the PIN has been verified it shows the login alert;
	 * otherwise it closes the image popup and opens the slide menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (SwiperAppUtils.isPinVerified) {
				showalertforlogin();
			} else {
				if (imagePopup != null && imagePopup.isShowing()) {
					imagePopup.dismiss();
				}
				slideHolder.open();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Sets reloadOnResume before the base class resumes. A tag starting with "cat" (a built-in
	 * icon has been chosen) keeps it false so that choice survives; when the views do not exist
	 * yet it is true.
	 */
	@Override
	public void onResume() {
		if (categoryImage != null) {
			if (categoryImage.getTag().toString().startsWith("cat")) {
				reloadOnResume = false;
			} else if (!categoryImage.getTag().toString().startsWith("")) {
				reloadOnResume = true;
			} else {
				reloadOnResume = categoryNameInput == null || categoryNameInput.getText().toString().equalsIgnoreCase("");
			}
		} else {
			reloadOnResume = true;
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		// isMenuActivity is called before the base onStart runs.
		isMenuActivity();
		super.onStart();
	}

	/**
	 * Clears both the drawable and the bitmap and restores the default frame backgrounds; callers
	 * then set the new image or icon.
	 */
	public void setCatImageBG() {
		categoryImage.setImageDrawable(null);
		categoryImage.setImageBitmap(null);
		((LinearLayout) categoryImage.getParent()).setBackgroundResource(0);
		((LinearLayout) ((LinearLayout) categoryImage.getParent()).getParent())
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_edittext_bg));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// On a cancel while a category with an image is selected, the pending photo fields are
		// dropped so the stored image is shown instead.
		if (resultCode == RESULT_CANCELED) {
			if (selectedCategory != null && !selectedCategory.imageName.equalsIgnoreCase("")) {
				photoPath = "";
				photoFileName = "";
			}
		}
		if (requestCode == cameraRequestCode && resultCode != RESULT_CANCELED) {
			// The camera writes straight to the output Uri. The scanner connection is opened, and
			// when the scan completes it disconnects and loads photoPath.
			class MediaScannerListener implements MediaScannerConnectionClient {
				public void onMediaScannerConnected() {
					mediaScanner.scanFile(photoFileName, "image/*");
					imageReady = true;
				}

				public void onScanCompleted(String path, Uri uri) {
					mediaScanner.disconnect();
					// Posted to the UI thread because loadPickedImage touches views and starts an
					// AsyncTask.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (photoPath != null && !photoPath.equalsIgnoreCase("")) {
								loadPickedImage(photoPath);
							}
							imageReady = true;
						}
					});
				}
			}

			MediaScannerListener listener = new MediaScannerListener();
			mediaScanner = new MediaScannerConnection(this, listener);
			mediaScanner.connect();
		}
		// The picked image's path is resolved and copied into tempImageFile, which was prepared
		// when the picker was launched, and the copy is then loaded. A missing path, an IO failure
		// or null data leaves imageReady false.
		if (requestCode == galleryRequestCode) {
			if (data != null) {
				Uri uri = data.getData();
				try {
					if (data.getData() != null) {
						String realPath = getRealPathFromURI(data.getData());
						if (realPath == null || realPath.equals("")) {
							imageReady = false;
							return;
						}
						tempImageFile.createNewFile();
						File file = new File(realPath);
						copyFile(file, tempImageFile);
						loadPickedImage(tempImageFile.getAbsolutePath());
						imageReady = true;
					}
				} catch (IOException e) {
					imageReady = false;
					e.printStackTrace();
				}
			} else {
				imageReady = false;
			}
		}
	}

	/**
	 * Opens a bottom popup whose four buttons are relabelled here: btnDelete opens the default
	 * icon grid, btncategoryimages takes a picture, btnCancel chooses from the library and
	 * btncansel only dismisses the popup.
	 */
	public void showPopup() {
		if (imagePopup != null && imagePopup.isShowing()) {
			imagePopup.dismiss();
		}
		LayoutInflater inflate = LayoutInflater.from(this);
		View popUpView = inflate.inflate(R.layout.delete_product_popup, null);

		imagePopup = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imagePopup.setAnimationStyle(android.R.style.Animation_Dialog);
		imagePopup.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);

		Button btnDeltProd = (Button) popUpView.findViewById(R.id.btnDelete);
		Button btnCancel = (Button) popUpView.findViewById(R.id.btnCancel);
		Button btnCategoryImages = (Button) popUpView.findViewById(R.id.btncategoryimages);
		Button btnCanSel = (Button) popUpView.findViewById(R.id.btncansel);
		btnCategoryImages.setText(getResources().getString(R.string.takepicture));
		btnCancel.setText(getResources().getString(R.string.choosefromlibrary));
		btnDeltProd.setText(getResources().getString(R.string.defaultCategoryImages));
		btnCategoryImages.setVisibility(View.VISIBLE);
		btnDeltProd.setVisibility(View.VISIBLE);
		btnCanSel.setVisibility(View.VISIBLE);
		btnCanSel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imagePopup.dismiss();
			}
		});
		btnDeltProd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showcategoryicons();
			}
		});
		btnCategoryImages.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the typed name, because the result path rebuilds the screen through
				// initializes.
				pendingCategoryName = categoryNameInput.getText().toString();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Uses the external app directory when storage is mounted and the cache directory
				// otherwise, creating the folder if needed.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					imageDir = new File(SwiperAppUtils.getExternalFilePath(AddCategory.this, 0), SwiperAppUtils.getshopingCartDir());
				} else {
					imageDir = getCacheDir();
				}
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				// Current milliseconds plus ".png" gives a new file name for each capture.
				photoFileName = System.currentTimeMillis() + ".png";
				tempImageFile = new File(imageDir, photoFileName);
				Uri capturedFileUri;
				// Gets a FileProvider Uri when the PaymentUtils version check passes and a plain
				// file Uri otherwise. The grant flags let the camera app write to that Uri.
				if (PaymentUtils.hasAbovMarshmallowe()) {
					capturedFileUri = FileProvider.getUriForFile(AddCategory.this, getString(R.string.file_provider_authority), tempImageFile);
				} else {
					capturedFileUri = Uri.fromFile(tempImageFile);
				}
				// Kept so the scan callback and the rebuild know which photo to load and show.
				photoPath = capturedFileUri.getPath();
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedFileUri);
				cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				cameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(cameraIntent, cameraRequestCode);
				imagePopup.dismiss();
				categoryImage.setBackgroundDrawable(null);
			}
		});

		// Sets up the same file and Uri as the camera button, but starts an image pick under
		// galleryRequestCode; the picked file is copied into tempImageFile in onActivityResult.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingCategoryName = categoryNameInput.getText().toString();
				Intent cameraIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					imageDir = new File(SwiperAppUtils.getExternalFilePath(AddCategory.this, 0), SwiperAppUtils.getshopingCartDir());
				} else {
					imageDir = getCacheDir();
				}
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				photoFileName = System.currentTimeMillis() + ".png";
				tempImageFile = new File(imageDir, photoFileName);
				Uri capturedFileUri;
				if (PaymentUtils.hasAbovMarshmallowe()) {
					capturedFileUri = FileProvider.getUriForFile(AddCategory.this, getString(R.string.file_provider_authority), tempImageFile);
				} else {
					capturedFileUri = Uri.fromFile(tempImageFile);
				}
				photoPath = capturedFileUri.getPath();
				cameraIntent.setType("image/*");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedFileUri);
				cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				cameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(cameraIntent, galleryRequestCode);
				imagePopup.dismiss();
				categoryImage.setBackgroundDrawable(null);
			}
		});
	}

	/**
	 * Closes the source popup and shows a grid dialog of the built-in icons.
	 */
	public void showcategoryicons() {
		if (imagePopup != null && imagePopup.isShowing()) {
			imagePopup.dismiss();
		}
		LayoutInflater inflate = LayoutInflater.from(this);
		View popUpView = inflate.inflate(R.layout.category_gridview, null);

		iconPopup = new SearchDialog(AddCategory.this, popUpView,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		LinearLayout llGen = (LinearLayout) popUpView.findViewById(R.id.llGen);
		GridView gridGeneralPhotos = (GridView) popUpView.findViewById(R.id.gridGeneralPhotos);
		TextView tvSelectGenText = (TextView) llGen.getChildAt(0);
		tvSelectGenText.setTypeface(SwiperAppUtils.boldFont);
		// Builds 88 cells, named "cat1" through "cat88".
		ImageIconAdapter categoryiconAdapter = new ImageIconAdapter(88);
		gridGeneralPhotos.setAdapter(categoryiconAdapter);
		iconPopup.show();
	}

	/**
	 * Maps grid position i to the drawable named "cat" + (i + 1). Tapping a cell sets that
	 * drawable as the image background and the same name as the tag, which Add and Update store as
	 * the image name. Example: position 4 gives "cat5".
	 */
	public class ImageIconAdapter extends BaseAdapter {
		public Context context;
		public int[] imageIds;

		public ImageIconAdapter(int noOfCategories) {
			imageIds = new int[noOfCategories];
			for (int i = 0; i < noOfCategories; i++) {
				imageIds[i] = SwiperAppUtils.getCategoryDrawableId("cat" + (i + 1), AddCategory.this);
			}
			this.context = context;
		}

		public int getCount() {
			if (imageIds != null && imageIds.length > 0) {
				return imageIds.length;
			} else {
				return 0;
			}
		}

		/**
		 * Item and id are both just the position; getView and its click handler use imageIds
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given. The position is stored as a string tag and parsed
		 * back in the click handler, so each reused cell reports its current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(AddCategory.this).inflate(R.layout.gridview_imagecell, null);
			}
			ImageView imageview = (ImageView) convertView.findViewById(R.id.ivGridImage);
			imageview.setImageResource(imageIds[position]);
			convertView.setTag("" + position);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int tag = Integer.parseInt(view.getTag().toString());
					setCatImageBG();
					categoryImage.setBackgroundResource(imageIds[tag]);
					categoryImage.setTag("cat" + (tag + 1));
					((LinearLayout) categoryImage.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_icon_bg));
					((LinearLayout) ((LinearLayout) categoryImage.getParent()).getParent()).setBackgroundDrawable(null);
					iconPopup.dismiss();
				}
			});
			return convertView;
		}
	}
}

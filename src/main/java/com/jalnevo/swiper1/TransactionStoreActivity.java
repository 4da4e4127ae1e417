/*
 * Shows a store screen where products are grouped by category: categories come from CategoryDao
 * into the shared SwiperAppUtils.categories vector and fill a side list that can be shown or
 * hidden, and choosing one loads that category's items from ProductStoreDao into a drag-and-drop
 * grid. initializes() builds the whole view tree inside middleLayout and must run before any
 * method that touches the inflated views; addToDatabase() tears it down and runs it again.
 * Category rows can be dragged onto one another to reorder them, and the new order is saved as
 * each category's index. A scan result passed to onActivityResult is parsed on a background task,
 * stored, and the screen is rebuilt.
 */
package com.jalnevo.swiper1;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ImageLoader;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.ProductStoreDao;
import app.parser.OrderParser;
import adapters.CategoryGalleryAdapter;
import dnd.DragDropAdapter;
import dnd.DragDropViewHolder;

import com.jalnevo.swiper1.dndgridview.DNDGridView;
import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.ScanResultObject;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.store.AddCategory;
import com.jalnevo.swiper1.store.Manualcapturetocart;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

public class TransactionStoreActivity extends BaseMenuActivity 
{
	public LinearLayout newTransactionLayout;	
	public LinearLayout categoriesToggle;	
	public ListView categoryListView;
	public LinearLayout transactionView;	
	public LinearLayout transactionBody;	
	public ProductStoreDao transactionDao;
	public CategoryDao categoryDao;
	/**
	 * Items of the selected category; loadTransactionItems replaces the whole vector, so other
	 * code must not keep an old reference and expect it to follow.
	 */
	public Vector<TransactionItem> transactionItems = new Vector<TransactionItem>();
	public TransactionItemAdapter itemAdapter;
	public CategoryGalleryAdapter  categoryAdapter;	 
	public ImageLoader imageLoader;
	/**
	 * Static, so it is shared by every instance of this activity; it holds the index of the
	 * category last chosen or dropped on.
	 */
	public static int activeCategoryPos;
	/**
	 * Index into SwiperAppUtils.categories of the category whose items are shown; it starts at 0,
	 * the first category.
	 */
	public int selectedPosition = 0;
	public ScanResultObject scanResult;
	
	public PopupWindow popupWindow = null;
	
	@Override
	public void onStart() 
	{
		// Called before super.onStart(), so whatever it sets is already in place when the base
		// class starts.
		isMenuActivity();
		super.onStart();
	}


	@Override 
	public void onResume() {
		super.onResume();
	}
	@Override
	public void initializes() 
	{
		// This loader is replaced two lines down, because the TransactionItemAdapter constructor
		// stores a new ImageLoader through setImageLoader.
		imageLoader = new ImageLoader(this);
		transactionDao = new ProductStoreDao();
		itemAdapter = new TransactionItemAdapter(transactionItems);
		mainScrollView.setVisibility(View.GONE);
		middleLayout.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		// The subtitle ends up hidden; only the GONE call is in effect once this method returns.
		subTitleLayout.setVisibility(View.GONE);

		transactionView = (LinearLayout)layoutInflater.inflate(R.layout.transaction_store, null);
		middleLayout.addView(transactionView, 	new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT)); 
		
		
		newTransactionLayout = (LinearLayout)transactionView.findViewById(R.id.llNewTransactionHS); 
		categoryListView = (ListView)transactionView.findViewById(R.id.lvCategoryOptions);
		categoriesToggle = (LinearLayout)transactionView.findViewById(R.id.llcategoriesonandoff);
		LinearLayout scanIDLayout = (LinearLayout) transactionView.findViewById(R.id.llScanStore);
		LinearLayout addItemLayout = (LinearLayout) transactionView.findViewById(R.id.llAddItem);		
		LinearLayout addCategoryLayout = (LinearLayout) transactionView.findViewById(R.id.llAddCategory);

		
		
		scanIDLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		addCategoryLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(TransactionStoreActivity.this, AddCategory.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		
		
		
		addItemLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
				// A product cannot be added without at least one category, so the user is sent to
				// create one instead.
				if(categoryDao.isCategoriesAvailable()){
					// The shared session id is cleared so the manual capture screen starts without
					// one.
					SwiperAppUtils.sessionId = "";
					Intent intent = new Intent(TransactionStoreActivity.this, Manualcapturetocart.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
				}else{
					showCustomDialog(TransactionStoreActivity.this, "Alert",getResources().getString(R.string.alrtPleaseCreateCategory),
							getResources().getString(R.string.addCategoryText), 
							getResources().getString(R.string.cancel),
							"store",true);
				}
			}
		});
		
		 
		// The tag is an Integer 0 or 1 recording whether the category list is hidden (0) or shown
		// (1); equals(0) autoboxes to Integer, so the comparison below matches the stored tag.
		categoriesToggle.setTag(0);
		categoriesToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(arg0.getTag().equals(0)){
					getCategoryListView(TransactionStoreActivity.this).setVisibility(View.VISIBLE);
					arg0.setTag(1);
				}else{
					getCategoryListView(TransactionStoreActivity.this).setVisibility(View.GONE);
					arg0.setTag(0);
				}
			}
		});
		 
		
		transactionBody = (LinearLayout)transactionView.findViewById(R.id.llTrBoddy); 		
		// Must run before the block below, because it fills SwiperAppUtils.categories and creates
		// categoryAdapter, which setSelectedOptionLayout uses.
		setUpGalleryOptions();		 

		if (popupWindow != null) {
			if (popupWindow.isShowing())
				popupWindow.dismiss();
		}
		onLayoutReady();
		// With no categories there is nothing to select, and setUpGalleryOptions has already shown
		// the empty state.
		if(SwiperAppUtils.categories.size() != 0){
			// Passing true makes setSelectedOptionLayout click the toggle once; since the tag was
			// just set to 0, the category list becomes visible.
			setSelectedOptionLayout(selectedPosition,true);
		}			 
	}		 
	public final void onLayoutReady(){
	}
	@Override
	public void loadData() 	{	}

	/**
	 * A fresh CategoryDao is created on each call and kept in categoryDao, which the add-item
	 * listener later asks whether any categories exist.
	 */
	public void setUpGalleryOptions() 
	{
		categoryDao = new CategoryDao();
		SwiperAppUtils.categories = categoryDao.SelectAll();
		 
		// A null or empty result hides the new-transaction area and shows the no-items view in
		// place of the list.
		if (SwiperAppUtils.categories != null	&& SwiperAppUtils.categories.size() > 0) 
		{
			categoryAdapter = new CategoryGalleryAdapter(TransactionStoreActivity.this, SwiperAppUtils.categories,imageLoader,"Transactionstore");
			categoryListView.setAdapter(categoryAdapter);
			
			
		}
		else
		{
			newTransactionLayout.setVisibility(View.GONE);
			showEmptyState();
		}
		
	}
	/**
	 * Clears the body, optionally flips the category list's visibility, then shows the items of
	 * the chosen category. isTransactionCategory is true for a tap, which hides the open list, and
	 * false after a drag drop, so the list stays as it is.
	 */
	public void setSelectedOptionLayout(int selectedIndex,boolean isTransactionCategory)
	{
		if (popupWindow != null) 
		{
			if (popupWindow.isShowing())
				popupWindow.dismiss();
		}
		
		selectedPosition = selectedIndex;
		transactionBody.removeAllViews();
		if (isTransactionCategory) 
		{
			categoriesToggle.performClick();
		}
		
		// An index past the end, for example 3 when only 2 categories remain, falls back to the
		// first category and resets the highlighted position to 0.
		if (selectedIndex>=SwiperAppUtils.categories.size()) {
			selectedIndex = 0;
			activeCategoryPos = 0;
			categoryAdapter.notifyDataSetChanged();
		}
		
		// The category id is passed as a string built from catId, which is the key the DAO query
		// takes.
		loadTransactionItems(""+SwiperAppUtils.categories.get(selectedIndex).catId);
	}
	
	/**
	 * Loads the items stored for one category id and puts either a drag-and-drop grid or the
	 * no-items text into transactionBody; the second DAO argument is always true here.
	 */
	public final void loadTransactionItems(String category)
	{
		// The old vector is emptied before the field is pointed at the DAO's new one.
		transactionItems.clear();
		transactionItems = transactionDao.selectedCategoryforsettings(category,true);
		transactionBody.removeAllViews();
		LinearLayout productList = (LinearLayout)layoutInflater.inflate(R.layout.productstorelist, null);			
		TextView noItemsView = (TextView)productList.findViewById(R.id.tvNoItemFound);
		if(transactionItems != null && transactionItems.size() > 0)
		{
			noItemsView.setVisibility(View.GONE);
			DNDGridView itemGrid = (DNDGridView) productList.findViewById(R.id.lvProductstore);
			// The adapter copies the current items into its own itemList when it is created, so it
			// keeps showing them even after transactionItems is reassigned.
			itemGrid.setAdapter(new DragDropAdapter(TransactionStoreActivity.this, R.layout.store_item_cell) {
			
				public ArrayList<TransactionItem> itemList = new ArrayList<TransactionItem>();
				
				 {
					 
					 for (int i = 0; i < transactionItems.size(); i++)
					 { 
						 // Only references are copied, so itemList and transactionItems hold the
						 // same TransactionItem objects, and a change made through one is seen
						 // through the other.
						 itemList.add(transactionItems.get(i));
					 }
					 setCustomArray(itemList);
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup arg2) {		
					
					TransactionItem item = itemList.get(position);
					StoreItemHolder holder;
					
					// A new cell is inflated and its child views are looked up once into a
					// StoreItemHolder; recycled cells get the holder back from their tag.
					if (convertView == null) 
					{
						
						convertView = View.inflate(getContext(), R.layout.store_item_cell, null);
						holder = new StoreItemHolder(position);
						
					 
						holder.cellLayout = (LinearLayout) convertView.findViewById(R.id.llProductCell);
						holder.arrowLayout = (LinearLayout)convertView.findViewById(R.id.llArrow);
						holder.cellLayout.setBackgroundResource(R.drawable.transaction_body_bg);
						
						holder.descriptionView = (TextView)convertView.findViewById(R.id.tvItemDesc);
						holder.noteView = (TextView) convertView.findViewById(R.id.tvItemDescription);
						holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
						holder.taxView = (TextView)convertView.findViewById(R.id.tvItemTaxTaxDed);
						holder.categoryView = (TextView)convertView.findViewById(R.id.tvItemCategory);
						holder.campaignView = (TextView)convertView.findViewById(R.id.tvItemCampaign);
						holder.productImage = (ImageView)convertView.findViewById(R.id.ivItemImage);						
						
					} else {
						
						holder = (StoreItemHolder) convertView.getTag();
						
					}
					
					
					
					convertView.setTag(holder); 
					
					
					
					holder.descriptionView.setText(item.label);					
					// A note equal to "No" in any letter case means the item has no note, so the
					// note view is hidden.
					if (!item.note.equalsIgnoreCase("No")) {
						holder.noteView.setText(""+item.note);
					} else {
						holder.noteView.setVisibility(View.INVISIBLE);
					}
					// A price shows only when untPrice is not -1 and the item has at most one
					// multi-price entry; with exactly one entry and a non-null openPrice the text
					// is still set but kept invisible.
					if(item.untPrice != -1 && item.vctMultiPriceObjects.size() <= 1)
					{
						if((item.vctMultiPriceObjects.size() == 1) && (item.openPrice != null)){
							holder.priceView.setVisibility(View.INVISIBLE);
						}
						else
						{
							holder.priceView.setVisibility(View.VISIBLE);
						}
						
						holder.priceView.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(item.untPrice));
						if((item.taxper > 0) || (item.taxDeductibleFMV > 0))
						{
							// The deductible amount is untPrice minus taxDeductibleFMV, so a price
							// of 20 with an FMV of 5 shows a deduction of 15 after the currency
							// symbol.
							holder.taxView.setText("Tax : "+ item.taxper+ " %  Tax Ded :  " + SwiperAppUtils.currencySymbol + (item.untPrice- item.taxDeductibleFMV));
						}else
						{
							holder.taxView.setVisibility(View.GONE);
						}
					}
					else
					{
						holder.priceView.setVisibility(View.INVISIBLE);
						holder.taxView.setText("");
					}
					
					
					if(!item.categoryId.equalsIgnoreCase("")){
						holder.categoryView.setText("Category : "+item.categoryId);
					}
					
					
					if(!item.campaign.equalsIgnoreCase("")){
						holder.campaignView.setText("Campaign : "+item.campaign);
					}
					
					
					
					// An empty imageid means no image, and the loader is asked for the "noimage"
					// key with the no_image placeholder.
					if(!item.imageid.equalsIgnoreCase("")){  
						holder.productImage.setVisibility(View.VISIBLE);
						holder.productImage.setTag(item.imageid);
						holder.productImage.setBackgroundDrawable(null); 
						getImageLoader(TransactionStoreActivity.this).displayImage(item.imageid.trim(), holder.productImage,R.drawable.no_image, 0);
						// After the full https address has been handed to the loader, the id is
						// cut to its last slash and what follows, so an id ending in /img/a.png
						// becomes /a.png, and the item is saved so later rows use the short id.
						if(item.imageid.contains("https://"))
						{							 
							item.imageid = item.imageid.substring(item.imageid.lastIndexOf("/"),item.imageid.length());
							getTransactionDao(TransactionStoreActivity.this).InsertTransaction(item);
						}
					}else{		
						holder.productImage.setBackgroundDrawable(null); 
						holder.productImage.setTag("noimage");
						getImageLoader(TransactionStoreActivity.this).displayImage("noimage", holder.productImage, R.drawable.no_image, 0);
					}

					// isActive is kept as the string "true" or "false", compared ignoring case,
					// and drawn as a checked or unchecked box.
					if(item.isActive.equalsIgnoreCase("true")){
						((ImageView)holder.arrowLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
					}else{
						((ImageView)holder.arrowLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
					}
					// The row position is stored on the checkbox so the shared click listener
					// knows which item to toggle.
					holder.arrowLayout.setTag(position);
					holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position = Integer.parseInt(v.getTag().toString());
							
							// The stored visibility is changed first through the DAO, then the
							// in-memory flag is flipped to match so the redraw shows the new
							// state.
							getTransactionDao(TransactionStoreActivity.this).changevisibilityofitem(transactionItems.get(position).itemID);
							
							if(transactionItems.get(position).isActive.equalsIgnoreCase("true"))
								transactionItems.get(position).isActive  = "false";
							else
								transactionItems.get(position).isActive = "true";
							
							((TransactionStoreActivity)getContext()).transactionItems = new Vector<TransactionItem>(itemList);
							notifyDataSetChanged();
						}
					});
					
					holder.cellLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the product's store page, as the list adapter below does.
							SwiperAppUtils.isPrinting = false;
							// The details screen receives a copy of the adapter's list, and the
							// position is passed as a string extra taken from the
							// DragDropViewHolder on the clicked view's tag.
							SwiperAppUtils.cartSnapshot = new Vector<TransactionItem>(itemList);
							Intent intent = new Intent(TransactionStoreActivity.this, Transactionstoreitemdetails.class);
							intent.putExtra("itemPos", "" + ((DragDropViewHolder) v.getTag()).position);
							startActivity(intent);
						}
					});
					// Called after the cell is filled so the drag-and-drop handling from the base
					// adapter is attached to the finished view.
					setUpDragNDrop(position, convertView);
					 
					return convertView;
				}
			});	
			 
		
	
		
		}
		else
		{
			noItemsView.setVisibility(View.VISIBLE);
		}
		transactionBody.addView(productList,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT)); 
		
		
 
		
		// With a single category there is nothing to switch between, so the new-transaction area
		// is hidden.
		if(SwiperAppUtils.categories.size() == 1){
			newTransactionLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Shows the no-items text in a body that holds no items, using the grid layout with its grid
	 * hidden and a wrap-content height.
	 */
	public final void showEmptyState() {
		transactionBody.removeAllViews();
		LinearLayout productList = (LinearLayout)layoutInflater.inflate(R.layout.productstorelist_gridview, null);
		GridView itemGrid = (GridView) productList.findViewById(R.id.lvProductstore);
		TextView noItemsView = (TextView)productList.findViewById(R.id.tvNoItemFound);
		itemGrid.setVisibility(View.GONE);
		noItemsView.setVisibility(View.VISIBLE);
		transactionBody.addView(productList,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT)); 
		 
	}
		
	/**
	 * Caches one store cell's child views so a recycled cell skips the findViewById calls; the
	 * position is kept by the DragDropViewHolder base.
	 */
	public class StoreItemHolder extends DragDropViewHolder 
	{
		public ImageView productImage;
		public LinearLayout cellLayout;	
		public LinearLayout arrowLayout;
		public TextView descriptionView;
		public TextView noteView;
		public TextView priceView;		
		public TextView categoryView;
		public TextView taxView;
		public TextView campaignView;
		
		public StoreItemHolder(int position) {
			super(position);
		}
	}
	
	

	/**
	 * Makes a category row draggable, tappable and a drop target. The row's tag holds its position
	 * as a string, and every listener below reads the position back from that tag.
	 */
	public void setUpDragNDropCategory(final int position,final View view)
	{
	
		// The tag is only set when none is present, so a view that already has a tag keeps it.
		if (view.getTag()==null) {
			view.setTag(""+position);	
		}
	
		view.setOnLongClickListener(new View.OnLongClickListener()
		{
			@SuppressLint("NewApi") 
			@Override
			public boolean onLongClick(View v)
			{
				Intent datr = new Intent();
				// The dragged row's position travels in an Intent extra inside the ClipData, and
				// the drop handler reads it from there.
				datr.putExtra("positionCat", Integer.parseInt(v.getTag().toString()));
				ClipData data = ClipData.newIntent("positionCat", datr);
				// The view is passed as local state and the flags are 0; startDrag needs API 11,
				// which is what the NewApi suppression covers.
				v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
				return true;
			}
		});
	
		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// The tap selects and shows the category with a toggle of the list, then stores it
				// as the active position and redraws the rows.
				setSelectedOptionLayout(Integer.parseInt(v.getTag().toString()),true);
				activeCategoryPos = Integer.parseInt(v.getTag().toString());
				categoryAdapter.notifyDataSetChanged();
			}
		});
		
		view.setOnDragListener(new View.OnDragListener() 
		{
			@SuppressLint("NewApi") 
			@Override
			public boolean onDrag(View v, DragEvent event)
			{
				
				int action = event.getAction();
				
				switch (action) 
				{
					case DragEvent.ACTION_DRAG_ENTERED:
						// Assumes the row's direct parent is the ListView; dragging over the last
						// visible row scrolls one row further down, and over the first visible row
						// one row up.
						ListView listView = (ListView)v.getParent();
						int viewScrollPos = Integer.parseInt(v.getTag().toString());
						// ListView scrolls down
						if (viewScrollPos == listView.getLastVisiblePosition()) 
						{
							listView.smoothScrollToPosition(listView.getLastVisiblePosition()+1);
						}
						// ListView scrolls up
						if(viewScrollPos == listView.getFirstVisiblePosition())
						{
							listView.smoothScrollToPosition(listView.getFirstVisiblePosition()-1);
						}
						break;
					case DragEvent.ACTION_DRAG_STARTED:
					case DragEvent.ACTION_DRAG_LOCATION:
						break;
					case DragEvent.ACTION_DROP:
						// -1 is the default when the extra is missing, and such a drop is refused.
						int position = event.getClipData().getItemAt(0).getIntent().getIntExtra("positionCat", -1);
						if (position < 0) 
						{
							return false;
						}
						// Moving works as remove then insert at the target index: with [A, B, C,
						// D], dropping row 0 on row 2 removes A to give [B, C, D] and inserts it
						// at 2 to give [B, C, A, D].
						Categories item = SwiperAppUtils.categories.get(position);
						SwiperAppUtils.categories.remove(position);
						SwiperAppUtils.categories.add(Integer.parseInt(v.getTag().toString()), item);
						// false keeps the category list open while the target category's items are
						// shown.
						setSelectedOptionLayout(Integer.parseInt(v.getTag().toString()),false);
						activeCategoryPos =  Integer.parseInt(v.getTag().toString());
						saveCategoryOrder(SwiperAppUtils.categories);
						categoryAdapter.refreshListView(SwiperAppUtils.categories);						
					// With no break, a drop falls through to here and returns true, the same as
					// when the drag ends.
					case DragEvent.ACTION_DRAG_ENDED:
						return true;
					// Any other drag event, such as ACTION_DRAG_EXITED, returns false.
					default:
						return false;
				}
				// Reached only from the cases that break: drag entered, started or location.
				return true;
			}
		});
		
	}
 
	/**
	 * Writes each category's index as its order number, so [B, C, A, D] saves B as 0, C as 1, A as
	 * 2 and D as 3.
	 */
	public final void saveCategoryOrder(Vector<Categories> newCategories){
		CategoryDao catDao = new CategoryDao();
		for (int i = 0; i < newCategories.size(); i++) {
			catDao.UpdateOrderNum(newCategories.get(i).catId, i);
		}
		
	}
	
	 
	/**
	 * Parses a scan response off the UI thread and then stores the resulting items on the UI
	 * thread.
	 */
	public class ScanProductsTask extends AsyncTask<String, Void, Void> 
	{
		public JSONObject jsonResponse;	
		@Override
		public Void doInBackground(String... arg) 
		{
			try 
			{
				jsonResponse = new JSONObject(arg[0]);
				OrderParser gAnalyticsParser = new OrderParser();
				// getJSONArray throws when there is no "products" array; the catch below logs
				// this, parse is skipped, and the task still ends normally.
				Log.d("JSON Message", " "+jsonResponse.getJSONArray("products").length());
				gAnalyticsParser.parse(jsonResponse, true, false,new ImageLoader(TransactionStoreActivity.this),TransactionStoreActivity.this);
				 
			} 
			catch (Exception e1) 
			{
				Log.d("JSON Exception1",e1.toString()); 
			} 
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, including when parsing failed, and
			// stores whatever SwiperAppUtils.itemHistory holds at that time.
			addToDatabase(SwiperAppUtils.itemHistory);
			super.onPostExecute(result);
		}

	}

	
	/**
	 * Inserts each scanned item, then clears middleLayout and runs initializes again, so
	 * categories, adapters, the image loader and listeners are all rebuilt from the database.
	 */
	public void addToDatabase(Vector<TransactionItem> transactionItmesVector) {
		for (int i=0;i<transactionItmesVector.size();i++) {
			transactionDao.InsertTransactionScan(transactionItmesVector.get(i));
		}
		middleLayout.removeAllViews();
		initializes();
	}
	/**
	 * Points itemAdapter at the activity's current transactionItems vector and redraws it.
	 */
	public final void getRefresh() {
		itemAdapter.refreshListView(transactionItems);
	}
	public void getScanProducts(String strScanResult) {
		Log.e("Scan Response", strScanResult);
		ScanProductsTask addProducts = new ScanProductsTask();
		addProducts.execute(strScanResult);
	}

	
		 
	/**
	 * A plain list adapter over a vector of items that builds each row without a holder; its
	 * checkbox changes the activity's own transactionItems and then refreshes through getRefresh.
	 */
	public class TransactionItemAdapter extends BaseAdapter
	{
		public Vector<TransactionItem> transactionItems;
		
		public TransactionItemAdapter(Vector<TransactionItem> transactionItems)
		{
			// Installing the loader here replaces the activity's imageLoader as soon as this
			// adapter is created.
			setImageLoader(TransactionStoreActivity.this, new ImageLoader(TransactionStoreActivity.this));
			this.transactionItems = transactionItems;
		}
		
		@Override
		public int getCount() 
		{
			if(transactionItems != null)
				return transactionItems.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) 
		{
			// No item object or id is provided; rows are built only from the position given to
			// getView.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) 
		{
			TransactionItem item = transactionItems.get(position);			
			if(convertView == null)
			{
				convertView = (LinearLayout)layoutInflater.inflate(R.layout.store_item_cell, null);			
			}
			
			LinearLayout cellLayout = (LinearLayout) convertView.findViewById(R.id.llProductCell);
			LinearLayout arrowLayout = (LinearLayout)convertView.findViewById(R.id.llArrow);
			cellLayout.setBackgroundResource(R.drawable.transaction_body_bg);
			
			TextView descriptionView = (TextView)convertView.findViewById(R.id.tvItemDesc);
			TextView noteView = (TextView) convertView.findViewById(R.id.tvItemDescription);
			TextView priceView = (TextView) convertView.findViewById(R.id.tvPrice);
			TextView taxView = (TextView)convertView.findViewById(R.id.tvItemTaxTaxDed);
			TextView categoryView = (TextView)convertView.findViewById(R.id.tvItemCategory);
			TextView campaignView = (TextView)convertView.findViewById(R.id.tvItemCampaign);
			ImageView productImage = (ImageView)convertView.findViewById(R.id.ivItemImage);
			
			
			descriptionView.setText(item.label);					
			if (!item.note.equalsIgnoreCase("No")) {
				noteView.setText(""+item.note);
			} else {
				noteView.setVisibility(View.INVISIBLE);
			}
			if(item.untPrice != -1 && item.vctMultiPriceObjects.size() <= 1)
			{
				priceView.setVisibility(View.VISIBLE);
				priceView.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(item.untPrice));
				if((item.taxper > 0) || (item.taxDeductibleFMV > 0))
				{
					taxView.setText("Tax : "+ item.taxper+ " %  Tax Ded :  " + SwiperAppUtils.currencySymbol + (item.untPrice- item.taxDeductibleFMV));
				}else
				{
					taxView.setVisibility(View.GONE);
				}
			}
			else
			{
				priceView.setVisibility(View.INVISIBLE);
				taxView.setText("");
			}
			
			
			if(!item.categoryId.equalsIgnoreCase("")){
				categoryView.setText("Category : "+item.categoryId);
			}
			
			
			if(!item.campaign.equalsIgnoreCase("")){
				campaignView.setText("Campaign : "+item.campaign);
			}
			
			
			
			if(!item.imageid.equalsIgnoreCase("")){  
				productImage.setVisibility(View.VISIBLE);
				productImage.setTag(item.imageid);
				productImage.setBackgroundDrawable(null); 
				getImageLoader(TransactionStoreActivity.this).displayImage(item.imageid.trim(),productImage,R.drawable.no_image, 0);
				if(item.imageid.contains("https://"))
				{							 
					item.imageid = item.imageid.substring(item.imageid.lastIndexOf("/"),item.imageid.length());
					getTransactionDao(TransactionStoreActivity.this).InsertTransaction(item);
				}
			}else{		
				productImage.setBackgroundDrawable(null); 
				productImage.setTag("noimage");
				getImageLoader(TransactionStoreActivity.this).displayImage("noimage", productImage, R.drawable.no_image, 0);
			}
			
			
			cellLayout.setTag(position);
			cellLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					SwiperAppUtils.isPrinting = false;
					String position=arg0.getTag().toString();
					// The details screen gets this adapter's vector itself rather than a copy.
					SwiperAppUtils.cartSnapshot=transactionItems;
				 
					Intent intent = new Intent(TransactionStoreActivity.this, Transactionstoreitemdetails.class);
					intent.putExtra("itemPos", position);
					startActivity(intent);
				}
			});
			
			
			if(item.isActive.equalsIgnoreCase("true")){
				((ImageView)arrowLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
			}else{
				((ImageView)arrowLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
			}
			arrowLayout.setTag(position);
			arrowLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					
					// Reads from the activity's vector, not this adapter's field; after getRefresh
					// the two are the same vector.
					getTransactionDao(TransactionStoreActivity.this).changevisibilityofitem(TransactionStoreActivity.this.transactionItems.get(position).itemID);
					
					if(TransactionStoreActivity.this.transactionItems.get(position).isActive.equalsIgnoreCase("true"))
						TransactionStoreActivity.this.transactionItems.get(position).isActive  = "false";
					else
						TransactionStoreActivity.this.transactionItems.get(position).isActive = "true";
					
					getRefresh();
				}
			});
			
			
			 
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					
				}
			});
			
		return convertView;
	}
		public void refreshListView(Vector<TransactionItem> transactionItems){
			this.transactionItems = transactionItems;
			// Notifies whichever adapter the activity holds in itemAdapter, which is this one when
			// called through getRefresh.
			getItemAdapter(TransactionStoreActivity.this).notifyDataSetChanged();
		}
	}


	/**
	 * Static accessors that take the activity explicitly, used by the inner and anonymous classes
	 * to reach its fields.
	 */
	public static CategoryDao getCategoryDao(TransactionStoreActivity transactionStoreActivity) {		
		return transactionStoreActivity.categoryDao;
	}


	public static ListView getCategoryListView(
			TransactionStoreActivity transactionStoreActivity) {		
		return transactionStoreActivity.categoryListView;
	}


	public static ImageLoader getImageLoader(
			TransactionStoreActivity transactionStoreActivity) {	 
		return transactionStoreActivity.imageLoader;
	}


	public static ImageLoader setImageLoader(
			TransactionStoreActivity transactionStoreActivity, ImageLoader loader) {
		transactionStoreActivity.imageLoader = loader;
		return loader;
	}


	public static ProductStoreDao getTransactionDao(
			TransactionStoreActivity transactionStoreActivity) {	 
		return transactionStoreActivity.transactionDao;
	}


	public static void triggerRefresh(
			TransactionStoreActivity transactionStoreActivity) {	
		transactionStoreActivity.getRefresh();
		
	}


	public static TransactionItemAdapter getItemAdapter(
			TransactionStoreActivity transactionStoreActivity) {
	 
		return transactionStoreActivity.itemAdapter;
	}


	public static void updateCategoryOrder(
			TransactionStoreActivity transactionStoreActivity,
			Vector categories) {
		 
		transactionStoreActivity.saveCategoryOrder(categories);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCod, Intent i) {
		super.onActivityResult(requestCode, resultCod, i);
		
		// A result code of 1 means a scan result; its extras hold a ScanResultObject under "data".
		if (resultCod == 1) {
			Bundle b = i.getExtras();

			scanResult = (ScanResultObject) b.getSerializable("data");
	 
			// An empty product string starts no task, and the field is cleared once the task has
			// been started.
			if (scanResult != null && !scanResult.strProductInfo.equalsIgnoreCase("")) {
				getScanProducts(scanResult.strProductInfo);
				scanResult = null;
			}

		}

	}

	@Override
	public void onDestroy() {
		 
		super.onDestroy();
	}
}

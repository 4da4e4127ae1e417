/*
 * Turns an order JSON object into a list of TransactionItem records, each with its price rows and
 * option groups, and stores the result and the account details in static fields of SwiperAppUtils.
 * parse is the entry point: it stores its arguments on the instance, builds accountPath from
 * UserName and AccountId, reads VNo into paymentTypeCount, then passes the "products" array to
 * parseItems. parseItems calls parseItem for each element, and parseItem calls parseMultiPrices
 * and parseOptions. The other methods read the fields that parse sets, so calling them directly
 * needs context and imageDownloader assigned first. Most fields sit in their own try block, so a
 * missing key is printed and skipped rather than dropping the record.
 */
package app.parser;

import android.content.Context;

import app.Endpoints;
import app.ImageLoader;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.util.ImageUtils;

import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.OptionsMain;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser
{
	/**
	 * When true, resolveCategory saves each category through CategoryDao and uses the returned id;
	 * otherwise the category name itself becomes the item's categoryId.
	 */
	public boolean insertCategories = false;
	public boolean downloadImages = false;
	/**
	 * Stays empty until parse sees a non-empty UserName and AccountId, then holds "user/account".
	 * Item and option image downloads are skipped while it is empty.
	 */
	public String accountPath = "";
	/**
	 * Keyed by category name, with the category image name as value. Nothing here clears it, so a
	 * category registered once is not downloaded again by later parses on the same instance.
	 */
	public Hashtable<String,String> imageNameByUrl = new Hashtable<String,String>();
	public ImageLoader imageDownloader;
	public Context context;

    /**
     * Null, empty or unparseable input all give 0.0, for example "12.50" gives 12.5 and "abc"
     * gives 0.0 after printing the stack trace.
     */
    public Double Obj2Double(Object d)
	{
		try
		{
			if (d == null)
			{
				return 0.0;
			}
			if (d.toString().equalsIgnoreCase(""))
			{
				return 0.0;
			}

			return Double.parseDouble(d.toString());
		}
		catch  (Exception e)
		{
			e.printStackTrace();
		}
		return 0.0;
	}



	/**
	 * Uses Integer.parseInt, so a decimal string such as "3.0" fails and yields 0, the same as
	 * null or empty input.
	 */
	public  int Obj2Int(Object d)
	{
		if (d == null)
		{
			return 0;
		}
		try
		{
			if (d.toString().equalsIgnoreCase("")) // if empty
			{
				return  0;
			}
			return Integer.parseInt(d.toString());
		}
		catch  (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Starts a new thread on each call and returns at once, so the image may not be on disk yet
	 * when parsing finishes. accountPath is read when the thread runs, not when it is started.
	 */
	public final void downloadImage(final String imageUrl)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				imageDownloader.downloadImageS3(Endpoints.backupDir + accountPath + "/images",imageUrl);
				File imageFile = imageDownloader.fileCache.getFile(ImageUtils.getImageNameFromUrl(imageUrl));
				ImageLoader.getRightAngleImage(imageFile);
			}
		}).start();
	}

	public final void registerImage(String categoryName,String categoryImageName) {
		// Registers each category only once. Names without a dot are skipped: "shirts.png" is
		// downloaded, while "shirts", already stripped because a bundled drawable matched, is not.
		if (imageNameByUrl.containsKey(categoryName) || !categoryImageName.contains(".")) return;
		imageNameByUrl.put(categoryName, categoryImageName);
		downloadImage(categoryImageName);
	}

	public final String resolveCategory(Categories category)
	{
		CategoryDao categoryDao = new CategoryDao();
		if (insertCategories)
		{
			return categoryDao.insertNewCategoriesGetId(category);
		}
		else
		{
			return category.name;
		}
	}



	/**
	 * Shared by each parseOptions call and cleared only once at least one option row was read, so
	 * after an empty array it still holds the previous call's groups.
	 */
	public Hashtable<String, OptionsMain> optionsByTitle = new Hashtable<String,OptionsMain>();

	public final Vector<OptionsMain> parseOptions(JSONArray jArray) {
		int len = jArray.length();
		int i;

		Vector<OptionsObject> vctOptions = new Vector<OptionsObject>();
		Vector<OptionsMain> vecOptionsMain = new Vector<OptionsMain>();
		OptionsObject o;

		try
		{
			// assign values of each field in json array to OptionsObject
			for (i = 0; i < len; i++)
			{
				o = new OptionsObject();
				// Grouping uses o.type, which holds the "optionname" value, while title receives
				// "optiontype".
				o.type      = ((JSONObject) jArray.get(i)).getString("optionname");
				o.title     = ((JSONObject) jArray.get(i)).getString("optiontype");
				o.unitprice = Obj2Double(((JSONObject) jArray.get(i)).getString("optionprice"));

				// These four keys are optional. The lookups for optionname, optiontype,
				// optionprice, imageid and isActive are not, and a missing one jumps to the outer
				// catch, which returns an empty result because grouping has not started.
				try { o.SKU = ((JSONObject) jArray.get(i)).getString("optionSKU"); } catch (JSONException e) { e.printStackTrace(); }

				try { o.FMV = Obj2Double(((JSONObject) jArray.get(i)).getString("optionFMV")); } catch (JSONException e) { e.printStackTrace(); }

				try { o.OrderNum = Obj2Int(((JSONObject) jArray.get(i)).getString("optionTypeOrder")); } catch (JSONException e) { e.printStackTrace(); }

				try { o.OrderNumName = Obj2Int(((JSONObject) jArray.get(i)).getString("optionNameOrder")); } catch (JSONException e) { e.printStackTrace(); }

					o.imageid= ((JSONObject)jArray.get(i)).getString("imageid");
					o.IsActive= ((JSONObject)jArray.get(i)).getString("isActive").equalsIgnoreCase("1");
					vctOptions.add(o);
					// Option images are fetched only when downloads are on, an account path exists
					// and the row names an image.
					if (downloadImages && accountPath!=null && !accountPath.equalsIgnoreCase("") && !o.imageid.equalsIgnoreCase(""))
					{
						downloadImage(o.imageid);
					}
			}
			if (vctOptions.size() == 0)
			{
				return  vecOptionsMain;
			}

			// group the options by their type
			OptionsMain om;

			optionsByTitle.clear();
			for (i = 0; i < vctOptions.size(); i++)
			{
				o = vctOptions.get(i);
				// check if a group with this type already exists
				if (!optionsByTitle.containsKey(o.type))
				{
					om = new OptionsMain();
					om.title = o.type;
					optionsByTitle.put(om.title, om);

					om.vecoObjects.add(o);
				}
				else
				{
					om = optionsByTitle.get(o.type);
					om.vecoObjects.add(o);
					// Moving an existing group to the end orders groups by the last occurrence of
					// their type. For types A, B, A the list goes [A], then [A, B], then [B, A].
					if (vecOptionsMain.contains(om))
					{
						vecOptionsMain.remove(om);
					}
				}
				vecOptionsMain.add(om);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return vecOptionsMain;
	}
	
	// parse the multi prices
	public final Vector<MultiPriceObject> parseMultiPrices(JSONArray jArray) {
		MultiPriceObject o;
		Vector<MultiPriceObject> vctPrices = new Vector<MultiPriceObject>();
		int len = jArray.length();
		for (int i = 0; i < len; i++)
		{
			o = new MultiPriceObject();
			try
			{
				o.itemName = ((JSONObject)jArray.get(i)).getString("itemName");
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				o.PriceLabel = ((JSONObject)jArray.get(i)).getString("label");
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.untPrice = Obj2Double(((JSONObject)jArray.get(i)).getString("price"));
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.sku = ((JSONObject)jArray.get(i)).getString("sku");
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.taxDeductibleFMV = Obj2Double(((JSONObject)jArray.get(i)).getString("fmv"));
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.minPrice = Obj2Double(((JSONObject)jArray.get(i)).getString("MinPrice"));
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.maxPrice = Obj2Double(((JSONObject)jArray.get(i)).getString("MaxPrice"));
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.startDate = ((JSONObject)jArray.get(i)).getString("startDate");
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.endDate = ((JSONObject)jArray.get(i)).getString("endDate");
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				o.orderNo =  Obj2Int(((JSONObject)jArray.get(i)).getString("PriceOrder"));
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				o.isDefault =  ((JSONObject)jArray.get(i)).getString("isDefault").equalsIgnoreCase("1");
			}
			catch  (JSONException e)
			{
				e.printStackTrace();
			}


			// With paymentTypeCount 0, which is what a missing or zero VNo produces, the price
			// label replaces the item name.
			if (SwiperAppUtils.paymentTypeCount == 0)
			{
				o.itemName = o.PriceLabel;
			}

			vctPrices.add(o);
		}

		return vctPrices;
	}

	/**
	 * An element that cannot be read is printed and skipped, and the remaining elements are still
	 * parsed.
	 */
	public final Vector<TransactionItem> parseItems(JSONArray jArray) {
		int len = jArray.length();
		TransactionItem item;
		Vector<TransactionItem> vctItems = new Vector<TransactionItem>();
		JSONObject o = null;
		for (int i = 0; i < len; i++) {
			try {
				o = (JSONObject) jArray.get(i);
				item = parseItem(o);
				if (item != null) {
					vctItems.add(item);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return  vctItems;
	}

	public final TransactionItem parseItem(JSONObject jItem)
	{
		TransactionItem item =new TransactionItem();
		try	{ item.sku = jItem.getString("SKU");}
		catch  (JSONException e){e.printStackTrace();}
		try	{ item.description = jItem.getString("Name");}
		catch  (JSONException e){e.printStackTrace();}
		try	{ item.label = jItem.getString("pLabel");}
		catch  (JSONException e){item.label = "";e.printStackTrace();}
		try	{ item.untPrice = Obj2Double(jItem.getString("Price"));}
		catch  (JSONException e){e.printStackTrace();}
		try	{ item.taxper = Obj2Double(jItem.getString("Tax"));}
		catch  (JSONException e){e.printStackTrace();}
		try	{ item.taxDeductibleFMV = Obj2Double(jItem.getString("TaxDeductble"));}
		catch  (JSONException e){e.printStackTrace();}
		try	{ item.note = jItem.getString("Description");}
		catch  (JSONException e){e.printStackTrace();}
		try { item.campaign = jItem.getString("Campaign");}
		catch  (JSONException e){e.printStackTrace();}
		try { item.imageid = jItem.getString("ImageURL");}
		catch  (JSONException e){e.printStackTrace();}
		if (downloadImages && accountPath!=null && !accountPath.equalsIgnoreCase(""))
		{
			downloadImage(item.imageid);
		}

		// create the category
		Categories cat = new Categories();
		try	{ cat.name = jItem.getString("Category");}
		catch  (JSONException e){e.printStackTrace();}
		try	{ cat.imageName = jItem.getString("CategoryImage");}
		catch  (JSONException e){e.printStackTrace();}
		try
		{
			cat.isActive = jItem.getString("isCatActive");
		}
		catch  (JSONException e)
		{
			cat.isActive = "true";
			e.printStackTrace();
		}
		
		// If a bundled drawable matches the name without ".png", the extension is dropped.
		// registerImage then sees no dot and skips the download.
		if (SwiperAppUtils.getCategoryDrawableId(cat.imageName.replace(".png", ""), context)!= 0)
		{
			cat.imageName = cat.imageName.replace(".png", "");
		}
		try	{ cat.orderNumber = Obj2Int(jItem.getString("CategoryOrderNumber"));}
		catch  (JSONException e){e.printStackTrace();}
		// Must run after the category fields are filled, since CategoryDao may store them when
		// insertCategories is set.
		item.categoryId = resolveCategory(cat);

		item.getTotalText();

        item.isScan = "true";
		// A missing Prices or Options array leaves that vector as TransactionItem initialises it.
		try { item.vctMultiPriceObjects = parseMultiPrices(jItem.getJSONArray("Prices")); }
		catch  (JSONException e){e.printStackTrace();}
		try { item.vctOptionsMains = parseOptions(jItem.getJSONArray("Options")); }
		catch  (JSONException e){e.printStackTrace();}


        try { item.isActive = jItem.getString("isActive");}
        catch  (JSONException e){e.printStackTrace();}
        try { item.orderNumber = Obj2Int(jItem.getString("OrderNumber"));}
        catch  (JSONException e){e.printStackTrace();}

		// Runs whether or not downloadImages is set. Only the dot test and the per-name check in
		// registerImage decide the download.
		registerImage(cat.name,cat.imageName);
		if (SwiperAppUtils.paymentTypeCount == 0)
		{
			// Mirrors the price-row rule: with no payment types, the item's name is shown as its
			// label.
			item.label = item.description;
		}
		return item;
	}
	
	/**
	 * Stores the flags, the loader and the context on the instance before parsing, because
	 * parseItem, parseOptions and downloadImage read them instead of taking parameters.
	 */
	public void parse(JSONObject jobj, boolean insertCategories,boolean downloadImages,ImageLoader imageDownloader
			,Context context)
	{
		this.context = context;
		this.insertCategories = insertCategories;
		this.downloadImages = downloadImages;
		this.imageDownloader = imageDownloader;
		try
			{
				// If either key is missing, the exception is swallowed and accountPath keeps its
				// earlier value, initially empty. UserName may already be stored when AccountId
				// fails.
				SwiperAppUtils.orderUserName = jobj.getString("UserName");
				SwiperAppUtils.orderAccountId = jobj.getString("AccountId");
				if (SwiperAppUtils.orderUserName!=null && SwiperAppUtils.orderAccountId!=null
						&& !SwiperAppUtils.orderUserName.equalsIgnoreCase("")
						&& !SwiperAppUtils.orderAccountId.equalsIgnoreCase(""))
				{
					accountPath = SwiperAppUtils.orderUserName + "/" +SwiperAppUtils.orderAccountId;
				}
			}
			catch (Exception e)
			{

			}

			try
			{
				// Must be set before parseItems runs, because parseItem and parseMultiPrices read
				// paymentTypeCount to choose labels.
				SwiperAppUtils.paymentTypeCount = Obj2Int(jobj.getString("VNo"));
			}
			catch (Exception e)
			{
				SwiperAppUtils.paymentTypeCount = 0;
			}

			JSONArray arr = new JSONArray();
			// If "products" is missing, arr stays empty and parseItems returns no items.
			try { arr = jobj.getJSONArray("products"); } catch  (JSONException e) { e.printStackTrace(); }
			// Replaces the previous itemHistory with a new list, which is empty when "products"
			// was absent.
			SwiperAppUtils.itemHistory	= parseItems(arr);
	}
}

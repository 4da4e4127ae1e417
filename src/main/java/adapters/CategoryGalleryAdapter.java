/*
 * Fills gallery cells with each category's name and image, and shows a separator on the selected
 * category. The mode string picks which static index counts as selected: "NewTrtansaction" uses
 * NewTransactionActivity.selectedCategoryIndex and "Transactionstore" uses
 * TransactionStoreActivity.activeCategoryPos. In any other mode the separator keeps whatever state
 * the recycled cell had. When the host is a TransactionStoreActivity, each bound cell is passed to
 * it for drag-and-drop setup.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.NewTransactionActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.TransactionStoreActivity;
import com.jalnevo.swiper1.objects.Categories;

import java.util.Vector;

import app.ImageLoader;

public class CategoryGalleryAdapter extends BaseAdapter {
	public Context context;
	public Vector<Categories> categories;
	public ImageLoader imageLoader;
	/**
	 * Checked without regard to case against the two mode names in getView.
	 */
	public String mode = "";

	public CategoryGalleryAdapter(Context context, Vector<Categories> categories, ImageLoader imgloader, String mode) {
		this.context = context;
		this.categories = categories;
		this.imageLoader = imgloader;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = convertView;
		if (convertView == null) {
			retval = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gallerycell, null);
		}

		TextView tvOptionTitle = (TextView) retval.findViewById(R.id.tvOptionTitle);
		ImageView ivGallery = (ImageView) retval.findViewById(R.id.ivInGalleryOptions);

		TextView tvSep = (TextView) retval.findViewById(R.id.sepRight);

		// Only the cell whose position equals the host's static index shows its separator; all
		// others are set invisible so recycled cells do not keep a stale mark.
		if (mode.equalsIgnoreCase("NewTrtansaction")) {
			if (NewTransactionActivity.selectedCategoryIndex == position) {
				tvSep.setVisibility(View.VISIBLE);
			} else {
				tvSep.setVisibility(View.INVISIBLE);
			}
		}
		if (mode.equalsIgnoreCase("Transactionstore")) {
			if (TransactionStoreActivity.activeCategoryPos == position) {
				tvSep.setVisibility(View.VISIBLE);
			} else {
				tvSep.setVisibility(View.INVISIBLE);
			}
		}

		Categories category = categories.get(position);

		// The cell's tag is its position in categories.
		retval.setTag(position);

		tvOptionTitle.setText(category.name);
		tvOptionTitle.setGravity(Gravity.CENTER);


		ivGallery.setTag(category.imageName);
		// Clearing first stops a recycled cell from showing the previous category's picture while
		// the new one loads.
		ivGallery.setImageDrawable(null);
		imageLoader.displayImage(category.imageName, ivGallery, R.drawable.no_image, 0);
		if (context instanceof TransactionStoreActivity) {
			((TransactionStoreActivity) context).setUpDragNDropCategory(position, retval);

		}
		return retval;
	}

	/**
	 * Swaps in the given vector and redraws all cells.
	 */
	public void refreshListView(Vector<Categories> _categoryItems) {
		this.categories = _categoryItems;
		notifyDataSetChanged();
	}
}

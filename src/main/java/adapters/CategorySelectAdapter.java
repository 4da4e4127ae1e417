/*
 * Lists every category with its image, its name and a checkbox that is on when isActive equals
 * "true", ignoring case. Tapping the checkbox calls CategoryDao.changevisibilityofitem for that
 * catId, then reloads all categories from the store through SelectAllCategories and rebinds. The
 * drawn state therefore comes from the stored data, not from the tap itself. A null categories
 * vector gives an empty list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.Categories;

import java.util.Vector;

import app.ImageLoader;
import app.database.CategoryDao;

public class CategorySelectAdapter extends BaseAdapter {
	public Context context;
	public Vector<Categories> categories;
	public ImageLoader imageLoader;
	/**
	 * A new instance is made on every getView, and the checkbox listener uses whichever instance
	 * is current when it is tapped.
	 */
	public CategoryDao categoryStore;

	public CategorySelectAdapter(Context context, Vector<Categories> categories, ImageLoader imgloader) {
		this.context = context;
		this.categories = categories;
		this.imageLoader = imgloader;
	}

	@Override
	public int getCount() {
		if (categories != null) {
			return categories.size();
		} else {
			return 0;
		}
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
			retval = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.categorycell, null);
		}

		LinearLayout llCategoryCell;
		ImageView ivcategoryimage;
		TextView tvCategoryName;
		LinearLayout llcheckforcategory;

		llCategoryCell = (LinearLayout) retval.findViewById(R.id.llcategorycell);
		ivcategoryimage = (ImageView) retval.findViewById(R.id.ivcategoryimageincell);
		tvCategoryName = (TextView) retval.findViewById(R.id.tvCategoryName);
		llcheckforcategory = (LinearLayout) retval.findViewById(R.id.llcheckforCategory);

		Categories category = categories.get(position);

		ivcategoryimage.setTag(category.imageName);
		ivcategoryimage.setImageDrawable(null);
		imageLoader.displayImage(category.imageName, ivcategoryimage, R.drawable.no_image, 0);

		tvCategoryName.setText(category.name);

		retval.setTag(category);

		categoryStore = new CategoryDao();
		if (category.isActive.equalsIgnoreCase("true")) {
			((ImageView) llcheckforcategory.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
		} else {
			((ImageView) llcheckforcategory.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
		}

		// Image names without a dot get a black background, and names with a dot or a null name
		// get none. For example "food" is black and "food.png" is clear.
		if (category.imageName != null && !category.imageName.contains(".")) {
			ivcategoryimage.setBackgroundColor(context.getResources().getColor(R.color.black));
		} else {
			ivcategoryimage.setBackgroundResource(0);
		}

		llcheckforcategory.setTag(category);
		llcheckforcategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the box as off at once. The reload then redraws it from the stored state.
				LinearLayout imageView = (LinearLayout) v;
				((ImageView) imageView.getChildAt(0))
						.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_off));

				Categories category = (Categories) v.getTag();
				categoryStore.changevisibilityofitem(category.catId);
				refreshListView(categoryStore.SelectAllCategories());

			}
		});

		return retval;
	}

	/**
	 * Swaps in the given vector and redraws all rows.
	 */
	public void refreshListView(Vector<Categories> _selectedItems) {
		this.categories = _selectedItems;
		notifyDataSetChanged();
	}
}

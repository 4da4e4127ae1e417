/*
 * Shows store products with an image, label, price, tax percentage, tax-deductible amount and
 * category. Tapping a row sets SwiperAppUtils.isPrinting and publishes this adapter's items vector
 * as SwiperAppUtils.cartSnapshot. It then opens TransactionItemdetails with the row position as
 * the string extra "itemPos", so that index refers to this same vector. Refreshing the list also
 * asks a NewTransactionActivity host to update its counter.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.NewTransactionActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.TransactionItemdetails;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.util.Vector;

import app.ImageLoader;
import app.SwiperAppUtils;

public class ProductStoreAdapter extends BaseAdapter {
	public Context context;
	public Vector<TransactionItem> items;
	public ImageLoader imageLoader;

	public ProductStoreAdapter(Vector<TransactionItem> _items, Context context,
			ImageLoader imageLoader) {
		this.context = context;
		this.items = _items;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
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
			retval = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.productstore_cell,
					null);
		}
		
		
		LinearLayout llRoot = (LinearLayout)retval.findViewById(R.id.llProductStoreCell);
		ImageView ivImage = (ImageView) retval
				.findViewById(R.id.ivProductItem);
		TextView tvProductDesc = (TextView) retval
				.findViewById(R.id.tvProductDesc);
		
		
		TextView tvPrice = (TextView) retval.findViewById(R.id.tvPrice);
		TextView tvTax = (TextView) retval.findViewById(R.id.tvProducttax);
		TextView tvTaxDed = (TextView) retval
				.findViewById(R.id.tvProducttaxded);
		TextView tvCategory = (TextView) retval.findViewById(R.id.tvCategory);
		Button btn = (Button) retval.findViewById(R.id.btnInc);

		TransactionItem item = items.get(position);
		// This position tag becomes the "itemPos" extra when the row is tapped.
		llRoot.setTag(position);

		// With no image id, the placeholder key "noimage" is loaded instead, so a recycled cell
		// does not keep the previous product's image.
		if (item.imageid != null && !item.imageid.equalsIgnoreCase("")) {
			ivImage.setVisibility(View.VISIBLE);
			ivImage.setTag(item.imageid);
			 ivImage.setBackgroundDrawable(null);
			 imageLoader.displayImage(item.imageid, ivImage, R.drawable.no_image, 0);
		} else {
			ivImage.setBackgroundDrawable(null);
			ivImage.setTag("noimage");
			imageLoader.displayImage("noimage", ivImage, R.drawable.no_image, 0);
		}

		tvProductDesc.setText(item.label);
		// The price is hidden when the unit price is -1 or the item has more than one price. With
		// exactly one price and an openPrice set, the text is still filled in but stays hidden.
		// Otherwise it is shown.
		if (item.untPrice == -1
				|| item.vctMultiPriceObjects.size() > 1) {
			tvPrice.setVisibility(View.INVISIBLE);
		} else {
			if (item.vctMultiPriceObjects.size() == 1
					&& item.openPrice != null) {
				tvPrice.setVisibility(View.INVISIBLE);
			} else {
				tvPrice.setVisibility(View.VISIBLE);
			}
			tvPrice.setText(SwiperAppUtils.currencySymbol
					+ SwiperAppUtils.getTwoDecimalPlacesValue(item.untPrice));
		}
		tvTax.setText(item.taxper + "%");
		// The deductible shown is unit price minus taxDeductibleFMV. For example 25 minus 10 shows
		// 15 after the symbol, without the two-decimal formatting the price uses. A unit price of
		// -1 leaves it blank.
		if (item.untPrice != -1) {
			tvTaxDed.setText(SwiperAppUtils.currencySymbol
					+ (item.untPrice - item.taxDeductibleFMV));
		} else {
			tvTaxDed.setText("");
		}
		// The value "No" marks an uncategorised item, and GONE removes the label's space from the
		// row.
		if (!item.categoryId.equalsIgnoreCase("No")) {
			tvCategory.setVisibility(View.VISIBLE);
			tvCategory.setText(item.categoryId);
		} else {
			tvCategory.setVisibility(View.GONE);
		}

		llRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SwiperAppUtils.isPrinting = true;
				String pos = v.getTag().toString();

				Intent intent = new Intent(context,
						TransactionItemdetails.class);
				// The snapshot is the same Vector reference, so later changes to items show
				// through it.
				SwiperAppUtils.cartSnapshot = items;
				intent.putExtra("itemPos", pos);
				context.startActivity(intent);

			}
		});

		return retval;
	}

	/**
	 * Swaps in the given vector and redraws. A NewTransactionActivity host also gets its counter
	 * refreshed.
	 */
	public void refreshListView(Vector<TransactionItem> _items) {
		this.items = _items;
		notifyDataSetChanged();
		if (context instanceof NewTransactionActivity) {
			((NewTransactionActivity) context).getcounterUpdate();
		}
	}

}

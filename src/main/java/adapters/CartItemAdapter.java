/*
 * Binds a vector of TransactionItem objects to cart rows in reverse order, so the last item in the
 * vector is the first row shown. Each row's plus and minus buttons work out a new quantity and
 * pass it to NewTransactionActivity.getUpdateTotalPrices. Pressing minus at a quantity of one
 * instead asks the activity to confirm removal through its dialog. The selection box flips
 * toremove on SwiperAppUtils.cartItems at the row's index into items, then rebinds from that
 * shared vector, so both vectors must hold the same order. The buttons assume the context is a
 * NewTransactionActivity.
 */
package adapters;

import android.content.Context;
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
import com.jalnevo.swiper1.objects.TransactionItem;

import java.util.Vector;

import app.ImageLoader;
import app.SwiperAppUtils;

public class CartItemAdapter extends BaseAdapter {
	public ImageLoader imageLoader;
	public Vector<TransactionItem> items;
	public Context context;
	/**
	 * Index into items of the row waiting for removal confirmation; it is set just before the
	 * dialog opens and copied into the activity's cartIndex.
	 */
	public int pendingRemovePosition = 0;

	public CartItemAdapter(Vector<TransactionItem> itemsToload,
			Context context, ImageLoader imageLoader) {
		this.items = itemsToload;
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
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
	public View getView(final int positionval, View convertView, ViewGroup parent) {
		View retval = convertView;
		// Rows map in reverse: with 3 items, row 0 shows items[2] and row 2 shows items[0]. Every
		// tag below stores this mapped index, so the click handlers index items directly.
		final int position = items.size()-1-positionval;
		final TransactionItem item = items.get(position);
		// Recycled rows keep the state of whatever item they showed before, so every view below
		// (checkbox, tags, listeners, image) is set again on each call.
		if (convertView == null) {
			retval = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.product_cell, null);
		}

		ImageView tvimage;
		TextView tvDecription, tvPrice;
		tvimage = (ImageView) retval.findViewById(R.id.ivProductItem);
		tvDecription = (TextView) retval.findViewById(R.id.tvDecription);
		tvPrice = (TextView) retval.findViewById(R.id.tvPrice);
		Button btnInc = (Button) retval.findViewById(R.id.btnIncQty);
		Button btnDec = (Button) retval.findViewById(R.id.btnDecQty);
		TextView editQty = (TextView) retval.findViewById(R.id.editQty);

		LinearLayout llArrowincart = (LinearLayout) retval
				.findViewById(R.id.llArrowincart);

		TextView tvSelectedincart = (TextView) retval
				.findViewById(R.id.tvSelectedincart);

		// The checkbox drawable and its tag (1 or 0) both follow the item's toremove flag.
		if (item.toremove) {
			tvSelectedincart.setTag(1);
			tvSelectedincart.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.checkbox_on));
		} else {
			tvSelectedincart.setTag(0);
			tvSelectedincart.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.checkbox_off));
		}

		llArrowincart.setTag(position);
		llArrowincart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the mapped index. Flipping toremove and rebinding redraws every
				// checkbox from the shared vector.
				int position = Integer.parseInt(v.getTag().toString());
				TransactionItem item = null;
				if (SwiperAppUtils.cartItems.get(position).toremove == false) {
					item = SwiperAppUtils.cartItems.get(position);
					item.toremove = true;
				} else {
					item = SwiperAppUtils.cartItems.get(position);
					item.toremove = false;
				}
				refreshListView(SwiperAppUtils.cartItems);
			}
		});

		tvDecription.setTypeface(SwiperAppUtils.boldFont);
		tvPrice.setTypeface(SwiperAppUtils.boldFont);
		editQty.setTypeface(SwiperAppUtils.regularFont);

		// Stored as strings and turned back into ints in the click handlers.
		btnInc.setTag("" + position);
		btnDec.setTag("" + position);

		btnInc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				String Qty = "" + items.get(position).qty;
				int qty = 1;
				if (Qty != null && !Qty.equalsIgnoreCase("")) {
					qty = Integer.parseInt(Qty);
				}
				// Caps the quantity at 99: 98 becomes 99, while 99 goes to 100 and is pulled back,
				// so 99 is sent again unchanged.
				if (qty < 100) {
					qty++;
					if (qty >= 100) {
						qty = qty - 1;
					}
				}

				((NewTransactionActivity) context).getUpdateTotalPrices(position, qty);
			}
		});
		btnDec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				String Qty = "" + items.get(position).qty;
				int qty = 1;

				if (Qty != null && !Qty.equalsIgnoreCase("")) {
					qty = Integer.parseInt(Qty);
				}
				// Above one the quantity just drops. At exactly one the row is not set to zero;
				// instead a "cartItemRemove" dialog opens and the activity gets the index through
				// cartIndex. A value of zero or below does nothing.
				if (qty > 1) {
					qty--;
					((NewTransactionActivity) context)
							.getUpdateTotalPrices(position, qty);
				} else if (qty == 1) {
					pendingRemovePosition = position;
					((NewTransactionActivity) context).showCustomDialog(
							context, context.getResources().getString(R.string.alert),
							context.getResources().getString(R.string.deletethisItem),
							context.getResources().getString(R.string.yesText),"Cancel", "cartItemRemove", true);
					((NewTransactionActivity) context).cartIndex = pendingRemovePosition;

				}

			}
		});
		// The row tag holds the item itself, so the row click can find its index with indexOf.
		retval.setTag(item);
		tvDecription.setText(item.getItemName());
		editQty.setText(item.qty + "");
		tvPrice.setVisibility(View.VISIBLE);
		// A negative unit price shows as pending in place of a total.
		if (item.untPrice < 0) {
			tvPrice.setText(SwiperAppUtils.currencySymbol + ": Pending");
		} else {
			tvPrice.setText(SwiperAppUtils.currencySymbol
					+ item.totalPriceText());
		}

		// The placeholder is used only when the sku is empty and there is no usable image (itemID
		// is -1 or imageid is null or empty). It is loaded at 50 scaled by screenScale.
		if ((item.itemID == -1 || (item.imageid == null || item.imageid
				.equalsIgnoreCase("")))
				&& item.sku.equalsIgnoreCase("")) {
			tvimage.setTag("noimage");
			tvimage.setBackgroundDrawable(null);
			imageLoader.displayImage("noimage", tvimage,
					R.drawable.no_image, (int) (SwiperAppUtils.screenScale * 50.0f));
		} else {
			tvimage.setVisibility(View.VISIBLE);
			tvimage.setTag(item.imageid);
			tvimage.setBackgroundDrawable(null);
			imageLoader.displayImage(item.imageid, tvimage,
					R.drawable.no_image, 0);
		}
		retval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the tapped item's index in SwiperAppUtils.retryCount. The popup opens
				// only for items with an empty categoryId and only in a NewTransactionActivity.
				SwiperAppUtils.retryCount = items.indexOf((TransactionItem) v.getTag());
				if (item.categoryId.equalsIgnoreCase("")) {
					if (context instanceof NewTransactionActivity) {
						((NewTransactionActivity) context).showPopup(v);
					}
				}
			}
		});
		return retval;
	}

	/**
	 * Swaps in the given vector and redraws all rows.
	 */
	public void refreshListView(Vector<TransactionItem> _items) {
		this.items = _items;
		notifyDataSetChanged();
	}
}

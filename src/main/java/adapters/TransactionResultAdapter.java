/*
 * Lists a transaction's items in reverse order, last item first, with quantity buttons. Plus and
 * minus work out a new quantity and pass it to TransactionResultActivity.getUpdateTotalPrices.
 * Pressing minus at one instead shows a removal dialog and records the index in selectedIndex.
 * getResultList removes an entry, then either rebinds from SwiperAppUtils.cartItems and refreshes
 * the totals, or finishes the activity once nothing is left. The handlers assume the context is a
 * TransactionResultActivity.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.TransactionResultActivity;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.util.Vector;

import app.SwiperAppUtils;

public class TransactionResultAdapter extends BaseAdapter {
	public Context context;
	public Vector<TransactionItem> items;

	public TransactionResultAdapter(Vector<TransactionItem> items,
			Context context) {
		this.items = items;
		this.context = context;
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

	/**
	 * Takes an index into items itself, not a row position. After removal the adapter binds to
	 * SwiperAppUtils.cartItems, so if items was a different vector the list now shows cartItems
	 * instead.
	 */
	public void getResultList(int index) {
		items.remove(index);
		if (items.size() > 0) {
			refreshListView(SwiperAppUtils.cartItems);
			((TransactionResultActivity) context).updateBottomFields();
		} else {
			((Activity) context).finish();
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View retval = convertView;

		// Rows map in reverse: with 4 items, row 0 shows items[3]. The button tags below store
		// this mapped index.
		int mposition = items.size() - 1 - position;
		TransactionItem item = items.get(mposition);
		if (convertView == null) {
			retval = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.product_view_cell, null);
		}

		LinearLayout llProductCell;
		TextView tvDecription, tvPrice;
		llProductCell = (LinearLayout) retval.findViewById(R.id.llProductCell);
		tvDecription = (TextView) retval.findViewById(R.id.tvDecription);
		tvPrice = (TextView) retval.findViewById(R.id.tvPrice);
		// Each row's tag holds the item it shows.
		llProductCell.setTag(item);
		tvDecription.setText(item.getItemName());
		tvPrice.setVisibility(View.VISIBLE);
		
		// A negative unit price shows as pending in place of a total.
		if (item.untPrice < 0) {
			tvPrice.setText(SwiperAppUtils.currencySymbol + ": Pending");
		} else {
			tvPrice.setText(" " + SwiperAppUtils.currencySymbol + item.totalPriceText());
		}
		TextView editQty = (TextView) retval.findViewById(R.id.editQty);
		editQty.setText(item.qty + "");
		editQty.setTypeface(SwiperAppUtils.boldFont);
		tvPrice.setTypeface(SwiperAppUtils.boldFont);
		tvDecription.setTypeface(SwiperAppUtils.boldFont);

		Button btnInc = (Button) retval.findViewById(R.id.btnIncQty);
		Button btnDec = (Button) retval.findViewById(R.id.btnDecQty);

		btnInc.setTag("" + mposition);
		btnDec.setTag("" + mposition);

		btnInc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				long qty = items.get(position).qty;
				// Caps at 99: 98 becomes 99 and 99 stays 99. The long quantity is cast to int for
				// the activity call.
				if (qty < 99) {
					qty++;
				}

				((TransactionResultActivity) context).getUpdateTotalPrices(
						position, (int) qty);
			}
		});
		btnDec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				int pendingCount = ((TransactionResultActivity) context).pendingCount;
				String Qty = "" + items.get(position).qty;
				int qty = 1;

				if (Qty != null && !Qty.equalsIgnoreCase("")) {
					qty = Integer.parseInt(Qty);
				}

				// Above one the quantity just drops. At exactly one a "cartItemRemove"
				// confirmation opens and selectedIndex tells the activity which entry to remove.
				// Zero or below does nothing.
				if (qty > 1) {
					qty--;
					((TransactionResultActivity) context)
							.getUpdateTotalPrices(position, qty);
				} else if (qty == 1) {
					((TransactionResultActivity) context).showCustomDialog(
							context,
							context.getResources().getString(R.string.alert),
							context.getResources().getString(
									R.string.deletethisItem),
							context.getResources().getString(R.string.yesText),"Cancel", "cartItemRemove", true);
					((TransactionResultActivity) context).selectedIndex = position;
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

package app.shoutout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.ShoutoutTransactionObj;

import app.SwiperAppUtils;

import java.util.List;

/**
 * Shows the organisation's transactions: initials, name, date, amount and, once a shoutout was
 * sent, its date and kind (shoutoutType 1 video, 2 audio).
 */
public class ShoutoutAdapter extends RecyclerView.Adapter<ShoutoutAdapter.TransactionViewHolder> {

	/**
	 * The list is kept as passed in; refreshListView replaces it with another list.
	 */
	public List<ShoutoutTransactionObj> transactions;

	public ShoutoutAdapter(List<ShoutoutTransactionObj> items) {
		this.transactions = items;
	}

	@Override
	public int getItemCount() {
		return transactions.size();
	}

	@Override
	public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
		final ShoutoutTransactionObj transaction = transactions.get(position);

		holder.nameLetters.setText(transaction.nameLetters);
		holder.name.setText(transaction.getFullName());
		// An empty dateTitle falls back to OrderDate.
		holder.date.setText(transaction.dateTitle.equalsIgnoreCase("") ? transaction.OrderDate : transaction.dateTitle);
		holder.amount.setText(transaction.Amount);

		String description = transaction.getDescription();
		// Both branches set visibility because holders are reused, and one may come from a row
		// that hid its description.
		if (description.equalsIgnoreCase("")) {
			holder.description.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(description);
		}

		// Every branch sets the icon's visibility, for the same reason of reused holders.
		if (transaction.shoutoutType == 2) {
			holder.typeIcon.setVisibility(View.VISIBLE);
			holder.typeIcon.setImageResource(R.drawable.shoutout_audio_logo);
		} else if (transaction.shoutoutType == 1) {
			holder.typeIcon.setVisibility(View.VISIBLE);
			holder.typeIcon.setImageResource(R.drawable.shoutout_video_logo);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so rows without a shoutout keep
			// the same layout.
			holder.typeIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public TransactionViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		// attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
		// so the row's layout params apply.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoutout_transaction_row_cell, parent, false);
		return new TransactionViewHolder(itemView);
	}

	public class TransactionViewHolder extends RecyclerView.ViewHolder {
		public TextView nameLetters;
		public TextView name;
		public TextView date;
		public TextView description;
		public TextView amount;
		public ImageView typeIcon;

		public TransactionViewHolder(View rootView) {
			super(rootView);
			nameLetters = (TextView) rootView.findViewById(R.id.tvNameLetters);
			name = (TextView) rootView.findViewById(R.id.tvSOName);
			date = (TextView) rootView.findViewById(R.id.tvSODate);
			description = (TextView) rootView.findViewById(R.id.tvSODescription);
			amount = (TextView) rootView.findViewById(R.id.tvSOAmount);
			typeIcon = (ImageView) rootView.findViewById(R.id.ivSOType);

			// Fonts are set once per holder, not on every bind.
			nameLetters.setTypeface(SwiperAppUtils.boldFont);
			name.setTypeface(SwiperAppUtils.boldFont);
			date.setTypeface(SwiperAppUtils.regularFont);
			description.setTypeface(SwiperAppUtils.regularFont);
			amount.setTypeface(SwiperAppUtils.boldFont);
		}
	}

	/**
	 * Swaps in the new list and redraws every row.
	 */
	public void refreshListView(List<ShoutoutTransactionObj> newList) {
		transactions = newList;
		// Redraws all rows without item animations, since no change positions are given.
		notifyDataSetChanged();
	}
}

/*
 * Shows ShoutoutInfo entries, such as those built by ShoutoutFileParser.parseShoutoutFile, as
 * RecyclerView rows. onCreateViewHolder inflates a row, and the holder looks up its views once and
 * sets their fonts. onBindViewHolder then maps the fields: message becomes the date, title the
 * creator, senderName the file name, recipientName picks the type icon and mediaType picks the
 * audio or video visuals. refreshListView swaps the backing list and redraws every row.
 */
package app.shoutout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnevo.swiper1.R;

import app.ImageLoader;
import app.SwiperAppUtils;
import app.payment.ShoutoutInfo;

import java.util.List;

public class ShoutoutListAdapter extends RecyclerView.Adapter<ShoutoutListAdapter.ShoutoutFileViewHolder> {
	/**
	 * The list is held by reference, so changes the caller makes to it appear on the next bind or
	 * refresh.
	 */
	public List<ShoutoutInfo> files;
	public ImageLoader imageLoader = null;

	public ShoutoutListAdapter(List<ShoutoutInfo> items, ImageLoader imageLoader) {
		this.files = items;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	@Override
	public void onBindViewHolder(final ShoutoutFileViewHolder holder, final int position) {
		final ShoutoutInfo fileViewModel = files.get(position);

		// The date is set only when non-empty. A recycled row bound to an empty message therefore
		// keeps the previous row's date text.
		if (!fileViewModel.message.equalsIgnoreCase("")) {
			holder.date.setText(fileViewModel.message);
		}

		// A case-insensitive "Audio" selects the audio visuals. Any other media type, including an
		// empty one, takes the video branch.
		if(fileViewModel.mediaType.equalsIgnoreCase("Audio")) {
			holder.playIcon.setImageResource(R.drawable.shoutout_audioplay_icon);
			holder.audioProfilePic.setImageResource(R.drawable.shoutout_thumbnail_circlbg);
			holder.profilePic.setVisibility(View.GONE);
			holder.audioProfilePic.setVisibility(View.VISIBLE);
		}else {
			holder.playIcon.setImageResource(R.mipmap.shoutout_avplay_icon);
			holder.profilePic.setVisibility(View.VISIBLE);
			holder.audioProfilePic.setVisibility(View.GONE);
			// A thumbnail is requested only when note is empty. Otherwise profilePic keeps
			// whatever image the recycled row last showed.
			if (fileViewModel.note.equalsIgnoreCase("")) {
				imageLoader.displayImage(fileViewModel.getShoutoutThombnailURL(), holder.profilePic, R.drawable.shoutout_thumbnail_circlbg, 64);
			}
		}

		// recipientName holds the server's "Category" value. It is trimmed and compared with
		// "Generic" ignoring case, and every other value gets the personalised icon.
		if(fileViewModel.recipientName.trim().equalsIgnoreCase("Generic")){
			holder.typeIcon.setBackground(holder.typeIcon.getContext().getResources().getDrawable(R.drawable.shoutout_generic_icon));
		}else{
			holder.typeIcon.setBackground(holder.typeIcon.getContext().getResources().getDrawable(R.drawable.shoutout_personalised_icon));
		}

		holder.fileName.setText(fileViewModel.senderName);

		String createdBy = fileViewModel.title;
		// Visibility is set in both branches because rows are recycled and may have been hidden by
		// an earlier bind.
		if(createdBy.equalsIgnoreCase("")){
			holder.createdBy.setVisibility(View.GONE);
		}else {
			holder.createdBy.setVisibility(View.VISIBLE);
			holder.createdBy.setText(createdBy);
		}
	}

	@Override
	public ShoutoutFileViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoutoutfile_row_cell, parent, false);
		ShoutoutFileViewHolder fileViewHolder = new ShoutoutFileViewHolder(itemView);
		return fileViewHolder;
	}

	/**
	 * The views are looked up once per inflated row rather than on every bind.
	 */
	public class ShoutoutFileViewHolder extends RecyclerView.ViewHolder{
		public ImageView typeIcon;
		public ImageView playIcon;
		public ImageView profilePic;
		public ImageView audioProfilePic;

		public TextView fileName;
		public TextView createdBy;
		public TextView category;
		public TextView date;

		public ShoutoutFileViewHolder(View rootView) {
			super(rootView);
			profilePic = (ImageView) rootView.findViewById(R.id.ivProfilePic);
			audioProfilePic = (ImageView) rootView.findViewById(R.id.ivProfilePicA);
			playIcon = (ImageView) rootView.findViewById(R.id.ivPlayIcon);
			typeIcon = (ImageView) rootView.findViewById(R.id.ivTypeIcon);
			fileName = (TextView) rootView.findViewById(R.id.tvSOFileName);
			createdBy = (TextView) rootView.findViewById(R.id.tvSOFileCreatedby);
			date = (TextView) rootView.findViewById(R.id.tvSOFileDate);
			category = (TextView) rootView.findViewById(R.id.tvSOFCategory);

			fileName.setTypeface(SwiperAppUtils.boldFont);
			createdBy.setTypeface(SwiperAppUtils.regularFont);
			date.setTypeface(SwiperAppUtils.boldFont);
			category.setTypeface(SwiperAppUtils.boldFont);
		}
	}

	/**
	 * The new list replaces the old reference, and notifyDataSetChanged rebinds all rows, since no
	 * finer change information is given.
	 */
	public void refreshListView(List<ShoutoutInfo> newList) {
		files = newList;
		notifyDataSetChanged();
	}
}

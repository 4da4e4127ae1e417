/*
 * Builds the receipt settings screen inside the shared menu frame of the base activity.
 * initializes inflates the content layout, finds three option rows and wires each one to open its
 * own settings screen with a slide transition. A broadcast receiver is registered on every resume
 * and unregistered on destroy, and it closes this screen when the menu action is broadcast.
 * loadData does nothing, since the screen holds no data of its own.
 */
package com.jalnevo.swiper1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.SwiperAppUtils;

public class MenuSettingsReceiptOptionsActivity extends BaseMenuActivity {
	public TextView emailTitleText;
	public TextView smsTitleText;
	public TextView printTitleText;
	public LinearLayout emailReceiptLayout;
	public LinearLayout printReceiptLayout;
	public LinearLayout smsReceiptLayout;
	public LinearLayout contentView;

	/**
	 * Compares the action case-insensitively; the filter built in onResume admits only the menu
	 * action, so getAction is not null here.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(SwiperAppUtils.menuAction)) {
				finish();
			}
		}
	};

	@Override
	public void initializes() {
		reloadOnResume = false;
		mainScrollView.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		mainScrollView.setBackgroundColor(getResources().getColor(R.color.black));
		subTitleLayout.setBackgroundColor(getResources().getColor(R.color.orange));
		subTitleView.setText(getResources().getString(R.string.menu_settings_AdditionalOptions_ReceiptSettings));
		// Inflated with no parent so that it can be added to bodyLayout below with explicit
		// fill-parent size on both axes.
		contentView = (LinearLayout) layoutInflater.inflate(R.layout.activity_menu_settings_receiptoptions_screen, null);
		bodyLayout.addView(contentView, new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT));

		emailReceiptLayout = (LinearLayout) contentView.findViewById(R.id.llReceiptEmail);
		printReceiptLayout = (LinearLayout) contentView.findViewById(R.id.llReceiptPrint);
		smsReceiptLayout = (LinearLayout) contentView.findViewById(R.id.llReceiptSms);

		emailTitleText = (TextView) contentView.findViewById(R.id.tvReceiptEmailtitle);
		smsTitleText = (TextView) contentView.findViewById(R.id.tvReceiptSmstitle);
		printTitleText = (TextView) contentView.findViewById(R.id.tvReceiptPrinttitle);


		// email receipt click
		emailReceiptLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuSettingsReceiptOptionsActivity.this,
						MenuSettingsOptionsReceiptsettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		// print receipt click
		printReceiptLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuSettingsReceiptOptionsActivity.this,
						MenuSettingsOptionsPrintReceiptActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		// sms receipt click
		smsReceiptLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuSettingsReceiptOptionsActivity.this,
						MenuSettingsOptionsSmsReceiptActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		// Must run after the three title lookups above, because it styles those fields and they
		// are null before them.
		applyTitleTypeface();

	}

	@Override
	public void loadData() {}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example if the screen is destroyed before its first resume; the
			// catch keeps onDestroy from failing in that case.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// The filter is rebuilt and the receiver registered on every resume, before the base
		// class's own resume logic runs.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SwiperAppUtils.menuAction);
		registerReceiver(finishReceiver, intentFilter);
		super.onResume();

	}

	public final void applyTitleTypeface() {
		emailTitleText.setTypeface(SwiperAppUtils.boldFont);
		smsTitleText.setTypeface(SwiperAppUtils.boldFont);
		printTitleText.setTypeface(SwiperAppUtils.boldFont);
	}
}

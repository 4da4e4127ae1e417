/*
 * Builds the privacy settings screen inside the shared menu frame: initializes inflates the
 * privacy layout into bodyLayout, sets bold fonts on its titles and buttons, and wires the two
 * buttons to open a confirmation dialog through showCustomDialog. The reset button passes the tag
 * "clearLocalData" and the clear button passes "clearDatabase", each with its own alert text and
 * OK and cancel labels.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.SwiperAppUtils;

public class MenuSettingsPrivacyActivity extends BaseMenuActivity {

	public TextView resetTitle, clearTitle;
	public Button resetButton, clearButton;
	public LinearLayout contentLayout;

	@Override
	public void onStart() {
		isMenuActivity();
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Left empty because the whole screen is built in initializes; there is nothing to fetch.
	 */
	@Override
	public void loadData() {

	}

	@Override
	public void initializes() {
		reloadOnResume = false;
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText("Privacy");
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));

		// Inflated with a null parent, so the root's own layout params are ignored and the
		// MATCH_PARENT params given to addView below decide its size.
		contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_settings_privacy_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout llResetDefault = (LinearLayout) contentLayout.findViewById(R.id.llResetDefault);
		LinearLayout llClearDatabase = (LinearLayout) contentLayout.findViewById(R.id.llClearDatabase);

		resetTitle = (TextView) contentLayout.findViewById(R.id.tvResettoDefaultTitle);
		clearTitle = (TextView) contentLayout.findViewById(R.id.tvClearDatabaseTitle);

		resetButton = (Button) contentLayout.findViewById(R.id.btnPrivacyReset);
		clearButton = (Button) contentLayout.findViewById(R.id.btnPrivacyClear);

		resetTitle.setTypeface(SwiperAppUtils.boldFont);
		clearTitle.setTypeface(SwiperAppUtils.boldFont);

		clearButton.setTypeface(SwiperAppUtils.boldFont);
		resetButton.setTypeface(SwiperAppUtils.boldFont);

		// Both handlers only open the dialog. Whatever clearing follows depends on the tag string
		// handed to showCustomDialog, so the tag must stay in step with the dialog's handler.
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomDialog(MenuSettingsPrivacyActivity.this, "", getResources().getString(R.string.clearLocalDataAlert), getResources().getString(R.string.okalertbutton), getResources().getString(R.string.cancel), "clearLocalData", true);
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomDialog(MenuSettingsPrivacyActivity.this, "", getResources().getString(R.string.clearDatabaseAlert), getResources().getString(R.string.okalertbutton), getResources().getString(R.string.cancel), "clearDatabase", true);
			}
		});
	}

}

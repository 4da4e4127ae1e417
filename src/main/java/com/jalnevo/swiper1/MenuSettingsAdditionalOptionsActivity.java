/*
 * Shows the additional options menu: initializes inflates six tappable rows into the base body,
 * styles their titles bold, and makes each row start its own settings activity with a slide
 * animation. finishReceiver closes the screen when a SwiperAppUtils.menuAction broadcast arrives;
 * it is registered in onResume and unregistered in onDestroy.
 */
package com.jalnevo.swiper1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.SwiperAppUtils;

/**
 * Each Option is used to handle the particular functionalities in the application.
 * click on option will be navigated to specific sub activity ui class.
 *
 */
public class MenuSettingsAdditionalOptionsActivity extends BaseMenuActivity{

	/**
	 * Row titles, styled bold by applyFonts once initializes has found them.
	 */
	public TextView generalTitle,defaultProductTitle,additionalPaymentsTitle,recurringOptionsTitle,
	receiptSettingsTitle,questionsAndTermsTitle;
	/**
	 * Tappable row containers; each gets a listener that opens one settings screen.
	 */
	public LinearLayout generalLayout,defaultProductLayout,additionalPaymentsLayout,recurringOptionsLayout,
	receiptSettingsLayout,questionsAndTermsLayout;
	public LinearLayout contentLayout;
	/**
	 * Closes this screen when a menuAction broadcast arrives; the action is compared
	 * case-insensitively, and it is the only action in the filter built in onResume.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(SwiperAppUtils.menuAction)){
              	finish();
			}
		}};

	@Override
	public void initializes() {
		mainScrollView.setVisibility(View.VISIBLE);

		mainScrollView.setBackgroundColor(getResources().getColor(R.color.black));
		subTitleLayout.setBackgroundColor(getResources().getColor(R.color.orange));

		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText("Additional Options");

		// Inflated with no parent, so the MATCH_PARENT params given to addView decide how the
		// content fills bodyLayout.
		contentLayout =(LinearLayout) layoutInflater.inflate(R.layout.activity_menu_settings_addoptions_screen, null);
		bodyLayout.addView(contentLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// All row and title lookups run against contentLayout and must follow the inflate above.
		generalLayout = (LinearLayout) contentLayout.findViewById(R.id.llSettingsaddoptionsGeneral);
		defaultProductLayout = (LinearLayout) contentLayout.findViewById(R.id.llSettingsaddoptionsDefaultProduct);
		additionalPaymentsLayout = (LinearLayout) contentLayout.findViewById(R.id.llSettingsaddoptionsAdditionalPayments);
		recurringOptionsLayout = (LinearLayout) contentLayout.findViewById(R.id.llSettingsaddoptionsRecurringoptions);
		receiptSettingsLayout = (LinearLayout) contentLayout.findViewById(R.id.llSettingsaddoptionsReceiptsettings);
		questionsAndTermsLayout = (LinearLayout) contentLayout.findViewById(R.id.llSettingsaddoptionsQuestionsandTerms);
		
		generalTitle = (TextView) contentLayout.findViewById(R.id.tvAdditionalOptionsGeneraltitle);
		defaultProductTitle = (TextView) contentLayout.findViewById(R.id.tvAdditionalOptionsDefaultProducttitle); 
		additionalPaymentsTitle = (TextView) contentLayout.findViewById(R.id.tvAdditionalOptionsAdditionalPaymentstitle);
		recurringOptionsTitle = (TextView) contentLayout.findViewById(R.id.tvAdditionalOptionsRecurringoptionstitle);
		receiptSettingsTitle = (TextView) contentLayout.findViewById(R.id.tvAdditionalOptionsReceiptSettingstitle);
		questionsAndTermsTitle = (TextView) contentLayout.findViewById(R.id.tvAdditionalOptionsQuestionsandTermstitle);
		
		generalLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// overridePendingTransition right after startActivity applies the slide_left and
				// slide_right animations to this transition; every row uses the same pair.
				Intent act1 = new Intent(MenuSettingsAdditionalOptionsActivity.this,
						MenuSettingsOptionsGeneralActivity.class);
				startActivity(act1);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		defaultProductLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent act = new Intent(MenuSettingsAdditionalOptionsActivity.this,
						MenuSettingsOptionsDefaultproductActivity.class);
				startActivity(act);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		additionalPaymentsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent act = new Intent(MenuSettingsAdditionalOptionsActivity.this,
						MenuSettingsOptionsAdditionalPaymentsActivity.class);
				startActivity(act);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		recurringOptionsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent act = new Intent(MenuSettingsAdditionalOptionsActivity.this,
						MenuSettingsOptionsRecurringOptionsActivity.class);
				startActivity(act);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		receiptSettingsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent act = new Intent(MenuSettingsAdditionalOptionsActivity.this,
						MenuSettingsReceiptOptionsActivity.class);
				startActivity(act);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		questionsAndTermsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent act = new Intent(MenuSettingsAdditionalOptionsActivity.this,
						MenuSettingsOptionsTermsandConditionsActivity.class);
				startActivity(act);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		
		// Fonts are applied last because applyFonts dereferences the title views found above and
		// would throw if it ran before them.
		applyFonts();
	}

	@Override
	public void loadData() {

	}
	public final void applyFonts(){
		
		generalTitle.setTypeface(SwiperAppUtils.boldFont);
		defaultProductTitle.setTypeface(SwiperAppUtils.boldFont);
		additionalPaymentsTitle.setTypeface(SwiperAppUtils.boldFont);
		recurringOptionsTitle.setTypeface(SwiperAppUtils.boldFont);
		receiptSettingsTitle.setTypeface(SwiperAppUtils.boldFont);
		questionsAndTermsTitle.setTypeface(SwiperAppUtils.boldFont);
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// The base teardown runs first; unregisterReceiver throws IllegalArgumentException if the
		// receiver is not registered, and the catch prints that to the log instead of crashing.
		try
		{
			unregisterReceiver(finishReceiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// The receiver is registered on each resume and unregistered only in onDestroy, so a
		// menuAction broadcast also finishes this screen while a sub-screen it opened is in front.
		IntentFilter filter = new IntentFilter();
        filter.addAction(SwiperAppUtils.menuAction);
        registerReceiver(finishReceiver, filter);
        super.onResume();
	}

}

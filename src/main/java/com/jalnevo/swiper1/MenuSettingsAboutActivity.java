/*
 * Shows the About screen. initializes inflates the about layout into the base body, finds its
 * title and value text views, sets the shared bold and regular typefaces on them, and gives four
 * of them click listeners. The more-info, support and accept-payments URL views open a browser on
 * a URL read from string resources. The phone view opens the dialer, and the accept-payments tap
 * also closes this screen.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.SwiperAppUtils;

/**
 * Class is to show the application versions details
 * 
 */

public class MenuSettingsAboutActivity extends BaseMenuActivity {

	@SuppressWarnings("unused")
	public LinearLayout contentLayout;
	/**
	 * Title and value views from the about layout; each stays null until initializes has inflated
	 * the layout and looked it up, so nothing may touch them earlier.
	 */
	public TextView versionNameTitle,releaseDateTitle,moreInfoTitle,addressTitle,
	acceptPaymentsTitle,acceptPaymentsDesc,acceptPaymentsUrlNote,acceptPaymentsUrl,
    supportTitle,phoneTitle,versionName,releaseDate,
	moreInfo, moreInfoVisit,address,support,phone;

	@Override
	public void onStart() {
		isMenuActivity();
		super.onStart();

		
	}

	@Override
	public void initializes() {
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText("About");
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		// The layout is inflated with no parent, so its root gets no layout params from the XML;
		// the MATCH_PARENT params passed to addView below supply them.
		contentLayout =(LinearLayout) layoutInflater.inflate(R.layout.activity_menu_about_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(contentLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Every lookup searches contentLayout, so these lines must follow the inflate; an id
		// missing from the layout would leave the field null and the setTypeface calls below would
		// throw.
		acceptPaymentsTitle =(TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereTitle);
		acceptPaymentsDesc =(TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereDesc);

		acceptPaymentsUrlNote =(TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereURLNote);
		acceptPaymentsUrl =(TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereURL);


		versionNameTitle = (TextView) contentLayout.findViewById(R.id.tvAboutVersionNameMainTitle);
		releaseDateTitle = (TextView) contentLayout.findViewById(R.id.tvReleaseDateTitle);
		moreInfoTitle = (TextView) contentLayout.findViewById(R.id.tvMoreInfoTitle);		
		addressTitle = (TextView) contentLayout.findViewById(R.id.tvAddressTitle);
		supportTitle = (TextView) contentLayout.findViewById(R.id.tvSupportTitle);
		phoneTitle = (TextView) contentLayout.findViewById(R.id.tvPhoneTitle);

		versionName = (TextView) contentLayout.findViewById(R.id.tvAboutVersionNameMain);
		releaseDate = (TextView) contentLayout.findViewById(R.id.tvReleaseDate);
		moreInfo = (TextView) contentLayout.findViewById(R.id.tvMoreInfo);
		moreInfoVisit = (TextView) contentLayout.findViewById(R.id.tvMoreInfoVisit);
		address = (TextView) contentLayout.findViewById(R.id.tvAddress);
		support = (TextView) contentLayout.findViewById(R.id.tvSupport);
		phone = (TextView) contentLayout.findViewById(R.id.tvPhone);

		// Typefaces come from the shared SwiperAppUtils fields: bold for headings and regular for
		// values, except moreInfoTitle, which uses regular.
		acceptPaymentsTitle.setTypeface(SwiperAppUtils.boldFont);
		acceptPaymentsDesc.setTypeface(SwiperAppUtils.regularFont);
		acceptPaymentsUrl.setTypeface(SwiperAppUtils.regularFont);
		acceptPaymentsUrlNote.setTypeface(SwiperAppUtils.regularFont);

		versionNameTitle.setTypeface(SwiperAppUtils.boldFont);
		releaseDateTitle.setTypeface(SwiperAppUtils.boldFont);
		moreInfoTitle.setTypeface(SwiperAppUtils.regularFont);
		addressTitle.setTypeface(SwiperAppUtils.boldFont);
		supportTitle.setTypeface(SwiperAppUtils.boldFont);
		phoneTitle.setTypeface(SwiperAppUtils.boldFont);
		versionName.setTypeface(SwiperAppUtils.regularFont);
		releaseDate.setTypeface(SwiperAppUtils.regularFont);
		moreInfo.setTypeface(SwiperAppUtils.regularFont);
		moreInfoVisit.setTypeface(SwiperAppUtils.regularFont);
		address.setTypeface(SwiperAppUtils.regularFont);
		support.setTypeface(SwiperAppUtils.regularFont);
		phone.setTypeface(SwiperAppUtils.regularFont);

		moreInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The URL is read from resources on each tap and parsed into the intent data, so
				// ACTION_VIEW goes to whatever app handles that URI.
				String url = getResources().getString(R.string.corporateURL);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				startActivity(browserIntent);
			}
		});

		phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// ACTION_DIAL only opens the dialer with the number filled in and places no
					// call; the catch discards any exception from startActivity, such as
					// ActivityNotFoundException when no app handles the intent.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.about_phoneDesc)));
					startActivity(callIntent);	
				}catch(Exception e){}
			}
		});

		support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same browser pattern as moreInfo, but the support view's target comes from the
				// about_moreInfoURL string rather than corporateURL.
				String api_url = getResources().getString(R.string.about_moreInfoURL);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(api_url));
				startActivity(browserIntent);
			}
		});
		acceptPaymentsUrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = getResources().getString(R.string.strSwiper1HelpArticlesURL);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				startActivity(browserIntent);
                // After starting the browser this screen closes, so going back from the browser
                // skips the About screen.
                finish();
			}
		});

		setupLayout();

	}


	@Override
	public void loadData() {

	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}

	public final void setupLayout(){


	}

}

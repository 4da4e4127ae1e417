/*
 * Shows a fixed help page for getting an account, with links to help articles, account sign-up, a
 * corporate site and support. initializes inflates the content into bodyLayout, binds the text
 * views, sets their fonts and then attaches the listeners. Each link reads its URL from a string
 * resource, opens it with an ACTION_VIEW intent and finishes this activity. The on-screen back
 * button and the system back key both start LoginActivity.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.SwiperAppUtils;

public class ApplyAccountActivity extends BaseScreenActivity {
	
	public LinearLayout contentLayout;
	
	@Override
	public void initializes() {
		
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleText.setText(getResources().getString(R.string.applyaccount_swiper1help));
		backButton.setVisibility(View.VISIBLE);
		
		// The layout is inflated without a parent and then added to bodyLayout with fill-parent
		// layout params.
		contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_applyaccount_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		acceptPaymentsTitle = (TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereTitle);
		acceptPaymentsDesc = (TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereDesc);
		acceptPaymentsUrlNote = (TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereURLNote);
		helpArticlesUrl = (TextView) contentLayout.findViewById(R.id.tvAcceptPaymentsAnywhereURL);
		needAccountTitle = (TextView) contentLayout.findViewById(R.id.tvneedaccounttitle);
		needAccountDesc = (TextView) contentLayout.findViewById(R.id.tvneedaccountdesc1);
		needAccountUrl = (TextView) contentLayout.findViewById(R.id.tvneedaccounturl);
		needAccountVisitUrl = (TextView) contentLayout.findViewById(R.id.tvneedaccounturlVisit);
		onlineResTitle = (TextView) contentLayout.findViewById(R.id.tvOnlineResTitle);
		corporateTitle = (TextView) contentLayout.findViewById(R.id.tvCorporateTitle);
		corporateUrl = (TextView) contentLayout.findViewById(R.id.tvCorporateURL);
		supportTitle = (TextView) contentLayout.findViewById(R.id.tvSupportTitle);
		supportUrl = (TextView) contentLayout.findViewById(R.id.tvSupportURL);
		
		acceptPaymentsTitle.setTypeface(SwiperAppUtils.boldFont);
		acceptPaymentsDesc.setTypeface(SwiperAppUtils.regularFont);
		helpArticlesUrl.setTypeface(SwiperAppUtils.regularFont);
		acceptPaymentsUrlNote.setTypeface(SwiperAppUtils.regularFont);
		needAccountTitle.setTypeface(SwiperAppUtils.boldFont);
		needAccountDesc.setTypeface(SwiperAppUtils.regularFont);
		needAccountUrl.setTypeface(SwiperAppUtils.regularFont);
		needAccountVisitUrl.setTypeface(SwiperAppUtils.regularFont);
		onlineResTitle.setTypeface(SwiperAppUtils.boldFont);
		corporateTitle.setTypeface(SwiperAppUtils.regularFont);
		corporateUrl.setTypeface(SwiperAppUtils.regularFont);
		supportTitle.setTypeface(SwiperAppUtils.regularFont);
		supportUrl.setTypeface(SwiperAppUtils.regularFont);
		
		
		// Back starts a new LoginActivity and finishes this one, rather than returning to whatever
		// was below it in the stack.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ApplyAccountActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		
		helpArticlesUrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.strSwiper1HelpArticlesURL);
				// ACTION_VIEW with the parsed URL lets the system pick an app that can show it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// Finishing here means coming back from the opened page does not return to this
				// screen.
				finish();
				
			}
		});
		
		needAccountUrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.needaccounturl);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				
			}
		});
		
		corporateUrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.corporateURL);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				
			}
		});
		
		supportUrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url=getResources().getString(R.string.about_moreInfoURL);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				
			}
		});
	}

	@Override
	public void loadData() {

	}
	
	/**
	 * Bound in initializes. The four URL views each get their own click listener there.
	 */
	public TextView acceptPaymentsTitle;
	public TextView acceptPaymentsDesc;
	public TextView acceptPaymentsUrlNote;
	public TextView helpArticlesUrl;
	public TextView needAccountTitle;
	public TextView needAccountDesc;
	public TextView needAccountUrl;
	public TextView needAccountVisitUrl;
	public TextView onlineResTitle;
	public TextView corporateTitle;
	public TextView corporateUrl;
	public TextView supportTitle;
	public TextView supportUrl;
	/**
	 * The system back key does the same as the on-screen back button, starting LoginActivity and
	 * finishing this activity, and then runs the default back handling.
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(ApplyAccountActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	

}

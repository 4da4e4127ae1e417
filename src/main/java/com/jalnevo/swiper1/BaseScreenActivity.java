/*
 * Base full-screen activity that builds a shared layout: scroll view, body and middle layouts, a
 * subtitle bar, and back, next and help controls. It then hands control to subclasses through
 * initializes and, a moment later, loadData. It manages a timer held in
 * SwiperAppUtils.appSettings, which is started when the activity pauses and replaced when it is
 * created or resumed; the timer's onFinish callback closes the activity. A broadcast receiver
 * registered on resume closes non-login screens when the update action arrives. Helper tasks show
 * a yes/no popup or a progress dialog, or hide the dialog, on the UI thread.
 */
package com.jalnevo.swiper1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.PreferenceStore;
import app.SwiperAppUtils;
import timer.AppPreferences;
import timer.TimerListener;
import app.util.PopupDialog;

@SuppressWarnings("deprecation")
public abstract class BaseScreenActivity extends Activity implements TimerListener{

	// Popup params
	public PopupDialog popupWindow;

	// Progress dialog
	public ProgressDialog progressDialog;

	// Screen body components
	public ScrollView mainScrollView;
	public LinearLayout bodyLayout;
	public LinearLayout middleLayout;

	// Sub Title
	public LinearLayout subTitleLayout;
	public TextView subTitleText;

	// Back Button
	public Button backButton;
	public Button nextButton;
	public TextView helpText;

	public PreferenceStore deviceHelper;


	// Layout Inflater
	public LayoutInflater layoutInflater;

	// Input Method
	public InputMethodManager inputMethodManager;

	/**
	 * Static, so one value is shared by every screen; ScreenReceiver sets it on screen-off and
	 * screen-on broadcasts.
	 */
	public static boolean screenOn = true;

	/**
	 * While true, closeReceiver ignores the update action.
	 */
	public boolean paused = false;

	/**
	 * Set through isLoginActivity; a login screen stays open when the update action arrives.
	 */
	public boolean loginScreen = false;


	public void isLoginActivity()
	{
		loginScreen = true;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

		// The platform requires window features to be requested before setContentView; the flags
		// then make the window full screen with an RGBA_8888 surface.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFormat(PixelFormat.RGBA_8888);


		setContentView(R.layout.base_activity_screen);

		// The previous screen's timer is cancelled before the shared field is overwritten, so the
		// old instance is not left running.
		if(SwiperAppUtils.appSettings != null)
		{
			SwiperAppUtils.appSettings.cancel();
		}		
		SwiperAppUtils.appSettings = new AppPreferences(600000L, 1000L, this);

		deviceHelper = new PreferenceStore(getApplicationContext());

		// Init Scroll View
		mainScrollView = (ScrollView) findViewById(R.id.svMain);

		// Layouts
		bodyLayout = (LinearLayout) findViewById(R.id.llBody);

		middleLayout = (LinearLayout) findViewById(R.id.llMiddle);

		// Back Button
		backButton = (Button) findViewById(R.id.btnBack);

		nextButton = (Button) findViewById(R.id.btnNext);

		// Help Button
		helpText = (TextView) findViewById(R.id.btnHelp);


		// Fonts
		backButton.setTypeface(SwiperAppUtils.regularFont);
		nextButton.setTypeface(SwiperAppUtils.regularFont);

		backButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});

		helpText.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Help opens ApplyAccountActivity with a fixed selectedAccount extra and a slide
				// transition.
				Intent intent = new Intent(BaseScreenActivity.this,ApplyAccountActivity.class);
				intent.putExtra("selectedAccount", "Hello");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
			}
		});

		subTitleLayout = (LinearLayout) findViewById(R.id.llSubTitle);
		subTitleText = (TextView) findViewById(R.id.tvSubTitle);
		subTitleText.setTypeface(SwiperAppUtils.boldFont);

		layoutInflater = this.getLayoutInflater();


		// Every view field above is assigned before initializes, so subclasses can use them there.
		initializes();

		// The Handler is created on the main thread, so loadData runs there too, at least 5 ms
		// later and only after onCreate has returned.
		new Handler().postDelayed(new Runnable()
		{			
			@Override
			public void run() 
			{		
				loadData();			
			}

		},5);	


	} // end Oncreate Method

	// To be overridden by sub-classes
	public abstract void initializes();

	public abstract void loadData();


	@Override
	public void onDestroy()
	{
		super.onDestroy();		
		// unregisterReceiver throws if the receiver is not registered; the catch logs that and
		// lets destruction finish.
		try
		{

			this.unregisterReceiver(closeReceiver);
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onPause() 
	{
		// The timer is started only here, so it counts while the screen is paused; onResume
		// cancels it.
		if (SwiperAppUtils.appSettings != null)
		{
			SwiperAppUtils.appSettings.start();
		}
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		// closeReceiver listens only for SwiperAppUtils.updateAction; onDestroy removes it.
		IntentFilter intentFlt = new IntentFilter();
		intentFlt.addAction(SwiperAppUtils.updateAction);
		registerReceiver(closeReceiver, intentFlt);

		if (SwiperAppUtils.appSettings != null)
			SwiperAppUtils.appSettings.cancel();
		SwiperAppUtils.appSettings = new AppPreferences(600000L, 1000L, this);
		super.onResume();
	}

	public BroadcastReceiver closeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The screen finishes only when all three hold: the action matches ignoring case,
			// paused is false, and this is not a login screen.
			if(intent.getAction().equalsIgnoreCase(SwiperAppUtils.updateAction))
			{
				if (!paused)
				{
					if (!loginScreen) 
					{
						finish();
					}
				}
			}
		}
	};


	public class ScreenReceiver extends BroadcastReceiver 
	{

	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
	        {
	            // SCREEN is off here
	            screenOn = false;
	        } 
	        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
	        {
	            // SCREEN is on here
	            screenOn = true;
	        }

	    }

	}

	/**
	 * TimerListener callback: clears the shared field so later onPause calls have nothing to
	 * start, then closes this screen.
	 */
	@Override
	public void onFinish() 
	{
		if (SwiperAppUtils.appSettings != null)
			SwiperAppUtils.appSettings.cancel();	
		SwiperAppUtils.appSettings = null;
		finish();
	}

	@Override
	public void onTimeChanged(long timeLeft)
	{

	}

	///// MARK: Thread classes

	/**
	 * Task for showing a dialog.
	 */
	public class CustomDialogTask implements Runnable 
	{
		public String title,message,yesText,noText,callbackData;
		/**
		 * context is accepted but not stored; a null callbackData becomes an empty string, so the
		 * click handlers never receive null.
		 */
		public CustomDialogTask(Context context, String title, String message, String yesText, String noText,String callbackData )
		{
			this.title = title;
			this.message = message;
			this.yesText = yesText;
			this.noText = noText;			

			if(callbackData != null)
				this.callbackData=callbackData;
			else
				this.callbackData="";



		}

		public void run() 
		{

			// Any popup already showing is dismissed, so only the newest dialog stays on screen.
			if(popupWindow != null && popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}



			final View layout = layoutInflater.inflate(R.layout.custom_common_popup, null);		

			popupWindow = new PopupDialog(BaseScreenActivity.this,layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
			popupWindow.setCancelable(true);

			TextView titleView = (TextView) layout.findViewById(R.id.tvTitlePopup);
			TextView  messageView = (TextView) layout.findViewById(R.id.tvMessagePopup);
			Button  btnYes = (Button) layout.findViewById(R.id.btnYesPopup);
			Button btnNo = (Button) layout.findViewById(R.id.btnNoPopup);

			titleView.setTypeface(SwiperAppUtils.boldFont);
			messageView.setTypeface(SwiperAppUtils.regularFont);
			btnYes.setTypeface(SwiperAppUtils.regularFont);
			btnNo.setTypeface(SwiperAppUtils.regularFont);



			// A null or empty title hides the title view, and a null or empty noText hides the No
			// button; message and yesText are always set, so a null one shows the text null.
			if (title != null && !title.equalsIgnoreCase("")) 
			{
				titleView.setText("" + title);
			} 
			else
			{
				titleView.setVisibility(View.GONE);
			}

			messageView.setText("" + message);
			btnYes.setText("" + yesText);			

			if(noText != null && !noText.equalsIgnoreCase("")){
				btnNo.setText("" + noText);
			}
			else
			{
				btnNo.setVisibility(View.GONE);
			}


			// Yes button Clicked
			btnYes.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{

					// Both buttons dismiss the popup first and then pass the task's callbackData
					// to the overridable handler, which lets subclasses tell dialogs apart.
					popupWindow.dismiss();

					onButtonYesClick(getCallbackData());

				}
			});

			// No button Click
			btnNo.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					popupWindow.dismiss();

					onButtonNoClick(getCallbackData());

				}
			});

			// Any exception from show is discarded, leaving popupWindow assigned but not showing.
			try
			{
				if(!popupWindow.isShowing())
				{
					popupWindow.show();
				}
			}
			catch(Exception e)
			{

			}	


		}

		protected String getCallbackData() 
		{

			return callbackData;
		}
	}

	/**
	 * The default handlers do nothing; subclasses override them and branch on the callback data.
	 */
	public void onButtonYesClick(String callBackData)
	{

	}

	public void onButtonNoClick(String callBackData)
	{

	}

	/**
	 * Task for showing a progress dialog.
	 */
	public class ProgressTask implements Runnable 
	{
		public String message, title;
		public ProgressTask(String message, String title) {
			this.message = message;
			this.title = title;
		}
		public void run() 
		{			
			// If a dialog is already showing, it is kept and this message is dropped; a failed
			// show clears the reference so that a later call tries again.
			try
			{
				// Show a progress dialog if none is showing.
				if ( progressDialog == null || (  progressDialog != null && !progressDialog.isShowing() ) )
				{
					progressDialog = ProgressDialog.show(BaseScreenActivity.this,title, message);
				}
			}
			catch( Exception ex )
			{
				progressDialog = null;
			}
		}
	}

	/**
	 * Hides virtual key board from the UI
	 * 
	 * @param element
	 */
	public void hideKeyboard(View element) {
		// Flag 0 hides the keyboard with no extra conditions; element only supplies the window
		// token.
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(element.getWindowToken(), 0);

	}

	/**
	 * shows a custom dialog on UI Thread.
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param yesText
	 * @param noText
	 */
	public void showCustomDialog(final Context context,final String title,final String message, final String yesText,final String noText,final String callbackData )
	{	
		runOnUiThread( new CustomDialogTask(context, title, message, yesText, noText,callbackData) );
	}

	/**
	 * Shows a progress dialog on UI Thread
	 * 
	 * @param message
	 */
	public void showLoader(final String message)
	{
		// The progress dialog always gets an empty title.
		runOnUiThread( new ProgressTask( message, "" ) );
	}

	public void showDialogMessageOK(final String title,final String message)
	{		
		// The empty noText hides the No button; clicks report the callback data ok.
		showCustomDialog(this, title, message, getResources().getString(R.string.okalertbutton), "","ok");
	}
	/**
	 * Hides a progress dialog on UI Thread
	 * 
	 */
	public void hideLoader( )
	{
		runOnUiThread( new Runnable() 
		{
			public void run() 
			{
				try
				{
					// Dissmiss UI
					if (progressDialog != null && progressDialog.isShowing()) 
					{
						progressDialog.dismiss();
					}
					// Cleared even when no dialog is showing, so the next ProgressTask always
					// creates a fresh one.
					progressDialog = null;
				}
				catch( Exception ex )
				{

				}

			}
		});
	}
}

/*
 * Shows attendance statistics for the current event on a screen whose views come from the base
 * map-menu activity. initializes reads registered, check-in and check-out counts from the attendee
 * DAO and derives the count left. It draws those three counts as a pie chart and lists
 * per-ticket-level counts through StatsAdapter. The same numbers feed a colon-separated text
 * report for SMS sharing and a CSV file attached to an email. The map footer and the map link sent
 * by the location buttons come from the event address, geocoded over HTTP by two chained
 * AsyncTasks, or from the device coordinates, reverse geocoded. Shared fields (counts, levels,
 * reportText, csvFilePath, mapUrl) must be filled before the share handlers read them.
 */
package com.jalnevo.swiper1.cpevents;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.SwiperAppUtils;
import app.database.EventAttendeeDao;
import app.parser.GeocodeParser;
import app.payment.LabeledAmount;
import app.payment.PercentageBreakdown;
import app.payment.TicketLevelCount;
import app.ui.DonutChartDrawable;
import app.ui.PieChartDrawable;
import app.util.PaymentUtils;

import com.jalnevo.swiper1.BaseMapMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.customviews.PieChart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Activity that fills the attendee statistics and map-footer views, then shares them by email or
 * SMS.
 */
public class CPEventAteendeesStatus extends BaseMapMenuActivity{

	public Button shareButton;
	public Button smsShareButton;
	public Button smsShareLocationButton;
	public Button shareLocationButton;

	public TextView shareTitleText;
	public TextView shareLocationTitleText;

	public TextView startDateText;
	public TextView endDateText;
	/**
	 * Label of the chart entry whose option text is bold; an empty string means none is
	 * highlighted.
	 */
	public String selectedOption="" ;
	public EditText mobileNumberField;

	public PieChart pieChart;
	/**
	 * Built by initCharts; showChartOptions loops over it, so initCharts must run before any call
	 * to showChartOptions.
	 */
	public Vector<LabeledAmount> chartEntries;
	public LinearLayout pieContainer;
	public LinearLayout option1Layout;
	public LinearLayout option2Layout;
	public LinearLayout option3Layout;
	public StatsAdapter statsAdapter;

	public EventAttendeeDao statsRepository=new EventAttendeeDao();
	public Vector<TicketLevelCount> levels=new Vector<TicketLevelCount>();
	/**
	 * Written by exportCsv and read by sendEmailIntent as the attachment; empty until the first
	 * export.
	 */
	public String csvFilePath="";

	/**
	 * Totals for the whole event, loaded once in initializes and reused by the SMS text, the chart
	 * and the CSV totals row.
	 */
	public long registeredCount=0;
	public long checkInCount=0;
	public long checkOutCount=0;
	public long leftCount=0;

	/**
	 * One colon-separated line per ticket level, rebuilt by showSatisticsReport and appended to
	 * the statistics SMS.
	 */
	public String reportText="";
	/**
	 * Stays empty until geocoding or the device coordinates set it, so an early location share
	 * sends an empty link.
	 */
	public String mapUrl="";

	/**
	 * Hold the last geocoded address and coordinates; only GeocodeParseTask.onPostExecute sets
	 * them.
	 */
	public String formattedAddress;
	public double latitude2,longitude2;

	public ImageView pieChartImage;

	/**
	 * Colour resources in the same order as the entries from buildChartEntries: check-ins,
	 * check-outs, left.
	 */
	public int[] levelColors={R.color.checkInColor,R.color.checkOutColor,R.color.leftColor};

	public CPEventAteendeesStatus(){
		// the chart colours are parsed here but not stored
		Color.parseColor("#13C7AF");
		Color.parseColor("#EE6F5F");
		Color.parseColor("#83A94D");
	}

	/**
	 * Hook called by the base activity to set up this screen. Views are looked up before any
	 * listener uses them. The counts are loaded before initCharts, and levels are loaded before
	 * showSatisticsReport and the adapter, because each step reads fields set by the one before.
	 */
	@Override
	public void initializes(){
		slideHolder.setBackgroundResource(R.color.mainbg);

		mainScrollView.setVisibility(View.GONE);
		middleLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		backButton.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.GONE);
		eventNameDateLayout.setVisibility(View.VISIBLE);
		eventNameView.setText(SwiperAppUtils.currentEvent.getEventName());
		eventDateView.setVisibility(View.GONE);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The statistics widgets live in attendeesStatusView and the location widgets in
		// mapViewFooter, both supplied by the base class.
		shareButton=(Button)attendeesStatusView.findViewById(R.id.btnshare);
		smsShareButton=(Button)attendeesStatusView.findViewById(R.id.btnSMSshare);

		shareTitleText=(TextView)attendeesStatusView.findViewById(R.id.tvShareTitle);
		startDateText=(TextView)attendeesStatusView.findViewById(R.id.tvStartDate);
		endDateText=(TextView)attendeesStatusView.findViewById(R.id.tvEndDate);



		smsShareLocationButton=(Button)mapViewFooter.findViewById(R.id.btnSMSshareLocation);
		shareLocationButton=(Button)mapViewFooter.findViewById(R.id.btnshareLocation);
		shareLocationTitleText=(TextView)mapViewFooter.findViewById(R.id.tvShareLocationTitle);

		shareTitleText.setTypeface(SwiperAppUtils.boldFont);
		shareLocationTitleText.setTypeface(SwiperAppUtils.boldFont);
		
		startDateText.setTypeface(SwiperAppUtils.boldFont);
		endDateText.setTypeface(SwiperAppUtils.boldFont);

		startDateText.setText("Start: "+PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));
		endDateText.setText("End: "+PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.EndTime));

		RelativeLayout container=(RelativeLayout)attendeesStatusView.findViewById(R.id.container);
		pieContainer=(LinearLayout)attendeesStatusView.findViewById(R.id.llPieContainer);
		option1Layout=(LinearLayout)attendeesStatusView.findViewById(R.id.llOpt1);
		option2Layout=(LinearLayout)attendeesStatusView.findViewById(R.id.llOpt2);
		option3Layout=(LinearLayout)attendeesStatusView.findViewById(R.id.llOpt3);

		pieChartImage=(ImageView)attendeesStatusView.findViewById(R.id.ivPieCartImg);

		LinearLayout llContainer=(LinearLayout)attendeesStatusView.findViewById(R.id.llContainer);


		// No option has index -1, so every option label starts in the regular font.
		highlightOption(-1);

		shareButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The export runs first so that csvFilePath names a freshly written file when the
				// email intent attaches it; each tap writes a new timestamped file.
				exportCsv();
				String emailSubject="Swiper1 "+SwiperAppUtils.currentEvent.getEventName()+" statistics";
				String emailBody="Please see the attached statistics for "+SwiperAppUtils.currentEvent.getEventName()+" \n"
						+ "\n Regards,\n Harbor Giving";
				sendEmailIntent(emailSubject, emailBody,true);
			}
		});

		smsShareButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {

				// Produces a header line, then "name:total:in:out:left", for example
				// "Gala:50:20:5:25", then one line per level from reportText, using the counts
				// loaded in initializes.
				String smsBody="[Total]:[In]:[Out]:[Left]"+"\n"+SwiperAppUtils.currentEvent.getEventName()+":"+registeredCount+":"+checkInCount+":"+checkOutCount+":"+leftCount+"\n"+reportText+"Swiper1 report by:  "+SwiperAppUtils.userAccount.userId;
				showSmsDialog(smsBody);
			}
		});

		shareLocationButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String emailSubject="Share location from "+SwiperAppUtils.currentEvent.getEventName();
				String emailBody="Hi;\n"+"I am sharing my location with you through the Google Map.\n"+"Please click here to get the driving direction:  "+mapUrl+"\n"+"Thank you.\n\n"+"Swiper1 report by:  "+SwiperAppUtils.userAccount.userId
						+ " \n\n Regards,"+"\n Harbor Giving";
				
				// false means no CSV is attached, only subject and text.
				sendEmailIntent(emailSubject, emailBody,false);
			}

		});

		smsShareLocationButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String smsBody="Hi;\n"+"I am sharing my location with you through the Google Map.\n"+"Please click here to get the driving direction:  "+mapUrl+"\n"+"Thank you.\n"+"Swiper1 report by:  "+SwiperAppUtils.userAccount.userId;
				showSmsDialog(smsBody);
			}
		});

		// All three counts are queried for the current event id with the same extra arguments, 0
		// and "".
		registeredCount=statsRepository.getcountforregisteredattendees(SwiperAppUtils.currentEvent.eid,0,"");
		checkInCount=statsRepository.getcountforcheckins(SwiperAppUtils.currentEvent.eid,0,"");
		checkOutCount=statsRepository.getcountforcheckouts(SwiperAppUtils.currentEvent.eid,0,"");
		// Whatever is neither checked in nor checked out counts as left; for example 50
		// registered, 20 in and 5 out gives 25 left.
		leftCount=registeredCount-(checkInCount+checkOutCount);


		String address="";
		// A non-empty event address is geocoded asynchronously. Otherwise a non-zero device
		// latitude is reverse geocoded on this thread. With neither, the map footer is hidden, so
		// a latitude of exactly 0 is treated as no location.
		if(SwiperAppUtils.currentEvent.EventAddress!=null&&!SwiperAppUtils.currentEvent.EventAddress.equalsIgnoreCase("")){
			String location=SwiperAppUtils.currentEvent.EventAddress;
			try {
				// Encoding keeps spaces and commas of the address intact inside the query string;
				// if it throws, the raw address is used.
				location = URLEncoder.encode(location, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String addressString="address="+location;
			String sensor="sensor=false";
			String url="https://maps.googleapis.com/maps/api/geocode/json?"+addressString+"&"+sensor;
			// The result arrives later through GeocodeParseTask, which fills the map footer and
			// mapUrl on the UI thread.
			new GeocodeFetchTask().execute(url);
		}

		else if(SwiperAppUtils.latitude!=0){
			address = "";
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

			try {
				// Up to five candidates are requested, but only the first is used below.
				List<Address> addresses = geocoder.getFromLocation(SwiperAppUtils.latitude,SwiperAppUtils.longitude,5);

				if(addresses!=null&&addresses.size()>0){
					int maxAdd = addresses.get(0).getMaxAddressLineIndex();

					if(maxAdd > 1)
						address =  addresses.get(0).getAddressLine(maxAdd - 1) + "\n" + addresses.get(0).getAddressLine(maxAdd);
					else
						address =  addresses.get(0).getAddressLine(maxAdd);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			// The link uses the raw device coordinates, not the looked-up address.
			mapUrl=("http://www.google.com/maps?q="+SwiperAppUtils.latitude+","+SwiperAppUtils.longitude);

			getMapView(SwiperAppUtils.latitude,SwiperAppUtils.longitude,address);
			double latitude=SwiperAppUtils.latitude;
			double longitude=SwiperAppUtils.longitude;
		}
		else{
			mapViewFooter.setVisibility(View.GONE);
		}

		// The long counts are narrowed to int for the chart classes.
		initCharts((int)checkInCount, (int)checkOutCount, (int)leftCount);

		// levels must be loaded here because showSatisticsReport and the adapter both read it.
		levels=statsRepository.getlevelsofevent(SwiperAppUtils.currentEvent.eid);
		showSatisticsReport();
		statsAdapter=new StatsAdapter(levels);
		listView.setAdapter(statsAdapter);


	}



	/**
	 * The entry order is fixed at check-ins, check-outs, left; indexes 0 to 2 match option1Layout
	 * to option3Layout and the indexes highlightOption takes.
	 */
	public final Vector<LabeledAmount> buildChartEntries(int checkIns, int checkOuts, int left ){
		Vector<LabeledAmount> entries=new Vector<LabeledAmount>();
		entries.add(new LabeledAmount("Check-Ins", checkIns));
		entries.add(new LabeledAmount("Check-Outs", checkOuts));
		entries.add(new LabeledAmount("Left", left));

		return entries;

	}

	/**
	 * On API 10 and below, a static PieChartDrawable is shown in the image view and the chart
	 * container is hidden. Newer versions build an animated PieChart view inside pieContainer
	 * instead.
	 */
	@SuppressLint("NewApi")
	public void initCharts(int checkIns,int checkOuts,int left){
		chartEntries=buildChartEntries(checkIns, checkOuts,left);

		if(android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			PieChartDrawable pieDrawable=new PieChartDrawable(this, new int[]{checkIns, checkOuts, left});
			pieChartImage.setImageDrawable(pieDrawable);
			pieChartImage.setVisibility(View.VISIBLE);
			pieContainer.removeAllViews();
			pieContainer.setVisibility(View.GONE);
			showChartOptions("");

		}
		else{
			pieContainer.removeAllViews();
			Display display = getWindowManager().getDefaultDisplay();

			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;

			PercentageBreakdown breakdown1=new PercentageBreakdown(chartEntries);

			// The shorter side is taken in portrait and the longer side in landscape, so
			// screenSize tracks the current screen width.
			int screenSize=Math.min(width, height);
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				screenSize=Math.max(width, height);
			}

			int pieSize=convertToPx(this,220);

			// Centres the chart horizontally: with a 1080 px screen and density 3, pieSize is 660
			// and marginLeft is (1080-660)/2 = 210.
			int marginLeft=(screenSize-pieSize)/2;

			pieChart=new PieChart(this, marginLeft,convertToPx(this, 20),pieSize,pieSize,breakdown1);

			showChartView();
		}

	}

	public int convertToPx(Context context,int dp)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel: 220 dp at density 1.33 gives
		// 292.6 + 0.5 = 293.1, so 293 px.
		int px = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
		return px;
	}

	/**
	 * Needs pieChart built by initCharts. Option labels are filled, for example "Check-Ins(20)",
	 * only when there are at least three entries.
	 */
	public final void showChartView(){

		pieContainer.addView(pieChart);
		pieChart.replayAnimation();
		if(chartEntries!=null&&chartEntries.size()>2){
			((TextView)option1Layout.getChildAt(1)).setText(chartEntries.get(0).label+"("+chartEntries.get(0).amount+")");
			((TextView)option2Layout.getChildAt(1)).setText(chartEntries.get(1).label+"("+chartEntries.get(1).amount+")");
			((TextView)option3Layout.getChildAt(1)).setText(chartEntries.get(2).label+"("+chartEntries.get(2).amount+")");
		}	
		// No entry label is empty, so passing "" leaves the current highlight as it is.
		showChartOptions("");
	}

	/**
	 * Index 0 to 2 makes that option bold and the others regular; any other value, such as -1,
	 * makes all three regular. Each option layout's second child must be a TextView.
	 */
	public final void highlightOption(int index){


		((TextView)option1Layout.getChildAt(1)).setTypeface(index==0?SwiperAppUtils.boldFont:SwiperAppUtils.regularFont);
		((TextView)option2Layout.getChildAt(1)).setTypeface(index==1?SwiperAppUtils.boldFont:SwiperAppUtils.regularFont);
		((TextView)option3Layout.getChildAt(1)).setTypeface(index==2?SwiperAppUtils.boldFont:SwiperAppUtils.regularFont);
	}


	public void sendSMS(String number,String text){
		sendSMSIntent(number, text);
	}

	/**
	 * A generic ACTION_SEND with text/plain, so any text-sharing app can take it. The body goes in
	 * both "sms_body" and EXTRA_TEXT, and the number in "address", so messaging apps can prefill
	 * both.
	 */
	public void sendSMSIntent(String mobileNumber,String body){
		Intent intent=new Intent(Intent.ACTION_SEND);		
		intent.putExtra("sms_body",body); 
		intent.putExtra(Intent.EXTRA_TEXT,body);
		intent.putExtra("address",mobileNumber);
		intent.setType("text/plain");
		startActivityForResult(intent,1000);
	}

	/**
	 * Toggles a highlight by label, ignoring case. Passing the label already selected clears it.
	 * Passing another entry's label highlights its index, for example "check-ins" makes option 0
	 * bold.
	 */
	public void showChartOptions(String value){

		if(!selectedOption.equalsIgnoreCase("")&&value.equalsIgnoreCase(selectedOption)){
			selectedOption="";
			highlightOption(-1);
		}
		else{

			for(int i=0;i<chartEntries.size();i++){
				LabeledAmount amount=chartEntries.get(i);
				if(value.equalsIgnoreCase(amount.label)){
					highlightOption(i);
					selectedOption=value;
				}
			}
		}
	}

	/**
	 * Each line reads name:capacity:used:reserved:left, for example "VIP:100:40:10:50"; a null or
	 * empty levels list gives an empty report.
	 */
	public void showSatisticsReport(){
		reportText="";

		for(int i=0;levels!=null&&i<levels.size();i++){
			TicketLevelCount level=levels.get(i);
			reportText+=(level.getLevelName()+":"+level.capacity+":"+level.usedCount+":"+level.reservedCount+":"+level.getLeftCount()+"\n");
		}
	}

	/**
	 * Asks for a mobile number in a dialog without a title, then passes the number and smsBody to
	 * sendSMS once it validates.
	 */
	public final void showSmsDialog(final String smsBody){
		final Dialog mobileInputDialog = new Dialog(this);
		LinearLayout smsDialogLayout = (LinearLayout)inflater.inflate(R.layout.sms_sender_mobileno, null);
		smsDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		mobileInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mobileInputDialog.setContentView(smsDialogLayout	, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mobileInputDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		mobileNumberField=(EditText)smsDialogLayout.findViewById(R.id.etMobileNumber);

		final Button sendButton=(Button)smsDialogLayout.findViewById(R.id.btnSend);
		Button cancelButton=(Button)smsDialogLayout.findViewById(R.id.btncancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobileInputDialog.dismiss();
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The button stays disabled while input is checked; each rejection enables it
				// again and a successful send closes the dialog.
				sendButton.setEnabled(false);

				String mobilenumber="";
				if(mobileNumberField.getText()!=null){
					mobilenumber=mobileNumberField.getText().toString().trim();
				}

				if(mobilenumber == null || (mobilenumber!=null&&mobilenumber.equalsIgnoreCase("")))
				{
					showDialogMessageOK(null,getResources().getString(R.string.error_PleaseenteryourMobileNumber));
					sendButton.setEnabled(true);
					return;
				}
				else if(mobilenumber==null||(mobilenumber.startsWith("0")&&mobilenumber.length()==10)||mobilenumber.length()<10)
				{
					showDialogMessageOK(null,getResources().getString(R.string.error_PleaseentervalidMobileNumber));

					sendButton.setEnabled(true);
					return;
				}
				else
				{

					// Any exception from starting the share intent is dropped and the dialog still
					// closes.
					try{
						sendSMS(mobilenumber,smsBody);
					}catch(Exception e){

					}
					mobileInputDialog.dismiss();
				}

			}
		});

		mobileInputDialog.show();
	}

	/**
	 * One list row per ticket level. getItem and getItemId return null and 0 for every position,
	 * so row data must be read from levels by position.
	 */
	public class StatsAdapter extends BaseAdapter{

		public Vector<TicketLevelCount> levels;

		public StatsAdapter(Vector<TicketLevelCount> levels){
			this.levels=levels;
		}

		@Override
		public int getCount() {
			// The list given to the constructor must not be null.
			return levels.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View cellLayout=null;


			// A recycled row is reused instead of inflating a new one; its background, values and
			// separator are then set again below.
			if (convertView == null) {

				cellLayout = (LinearLayout) inflater.inflate(R.layout.attendeestatsnew_cell, null);

			} 

			else {

				cellLayout = convertView;
			}

			// rounded background depends on the cell's position in the list
			if(levels.size()==1)
				cellLayout.setBackgroundResource(R.drawable.rounded_bg_black);
			else if(position==0)
				cellLayout.setBackgroundResource(R.drawable.rounded_bg_black_top);
			else if(position==levels.size()-1)
				cellLayout.setBackgroundResource(R.drawable.rounded_bg_black_bottom);
			else
				cellLayout.setBackgroundResource(R.drawable.rounded_bg_black_normal);


			TableRow trstats=(TableRow)cellLayout.findViewById(R.id.trstatscell);

			TextView levelName=(TextView)cellLayout.findViewById(R.id.tvlevelname);
			TextView totalReg=(TextView)cellLayout.findViewById(R.id.tvtotalregnum);
			TextView totalCheckIn=(TextView)cellLayout.findViewById(R.id.tvtotalcheckinnum);
			TextView totalCheckOut=(TextView)cellLayout.findViewById(R.id.tvtotalcheckoutnum);
			TextView totalLeft=(TextView)cellLayout.findViewById(R.id.tvtotalleftnum);

			TextView totalRegTitle=(TextView)cellLayout.findViewById(R.id.tvtotalregnumTitle);
			TextView totalCheckInTitle=(TextView)cellLayout.findViewById(R.id.tvtotalcheckinnumTitle);
			TextView totalCheckOutTitle=(TextView)cellLayout.findViewById(R.id.tvtotalcheckoutnumTitle);
			TextView totalLeftTitle=(TextView)cellLayout.findViewById(R.id.tvtotalleftnumTitle);

			ImageView levelPieChart=(ImageView)cellLayout.findViewById(R.id.ivpiegraph);
			TicketLevelCount level=levels.get(position);
			// Donut segments are in the order used, reserved, left, narrowed from long to int.
			int[] breakDown=new int[]{(int)level.usedCount,(int)level.reservedCount,(int)level.getLeftCount()};

			Drawable pieDrawable=new DonutChartDrawable(CPEventAteendeesStatus.this, breakDown,true);
			levelPieChart.setImageDrawable(pieDrawable);
			levelPieChart.setVisibility(View.VISIBLE);

			levelName.setText(level.getLevelName());
			totalReg.setText(level.capacity+"");
			totalCheckIn.setText(level.usedCount+"");
			totalCheckOut.setText(level.reservedCount+"");
			totalLeft.setText(level.getLeftCount()+"");	


			levelName.setTypeface(SwiperAppUtils.boldFont);
			totalReg.setTypeface(SwiperAppUtils.boldFont);
			totalCheckIn.setTypeface(SwiperAppUtils.boldFont);
			totalCheckOut.setTypeface(SwiperAppUtils.boldFont);
			totalLeft.setTypeface(SwiperAppUtils.boldFont);

			totalRegTitle.setTypeface(SwiperAppUtils.regularFont);
			totalCheckInTitle.setTypeface(SwiperAppUtils.regularFont);
			totalCheckOutTitle.setTypeface(SwiperAppUtils.regularFont);
			totalLeftTitle.setTypeface(SwiperAppUtils.regularFont);

			// The last row hides its separator view.
			if((levels.size()-1)==position){

				cellLayout.findViewById(R.id.cellsp).setVisibility(View.GONE);
			}

			// The row's position is stored as its tag.
			cellLayout.setTag(position);
			return cellLayout;
		}


	}

	/**
	 * Picks the app's external files path when storage is mounted, or rootDir otherwise. It
	 * empties the Eventstats folder there so only the newest export remains, then writes
	 * eventName_timestamp.csv and records that path in csvFilePath.
	 */
	public final void exportCsv(){

		String extStorageDirectory;

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			extStorageDirectory=SwiperAppUtils.getExternalFilePath(this, 3).getAbsolutePath();
		}
		else{
			extStorageDirectory=SwiperAppUtils.rootDir;
		}


		String exportDir=extStorageDirectory+"/Eventstats";

		File file = new File(exportDir);

		// clear out old exports, then make sure the directory exists

		if (file.isDirectory()) { 
			String[] children = file.list();
			// Only entries directly inside the folder are deleted.
			for (int i = 0; i < children.length; i++) {
				new File(file, children[i]).delete(); 
			} 

		} 

		if (!file.exists()) {
			file.mkdirs();
		}

		String timeStamp=SwiperAppUtils.getCurrentTimeStamp();
		// Dashes and colons are removed and spaces become underscores, so the timestamp can sit in
		// a file name.
		timeStamp=timeStamp.replace("-","");
		timeStamp=timeStamp.replace(" ","_");
		timeStamp=timeStamp.replace(":","");

		// Spaces in the event name become underscores for the same reason.
		String eventName=SwiperAppUtils.currentEvent.getEventName().replace(" ", "_");

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			extStorageDirectory=SwiperAppUtils.getExternalFilePath(this, 3).getAbsolutePath();
		}
		else{
			extStorageDirectory=SwiperAppUtils.rootDir;
		}

		csvFilePath=extStorageDirectory+"/Eventstats"+"/"+eventName+"_"+timeStamp+".csv";


		writeCsv(csvFilePath);

	}

	/**
	 * Writes four name/value header rows, a blank line, a column header and one row per level. It
	 * ends with the event totals row, which has no trailing newline. An IOException is only
	 * printed, so the file may be missing or partly written.
	 */
	public final void writeCsv(String csvFilePath) {

		try{

			FileWriter fileWriter=new FileWriter(csvFilePath);
			fileWriter.append("Event name");
			fileWriter.append(",");
			fileWriter.append(SwiperAppUtils.currentEvent.getEventName());
			fileWriter.append("\n");
			fileWriter.append("Event Date");
			fileWriter.append(",");
			// The formatted dates are wrapped in quotes so a comma inside them does not split the
			// CSV cell.
			fileWriter.append("\""+PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime)+"\"");
			fileWriter.append("\n");
			fileWriter.append("Sent by");
			fileWriter.append(",");
			fileWriter.append(SwiperAppUtils.userAccount.userId);
			fileWriter.append("\n");
			fileWriter.append("Sent Date");
			fileWriter.append(",");
			fileWriter.append("\""+PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.getCurrentTimeStamp())+"\"");
			fileWriter.append("\n");
			fileWriter.append("\n");

			fileWriter.append("Levels");
			fileWriter.append(",");
			fileWriter.append("Total");
			fileWriter.append(",");
			fileWriter.append("Checked-In");
			fileWriter.append(",");
			fileWriter.append("Checked-Out");
			fileWriter.append(",");
			fileWriter.append("Left");
			fileWriter.append("\n");

			for(int i=0;i<levels.size();i++){

				TicketLevelCount level=levels.get(i);
				// The row uses fallbackName in quotes, whereas the list and SMS use getLevelName.
				fileWriter.append("\""+level.fallbackName+"\"");
				fileWriter.append(",");
				fileWriter.append(""+level.capacity);
				fileWriter.append(",");
				fileWriter.append(""+level.usedCount);
				fileWriter.append(",");
				fileWriter.append(""+level.reservedCount);
				fileWriter.append(",");
				// Left is computed here as capacity minus used and reserved, for example
				// 100-(40+10) = 50.
				fileWriter.append(""+(level.capacity-(level.usedCount+level.reservedCount)));
				fileWriter.append("\n");

			}

			// Totals go in the same five columns as the level rows.
			fileWriter.append("Event Stats");
			fileWriter.append(",");
			fileWriter.append(""+registeredCount);
			fileWriter.append(",");
			fileWriter.append(""+checkInCount);
			fileWriter.append(",");
			fileWriter.append(""+checkOutCount);
			fileWriter.append(",");
			fileWriter.append(""+leftCount);


			fileWriter.flush();
			fileWriter.close();


		}catch(IOException e){
			e.printStackTrace();
		}

	}


	/**
	 * Downloads the geocode response off the UI thread. onPostExecute, on the UI thread, always
	 * starts the parse task, even when the download failed.
	 */
	public class GeocodeFetchTask extends AsyncTask<String, Integer, String> {

		public String response=null;

		@Override
		public String doInBackground(String... params) {

			try{
				// readUrl returns "" on most failures, so a failed request still reaches the
				// parser as an empty string.
				response=readUrl(params[0]);
			}catch(Exception e){
				Log.d("Background Task",e.toString());
			}

			return response;
		}

		@Override
		public void onPostExecute(String result) {


			new GeocodeParseTask().execute(result);
		}      

	}

	/**
	 * Turns the response text into a list of result maps in the background, then applies the first
	 * result to the map footer on the UI thread.
	 */
	public class GeocodeParseTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{

		public JSONObject json;
		@Override
		public List<HashMap<String, String>> doInBackground(String... params) {

			GeocodeParser geocodeParser=new GeocodeParser();
			List<HashMap<String, String>> geocodeList=null;


			try{
				// An empty or non-JSON response throws here; it is logged and null is returned,
				// which hides the footer below.
				json=new JSONObject(params[0]);

				geocodeList=geocodeParser.parse(json);

			}catch(Exception e){
				Log.d("Exception",e.toString());
			}

			return geocodeList;

		}

		@Override
		public void onPostExecute(List<HashMap<String,String>> geocodeInfo){

			if(geocodeInfo!=null&&geocodeInfo.size()>0){
				double latitude;
				double longitude;
				String address;
				// Only the first result is used; its "lat", "lng" and "formatted_address" entries
				// supply the coordinates and address.
				HashMap<String,String>latLonMap=geocodeInfo.get(0);


				latitude=Double.parseDouble(latLonMap.get("lat"));
				longitude=Double.parseDouble(latLonMap.get("lng"));
				address=latLonMap.get("formatted_address");

				// mapUrl is replaced with the geocoded point, so location shares sent after this
				// point link there.
				mapUrl="http://www.google.com/maps?q="+latitude+","+longitude;

				getMapView(latitude,longitude,address);
				formattedAddress=address;
				latitude2=latitude;
				longitude2=longitude;

			}

			else{// no geocode result: hide the map footer
				mapViewFooter.setVisibility(View.GONE);
			}
		}
	}

	// reads the whole response body of the given URL
	public final String readUrl(String url) throws IOException {

		// Returns the body lines joined without line breaks, or "" when connecting or reading
		// fails. Only an error while closing in the finally block escapes as IOException.
		String reponedData = "";
		InputStream ist = null;
		HttpURLConnection httpConn=null;

		try {

			URL url1 = new URL(url);
			httpConn=(HttpURLConnection)url1.openConnection();
			httpConn.connect();

			ist=httpConn.getInputStream();
			BufferedReader bReader= new BufferedReader(new InputStreamReader(ist));
			StringBuffer bufft= new StringBuffer();
			String linet="";
			// readLine drops line endings; for JSON this is harmless because newlines there are
			// only whitespace.
			while( (linet=bReader.readLine())!=null){
				bufft.append(linet);
			}

			reponedData=bufft.toString();

			bReader.close();

		} catch (Exception e) {

			// a failed request leaves the response empty

		}
		finally{

			if(ist!=null){
				ist.close();
			}
			if(httpConn!=null){
				httpConn.disconnect();
			}
		}

		return reponedData;
	}

	public final void sendEmailIntent(String subject,String body,boolean isAttachment){
		Intent intent=null;	 
		File fileIn = new File(csvFilePath);
		intent = new Intent(android.content.Intent.ACTION_SEND);

		if(isAttachment){
			intent.setType("text/csv");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT,body);

			intent.putExtra(Intent.EXTRA_STREAM,PaymentUtils.hasAbovMarshmallowe()?
					FileProvider.getUriForFile(CPEventAteendeesStatus.this, getString(R.string.file_provider_authority), fileIn):
						Uri.parse("file://"+fileIn.getAbsolutePath()));
		}
		else{

			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT,body);

		}

        intent.setType("message/rfc822");

			try{
				CPEventAteendeesStatus.this.startActivity(Intent.createChooser(intent,"Send mail..."));
			}
			catch(ActivityNotFoundException ex){
				// With no app able to take the intent, the error is shown in a short toast.
				Toast.makeText(getApplicationContext(), "Email client : " + ex.toString(), Toast.LENGTH_SHORT).show();
			}
		
	}

	/**
	 * Empty override of the base hook; this screen loads its data in initializes.
	 */
	@Override
	public void loadData() {
		 
		
	}




}

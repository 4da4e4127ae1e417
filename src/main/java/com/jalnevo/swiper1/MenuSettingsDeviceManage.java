/*
 * Lets the user choose which card reader is active: one of three non-Bluetooth readers or a
 * Bluetooth reader. For Bluetooth it also finds, lists, connects to and forgets a device. The
 * chosen type lives in the static SwiperAppUtils.readerType and is written to SettingsDao. The
 * paired device's address and name are kept in preferences under keys suffixed with the user
 * account. Devices found by the static BTReceiver arrive through onFindReader, gather in
 * bluetoothDevices and are drawn by renderDeviceList. Confirmation dialogs come back through
 * onButtonYesClick, which starts the connect or disconnect work on worker threads that post UI
 * changes through runOnUiThread.
 */
package com.jalnevo.swiper1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevan.Settings;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.spp.BTReceiver;
import com.symevan.spp.SppHandler;
import com.symevan.spp.SppListener;

import java.util.Vector;

import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.SettingsDao;

public class MenuSettingsDeviceManage extends BaseMenuActivity implements SppListener {
	
	public int selectionIndex;	
	
	public LinearLayout deviceManageView;
	public LinearLayout swiper1Layout,swiperIC1Layout,swiperIC2Layout;
	public ImageView swiper1Icon,swiperIC1Icon,swiperIC2Icon;
	public TextView swiper1Label,swiperIC1Label,swiperIC2Label,bluetoothLabel;
	public LinearLayout bluetoothLayout,bluetoothDevicesLayout,selectedDeviceLayout;
	public LinearLayout availableDevicesLayout;
	public ImageView bluetoothIcon;
	
	public LinearLayout clearBluetoothLayout;
	public Settings settings;
	/**
	 * True while a connect or disconnect is under way; the reader row taps, connectSelectedDevice,
	 * disconnectDevice and onFindReader check it so that no second one starts.
	 */
	public boolean connecting;
	/**
	 * Set after a connection is confirmed, and cleared by disconnectDevice and
	 * updateBluetoothState.
	 */
	public boolean connectRequested;
	/**
	 * Set by disconnectDevice and reset after a successful connectToDevice.
	 */
	public boolean clearing;
	/**
	 * Resource string of the reader type ticked on screen. It starts null, so updateBluetoothState
	 * needs initializes or saveAudioJackSelectedOption to set it first.
	 */
	public String selectedDeviceType = null;
	public SettingsDao settingsUpdater;
	/**
	 * Static, so one receiver and its listener list are shared across instances of this screen.
	 */
	public static BTReceiver btReceiver;
    /**
     * Readers found in discovery. Worker threads clear it and add to it, and the UI thread reads
     * it.
     */
    public Vector<BluetoothDevice> bluetoothDevices = new Vector<BluetoothDevice>();	
    public int selectedDeviceIndex = 0;
    /**
     * An empty string means no saved device. Discovered addresses are compared against it ignoring
     * case.
     */
    public String deviceAddress = "";
    public String deviceName = "";
    /**
     * The last list cell tapped. connectSelectedDevice reads its tag and child views once the
     * dialog is confirmed.
     */
    public View selectedView ;    
	public boolean initializing = false;
	
	/**
	 * Sets up the shared SppHandler and BTReceiver before super.onCreate runs. The handler is
	 * created only if none exists, in Bluetooth mode with APDU display and debug turned off.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SppHandler sppHandler = BaseMenuCardSipeICActivity.sppHandler;
		if(!initializing){
			initializing = true;
			if(sppHandler == null){
				initializing = true;
				BaseMenuCardSipeICActivity.sppHandler = new SppHandler(MyApplication.getInstance());
				BaseMenuCardSipeICActivity.sppHandler.addSppListener(this);
				BaseMenuCardSipeICActivity.sppHandler.setShowAPDU(false);
				BaseMenuCardSipeICActivity.sppHandler.setBlueTooth(true);
				BaseMenuCardSipeICActivity.sppHandler.setDebug(false);
			}
			// Wraps whichever handler is current, including one created just above.
			settings = new Settings(BaseMenuCardSipeICActivity.sppHandler);
			new Handler(Looper.myLooper());
			// The listener is removed before it is added so a recreated screen is not registered
			// twice on the static receiver.
			if(btReceiver != null){
				btReceiver.removeSppListener(this);
			}
			btReceiver.addSppListener(this);
			btReceiver.registerReceiver();
			btReceiver.start();
			initializing = false;
		}
		   super.onCreate(savedInstanceState);
		    
		    // Preferences are read only when no address is held yet. A missing address gives an
		    // empty string and a missing name gives the default label.
		    if(deviceAddress.equalsIgnoreCase("")){
		    deviceAddress = preferences.getStringFromPreference(PreferenceStore.bluetoothSwiperKey+SwiperAppUtils.userAccount.getUserIDandAcc(), "");
		    deviceName = preferences.getStringFromPreference(PreferenceStore.bluetoothSwiperNameKey+SwiperAppUtils.userAccount.getUserIDandAcc(), "Swiper1-Bluetooth");
		    }
	}
		
	@Override
	public void initializes() {		
		settingsUpdater = new SettingsDao();
		
		// If no reader type has been stored yet, Bluetooth becomes the default and is saved to the
		// database at once.
		if(SwiperAppUtils.readerType == null || SwiperAppUtils.readerType.equalsIgnoreCase("")){
			this.selectedDeviceType = getResources().getString(R.string.swiperBlueTooth);
			SwiperAppUtils.readerType =selectedDeviceType;
			//set swiper selected in db.
			settingsUpdater.UpdateSettings("deviceName", SwiperAppUtils.readerType);
		}
		
		reloadOnResume = false;	
		preferences = new PreferenceStore(getApplicationContext());
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		
		subTitleView.setText(getResources().getString(R.string.menu_settings_AdditionalOptions_Device));
	
		super.saveChangesLayout.setVisibility(View.GONE);
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		
		deviceManageView = (LinearLayout)layoutInflater.inflate(R.layout.activity_menu_settings_devicemanage, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(deviceManageView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		swiper1Layout = (LinearLayout) deviceManageView.findViewById(R.id.llSwiper1);
		swiperIC1Layout = (LinearLayout) deviceManageView.findViewById(R.id.llSwiper1IC);
		swiperIC2Layout = (LinearLayout) deviceManageView.findViewById(R.id.llSwiper1IC2);
		swiper1Icon = (ImageView) deviceManageView.findViewById(R.id.btnSwiper1);
		swiperIC1Icon = (ImageView) deviceManageView.findViewById(R.id.btnswiper1IC);
		swiperIC2Icon = (ImageView) deviceManageView.findViewById(R.id.btnSwiper1IC2);
		swiper1Label = (TextView) deviceManageView.findViewById(R.id.tvswiper1);
		swiperIC1Label = (TextView) deviceManageView.findViewById(R.id.tvswiperIC1);
		swiperIC2Label = (TextView) deviceManageView.findViewById(R.id.tvSwiper1IC2);
		
		bluetoothLayout = (LinearLayout) deviceManageView.findViewById(R.id.llSwiper1BlueTooth);
		bluetoothDevicesLayout = (LinearLayout) deviceManageView.findViewById(R.id.llBluetoothDevicesList);
		selectedDeviceLayout = (LinearLayout) deviceManageView.findViewById(R.id.llSelectedBluetoothDevice);
		bluetoothIcon = (ImageView) deviceManageView.findViewById(R.id.btnswiper1BlueTooth);
		bluetoothLabel = (TextView) deviceManageView.findViewById(R.id.tvswiperBlueTooth);
		clearBluetoothLayout =(LinearLayout) deviceManageView.findViewById(R.id.llClearBlueToothDevice);
		availableDevicesLayout= (LinearLayout) deviceManageView.findViewById(R.id.llAvailableBTList);
		// Each of the three reader rows opens a confirmation dialog only when no connection is
		// running and the row is not already the active type. The dialog tags AJ1, AJ2 and AJ3
		// lead to saveAudioJackSelectedOption with 1, 2 and 3.
		swiper1Layout.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {		
				if(!connecting && !SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiper1))){
				showCustomDialog(MenuSettingsDeviceManage.this,"",getResources().getString(R.string.selectAJmsg)+" "+getResources().getString(R.string.swiper1),getResources().getString(R.string.confirmTxt),getResources().getString(R.string.cancel),"AJ1",true);
				}
				}
		
		
	});
	swiperIC1Layout.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View view) {			
			if(!connecting && !SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiperIC1))){
			showCustomDialog(MenuSettingsDeviceManage.this,"",getResources().getString(R.string.selectAJmsg)+" "+getResources().getString(R.string.swiperIC1),getResources().getString(R.string.confirmTxt),getResources().getString(R.string.cancel),"AJ2",true);
			}
			}		
});
	
	
	swiperIC2Layout.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View view) {			
			if(!connecting && !SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiperIC2))){
			showCustomDialog(MenuSettingsDeviceManage.this,"",getResources().getString(R.string.selectAJmsg)+" "+getResources().getString(R.string.swiperIC2),getResources().getString(R.string.confirmTxt),getResources().getString(R.string.cancel),"AJ3",true);
			}
			}		
});
	
	// The Bluetooth row needs no dialog. It saves the type, ticks only the Bluetooth checkbox and
	// lets updateBluetoothState show either the saved device or a fresh scan.
	bluetoothLayout.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View view) {	
			selectionIndex = 1;
			selectedDeviceType = getResources().getString(R.string.swiperBlueTooth);
			SwiperAppUtils.readerType = selectedDeviceType;
			//set swiper selected in db.
			settingsUpdater.UpdateSettings("deviceName", SwiperAppUtils.readerType);

			swiperIC2Icon.setBackgroundResource(R.drawable.checkbox_off);
			swiperIC1Icon.setBackgroundResource(R.drawable.checkbox_off);
			swiper1Icon.setBackgroundResource(R.drawable.checkbox_off);
			bluetoothIcon.setBackgroundResource(R.drawable.checkbox_on);
			updateBluetoothState();	
			
		}		
});		

	selectedDeviceLayout.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View view) {			
			showDisconnectDialog(view);
		}		
});		

	
	// Ticks the checkbox that matches the current readerType. Bluetooth goes through performClick
	// so it takes the same path as a tap. Any value that matches none of the strings falls to
	// option 2.
	if(SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiper1))){
		saveAudioJackSelectedOption(1);
	}	else if(SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiperIC2))){
		saveAudioJackSelectedOption(3);
	}	else if(SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiperBlueTooth))){	
		bluetoothLayout.performClick();
	}	else{
		saveAudioJackSelectedOption(2);
	}
	
	
	swiper1Label.setTypeface(SwiperAppUtils.regularFont);
	swiperIC1Label.setTypeface(SwiperAppUtils.regularFont);
	swiperIC2Label.setTypeface(SwiperAppUtils.regularFont);
	bluetoothLabel.setTypeface(SwiperAppUtils.regularFont);
	
	((TextView)	((LinearLayout)clearBluetoothLayout.getChildAt(0)).getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
	((TextView)((LinearLayout)((LinearLayout)clearBluetoothLayout.getChildAt(2)).getChildAt(0)).getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);

	((Button)	((LinearLayout)clearBluetoothLayout.getChildAt(0)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
		
		// The refresh button empties the list, restarts discovery and redraws the list, so it
		// stays empty until onFindReader adds new results.
		@Override
		public void onClick(View view) {			
			bluetoothDevices.clear();
		    btReceiver.stop();
			btReceiver.registerReceiver();
	        btReceiver.start();		
	        renderDeviceList();
		}
	});
	    // For Bluetooth this runs a second time after performClick. For the other types it hides
	    // the Bluetooth panel.
	    updateBluetoothState();			
		
	}	
	/**
	 * Rebuilds the list cells from bluetoothDevices and also resets connecting. Each cell's tag
	 * holds its index as a string. The cell whose address matches deviceAddress is never added,
	 * because saveDevice shows that device in the separate selected panel. Example: with devices
	 * [A, B, C] and the saved address equal to B's, the list shows A with tag "0" and C with tag
	 * "2", and tapping C parses 2.
	 */
	public final void renderDeviceList() {	
		
		connecting = false;
				//clear list
				bluetoothDevicesLayout.removeAllViews();
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 3);
				for (int i = 0; i < bluetoothDevices.size(); i++) {					
					LinearLayout deviceCell = (LinearLayout) layoutInflater.inflate(R.layout.bluetooth_device_cell, null);
	    		    TextView cellTextView = (TextView) deviceCell.findViewById(R.id.tvItemName);
	    		    TextView connectedTextView = (TextView) deviceCell.findViewById(R.id.tvConnectedState);
	    		    TextView connectingStateLabel = (TextView)deviceCell.findViewById(R.id.tvConnecting);
	    		    cellTextView.setTypeface(SwiperAppUtils.regularFont);
	    		    connectedTextView.setTypeface(SwiperAppUtils.regularFont);
	    		    connectingStateLabel.setTypeface(SwiperAppUtils.regularFont);
	    		    
	    		    cellTextView.setText(bluetoothDevices.get(i).getName());	    		    
	    		    deviceCell.setTag(""+i);
	    		    deviceCell.setOnClickListener(new View.OnClickListener() {						
	    				@Override
	    				public void onClick(final View v) {							
	    					selectedView = v;
	    					selectedDeviceIndex = Integer.parseInt(v.getTag().toString());
	    																		
		    				
		    				// The list may have been cleared by refresh, disconnect or a connect
		    				// since these cells were drawn, so an index that is out of range
		    				// returns without a dialog.
		    				if(!(bluetoothDevices != null && bluetoothDevices.size() > selectedDeviceIndex)){
		    					return;
		    				}
		    				
		    				showCustomDialog(MenuSettingsDeviceManage.this,"",getResources().getString(R.string.connectmsg)+" "+bluetoothDevices.get(selectedDeviceIndex).getName(),getResources().getString(R.string.confirmTxt),getResources().getString(R.string.cancel),"DeviceManagerConnect",true);
		    				
		    		}
	    			
	    		});	    		    
	    		    
	    		    if(deviceAddress.equalsIgnoreCase(bluetoothDevices.get(i).getAddress())){	
	    		    	connectedTextView.setVisibility(View.VISIBLE);	    
	    		    	}  else{
	    		    		bluetoothDevicesLayout.addView(deviceCell,params);
	    		    	}
	    		    }				
				}
	/**
	 * Runs after the connect dialog is confirmed. It reads the index again from the tapped cell,
	 * closes and destroys the current handler, and switches the cell's labels to the connecting
	 * state. The child indexes follow the structure of bluetooth_device_cell, so changing that
	 * layout breaks these casts. The connection then runs on a worker thread, and any exception
	 * hides the loader and clears connecting.
	 */
	public final void connectSelectedDevice(){
		
		if(selectedView == null){
			return;
		}
		
		selectedDeviceIndex = Integer.parseInt(selectedView.getTag().toString());
		if(!(bluetoothDevices != null && bluetoothDevices.size() > selectedDeviceIndex)){
			return;
		}
		if(BaseMenuCardSipeICActivity.sppHandler != null ){
			BaseMenuCardSipeICActivity.sppHandler.close();
			BaseMenuCardSipeICActivity.sppHandler.onDestroy();
			}
	    ((TextView)((LinearLayout)((LinearLayout)selectedView).getChildAt(1)).getChildAt(1)).setVisibility(View.VISIBLE);
	    ((TextView)((LinearLayout)selectedView).getChildAt(2)).setVisibility(View.GONE);
	    
	        
	    //in another thread
	    if(!connecting){
	    	connecting = true;
			showLoader("Please wait..");
			new Thread(new Runnable() {				
				@Override
				public void run() {			
					try{
					      connectToDevice(bluetoothDevices.get(selectedDeviceIndex));				
					}catch(Exception exp){
						hideLoader();
						connecting = false;
					}
				}
			}).start();
	    }
	}
	/**
	 * Forgets the saved device, and does nothing while a connection is running. The worker stops
	 * discovery and waits one second. It then clears the saved address, resets the saved name to a
	 * default label and closes the handler. Finally it restarts discovery with PIN handling, and
	 * the UI thread shows the list of available devices again.
	 */
	public final void disconnectDevice(){
		if(connecting){
			return;
		}
		connectRequested =  false;
		new Thread(new Runnable() {				
			@Override
			public void run() {					
			
				showLoader("Please wait..");
				connecting = true;
				bluetoothDevices.clear();					
				btReceiver.stop();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {				
					e1.printStackTrace();
				}
				
				deviceAddress = "";
				preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperKey+SwiperAppUtils.userAccount.getUserIDandAcc(), deviceAddress);			
				preferences.commitPreference();
				
				deviceName = "";
				
				clearing = true;
				
				preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperNameKey+SwiperAppUtils.userAccount.getUserIDandAcc(), "Swiper1-BlueTooth");			
				preferences.commitPreference();				
				BaseMenuCardSipeICActivity.sppHandler.close();
				btReceiver.setNeedsPin(true);
				btReceiver.registerReceiver();	
				btReceiver.start();		
				
				//update ui
				runOnUiThread(new Runnable(){
	  				  public void run(){	
	  					  showAvailableDevices();
	  					renderDeviceList();							
	  					connecting = false;
	  			        hideLoader();
	  				  }});	
				
			}
		}).start();
  		        
	}
	
	/**
	 * Only publishes the choice and hides the Bluetooth panel. The database write happens in
	 * savechangesAJ.
	 */
	public final void applySelectedDeviceType()
	{		
		SwiperAppUtils.readerType = selectedDeviceType;		
		clearBluetoothLayout.setVisibility(View.GONE);		
	}
	
	/*
	 * update bluetooth state
	 */
	public final void updateBluetoothState(){
		
		// For a non-Bluetooth type this only hides the panel. For Bluetooth it empties the list
		// and reads the shared handler without a null check, relying on onCreate having created
		// one.
		if(! selectedDeviceType.equalsIgnoreCase(getResources().getString(R.string.swiperBlueTooth))){
			clearBluetoothLayout.setVisibility(View.GONE);
		}else{
			clearBluetoothLayout.setVisibility(View.VISIBLE);
			bluetoothDevices.clear();	
			SppHandler sppHandler = BaseMenuCardSipeICActivity.sppHandler;
    		connectRequested = false;
    		// When connected, discovery stops and the saved device is shown. Otherwise the list is
    		// shown and discovery restarts with PIN handling.
    		if(sppHandler.isConnected()){
				bluetoothDevices.clear();					
				btReceiver.stop();
				saveDevice(deviceAddress,deviceName);
			}else{
				runOnUiThread(new Runnable(){
	  				  public void run(){	
	  					  showAvailableDevices();
	  					btReceiver.setNeedsPin(true);
	  					btReceiver.registerReceiver();	
	  					btReceiver.start();		
	  							  //build a list for the view
	  					renderDeviceList();				  
	  				  }});
			}					
			
		}
	}
	 /**
	  * Returns true only when the device has a Bluetooth adapter and it is enabled. No adapter
	  * gives false.
	  */
	 public final boolean isBluetoothEnabled(){
	    	boolean status= false;
	    	BluetoothAdapter myBluetooth = BluetoothAdapter.getDefaultAdapter();
	    	if(myBluetooth == null){
	    		//Bluetooth not supported.        		
	    	}else{			  
	    		if(!myBluetooth.isEnabled()){
	    			status= false;
	    		}else{
	    			status= true;
	    		}
	    	}
			return status;
	    }
	
	 /**
	  * The reverse of saveDevice: it hides and blanks the selected-device panel and shows the
	  * available list and the refresh button.
	  */
	 public final void  showAvailableDevices(){
		 
		 selectedDeviceLayout.setVisibility(View.GONE);
		 ((TextView)((LinearLayout)selectedDeviceLayout.getChildAt(1)).getChildAt(0)).setText("");
		 availableDevicesLayout.setVisibility(View.VISIBLE);
		 ((Button) ((LinearLayout) clearBluetoothLayout.getChildAt(0)).getChildAt(1)).setVisibility(View.VISIBLE);
	 }
	 
	 //connect to the device	
	 public final void connectToDevice(final BluetoothDevice device){
		 
		//clear devices
		bluetoothDevices.clear();
		
		// Called on a worker thread, and discovery is stopped before connecting. On success it
		// waits 500 ms and then requests the serial number. It keeps the previous name if the
		// device reports a null or empty one, and adds the device to the list; because its address
		// now matches, renderDeviceList leaves it out of the visible list.
		btReceiver.stop();
		if(BaseMenuCardSipeICActivity.sppHandler != null && BaseMenuCardSipeICActivity.sppHandler.connect(device)){
			
			
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {				
					e1.printStackTrace();
				}     
				
				settings.writeGetSN();
				
				deviceAddress = device.getAddress();					
				if(device.getName() != null && !device.getName().equalsIgnoreCase(""))
					deviceName = device.getName();
								
				btReceiver.setNeedsPin(true);			
				btReceiver.registerReceiver();	//may need a pin to connect so register
				btReceiver.start();					
								
				//add selected device
				bluetoothDevices.add(device);			
								
				//update ui
				 runOnUiThread(new Runnable(){
	  				  public void run(){	
	  					  
	  					saveDevice(deviceAddress,deviceName);
	  					renderDeviceList();				  
	  					  
	  			 		       connecting = false;
	  				  clearing = false; 
	  				  }});
				 
		}else{
			// On failure discovery restarts. If the handler is still connected, the earlier device
			// is saved again; otherwise the address and name fields are cleared (the preferences
			// are left as they are) and the list is shown.
			btReceiver.setNeedsPin(true);			
			btReceiver.registerReceiver();	//may need a pin to connect so register
			btReceiver.start();	
			
			runOnUiThread(new Runnable(){
  				  public void run(){	
  					  
  					
  					  if(!BaseMenuCardSipeICActivity.sppHandler.isConnected()){
  						deviceAddress = "";
  						deviceName = "";
  						showAvailableDevices();
  					  }else{
  						  if(!deviceAddress.equalsIgnoreCase(""))
  							saveDevice(deviceAddress,deviceName);    						  
  					  }
  					renderDeviceList();				  
  					  connecting = false;
  				  }});
					    					
			
		}
		
		// Reached on both paths, possibly before the posted UI updates have run.
		hideLoader();
	        
	 }	 
	 
	 //disconnect dialog
	 public final void showDisconnectDialog(View view){
				// The tag DeviceManagerDisconnect leads to disconnectDevice in onButtonYesClick.
				showCustomDialog(this,"",getResources().getString(R.string.disconnectmsg)+" "+deviceName,getResources().getString(R.string.confirmTxt),getResources().getString(R.string.cancel),"DeviceManagerDisconnect",true);
	    }
	 /**
	  * Always saves the address, even an empty one, but saves the name only when it is non-empty,
	  * so a blank name keeps the one stored before. It then writes the reader type to the database
	  * and switches the panels so the device name shows and the list and refresh button are
	  * hidden.
	  */
	 public final void saveDevice(String adressVal,String deviceNameVal){
		 //add to preference    		
			preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperKey+SwiperAppUtils.userAccount.getUserIDandAcc(), adressVal);			
			preferences.commitPreference();
			
			if(deviceNameVal != null && !deviceNameVal.equalsIgnoreCase("")){
			preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperNameKey+SwiperAppUtils.userAccount.getUserIDandAcc(), deviceNameVal);			
			preferences.commitPreference();	
			}
			
			settingsUpdater.UpdateSettings("deviceName", SwiperAppUtils.readerType);
			//show selected
			selectedDeviceLayout.setVisibility(View.VISIBLE);
			((TextView)((LinearLayout)selectedDeviceLayout.getChildAt(1)).getChildAt(0)).setText(deviceNameVal);
			((TextView)((LinearLayout)selectedDeviceLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			
			((TextView)(selectedDeviceLayout.getChildAt(2))).setVisibility(View.VISIBLE);
			((TextView)(selectedDeviceLayout.getChildAt(2))).setTypeface(SwiperAppUtils.regularFont);
			
			availableDevicesLayout.setVisibility(View.GONE);
			((Button) ((LinearLayout) clearBluetoothLayout.getChildAt(0)).getChildAt(1)).setVisibility(View.GONE);
	 }
	
	/**
	 * The parse, card, PIN pad and connect callbacks have no work on this screen.
	 */
	@Override
	public void onParseData(String data) {		
		
	}

	@Override
	public void onCardDetected(CardDetected status) {
		
	}

	@Override
	public void onPinPad(PinPadEvent pinpadEvent) {
		
	}

	@Override
	public void onConnected() {
		
	}

	@Override
	public void onDisconnect() {
			
		Log.e("disconnected", ""+BaseMenuCardSipeICActivity.sppHandler.isConnected());
		
		// Acts only when the handler still reports a connection while the Bluetooth adapter is
		// off: it closes the handler and refreshes the panel.
		if(BaseMenuCardSipeICActivity.sppHandler != null && BaseMenuCardSipeICActivity.sppHandler.isConnected())
		{
		 if(!isBluetoothEnabled()){
			 BaseMenuCardSipeICActivity.sppHandler.close();
			 updateBluetoothState();
		 }			
		}
		
	}

	/**
	 * Filters discovery results and returns false in every case. It acts only while Bluetooth is
	 * the reader type. A device is kept only if it is not already listed, its name is not blank,
	 * and its name contains "SZZCS" or, ignoring case, "swiper". A null name throws inside the try
	 * block and the device is dropped.
	 */
	@Override
	public boolean onFindReader(final BluetoothDevice device) {
		
		if(SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiperBlueTooth))){
			try {
				
				if(!bluetoothDevices.contains(device) && !device.getName().equalsIgnoreCase("")){
			    	
					if(device.getName().contains("SZZCS") || device.getName().toLowerCase().contains("swiper")){
				    	// The saved device is reconnected automatically on a worker thread when
				    	// nothing is connected or connecting. If that fails, discovery starts
				    	// again. Any other matching device is added to the list and the list is
				    	// redrawn.
				    	if(deviceAddress.equalsIgnoreCase(device.getAddress())){
							SppHandler sppHandler = BaseMenuCardSipeICActivity.sppHandler;
							 
							 if(sppHandler != null && !connecting && !sppHandler.isConnected()){
									connecting = true;
									showLoader("Please wait..");
								    new Thread(new Runnable() {				
										@Override
										public void run() {			
											try{
												connectToDevice(device);
										  	}catch(Exception exp){
										  		hideLoader();
										  	    connecting = false;
										  	  
										  	btReceiver.setNeedsPin(true);
											btReceiver.registerReceiver();	
											btReceiver.start();		
										  	  
										  	}											
										}
									}).start();
								}
						}else{						
							bluetoothDevices.add(device);					
							
							renderDeviceList(); 
						}					
					}						
				}
								
		      }catch (Exception exp) {		    	  
		      }
			
		}		
				return false;
	}

	@Override
	public void onStartedDiscovery() {
		
	}

	/**
	 * Restarts discovery whenever no connection exists, so scanning keeps going until a device
	 * connects.
	 */
	@Override
	public void onFinishedDiscovery() {
		if(btReceiver != null){
			SppHandler sppHandler = BaseMenuCardSipeICActivity.sppHandler;
			 if(sppHandler != null && !sppHandler.isConnected())
				   btReceiver.start();				
		}
		
	}
	
	
	  @Override
		public void onStart() {
			isMenuActivity();
			super.onStart();
		}

	@Override
	public void onDestroy() {
		
		if(BaseMenuCardSipeICActivity.sppHandler != null){
		// This screen stops listening to the shared receiver and handler. The receiver stays
		// registered when Bluetooth is the selected type, so pairing requests are still answered
		// after this screen closes.
		btReceiver.removeSppListener(this);
		BaseMenuCardSipeICActivity.sppHandler.removeSppListener(this);
		if(!SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiperBlueTooth))){	
			btReceiver.unregisterReceiver();
		}
		super.onDestroy();		
		}	
	}
	       
		
		/**
		 * Sends the dialog's yes click on by its tag, and any tag not handled here goes to the
		 * base class.
		 */
		@Override
		public void onButtonYesClick(String from) {
			
			if(from.equalsIgnoreCase("DeviceManagerDisconnect")){
				popupDialog.dismiss();
				disconnectDevice();
			}else if(from.equalsIgnoreCase("DeviceManagerConnect")){
				popupDialog.dismiss();
				connectSelectedDevice();
				// Set after connectSelectedDevice has returned, which is once the worker thread
				// has started.
				connectRequested = true;
			}
			else if(from.equalsIgnoreCase("AJ1")){
				popupDialog.dismiss();
				saveAudioJackSelectedOption(1);
				this.savechangesAJ();
			}else if(from.equalsIgnoreCase("AJ2")){
				popupDialog.dismiss();
				saveAudioJackSelectedOption(2);
				this.savechangesAJ();
			}else if(from.equalsIgnoreCase("AJ3")){
				popupDialog.dismiss();
				saveAudioJackSelectedOption(3);
				this.savechangesAJ();
			}
			else
				super.onButtonYesClick(from);
		}
		
		/**
		 * Option 1 picks swiper1, 2 picks swiperIC1, and 3 or any other value picks swiperIC2. One
		 * checkbox is ticked and the Bluetooth one is cleared. Example: an unknown readerType
		 * during restore arrives as 2 and ticks swiperIC1.
		 */
		public void saveAudioJackSelectedOption(int option) {			
			
			if(option == 1){
				selectedDeviceType = getResources().getString(R.string.swiper1);
				swiper1Icon.setBackgroundResource(R.drawable.checkbox_on);
				swiperIC1Icon.setBackgroundResource(R.drawable.checkbox_off);
				swiperIC2Icon.setBackgroundResource(R.drawable.checkbox_off);	
			}else if(option == 2){
				selectedDeviceType = getResources().getString(R.string.swiperIC1);			
				swiperIC2Icon.setBackgroundResource(R.drawable.checkbox_off);
				swiperIC1Icon.setBackgroundResource(R.drawable.checkbox_on);
				swiper1Icon.setBackgroundResource(R.drawable.checkbox_off);
			}else{
				selectedDeviceType = getResources().getString(R.string.swiperIC2);
				
				swiperIC2Icon.setBackgroundResource(R.drawable.checkbox_on);
				swiperIC1Icon.setBackgroundResource(R.drawable.checkbox_off);
				swiper1Icon.setBackgroundResource(R.drawable.checkbox_off);		
			}
			bluetoothIcon.setBackgroundResource(R.drawable.checkbox_off);				
			applySelectedDeviceType();
		}
		
		/**
		 * Runs after applySelectedDeviceType has set readerType, so the database gets the new
		 * type. On a worker thread it clears the saved address and sets the saved name to empty,
		 * unlike disconnectDevice's default label, and closes any open handler.
		 */
		public void savechangesAJ() {
			new Thread(new Runnable() {				
				@Override
				public void run() {					
				
					deviceAddress = "";					
					deviceName = "";
					
					preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperKey+SwiperAppUtils.userAccount.getUserIDandAcc(), deviceAddress);			
					preferences.commitPreference();
					preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperNameKey+SwiperAppUtils.userAccount.getUserIDandAcc(), deviceName);			
					preferences.commitPreference();
					
					if(BaseMenuCardSipeICActivity.sppHandler != null )
					   BaseMenuCardSipeICActivity.sppHandler.close();
					
					settingsUpdater.UpdateSettings("deviceName", SwiperAppUtils.readerType);
						
				}
			}).start();
				
		}

	@Override
	public void loadData() {
		
	}
}

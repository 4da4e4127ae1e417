/*
 * Drives a reader attached through the headset jack, using sound as its link. Power-on plays a
 * looping signal on one stereo channel, queues commands on the opposite channel and starts a
 * recorder whose replies come back through onParseData. Headset plug broadcasts set the connection
 * state. The test methods try rates, channels and signal pairs from ParameterTable until the
 * stored readable and writable flags are set. DeviceSettings holds the chosen values across power
 * cycles. Power on before calling writeCipherCode or getDataWithCipherCode, and call onDestroy to
 * release audio and the receiver.
 */
package com.symevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.symevan.parser.AudioCommandSender;
import com.symevan.parser.AudioRecorder;
import com.symevan.parser.DataParser2;
import com.symevan.parser.LoopPlayer;
import com.symevan.profile.AudioProfile;
import com.symevan.profile.AudioSettings;
import com.symevan.profile.ParameterTable;
import com.symevan.profile.ProfileSelector;
import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SwipeHandler {
	
	/**
	 * Only these two values pass setMode. writeCipherCode switches to MODE_IC_CARD by itself when
	 * it sends paramCommand0.
	 */
	public static final int MODE_MAG_CARD = 0x01;
	public static final int MODE_IC_CARD = 0x02;
	private static final String TAG = "SwipeHandler";
	/**
	 * Stream whose volume is applied on connect and power-on, and restored on unplug or when audio
	 * becomes noisy.
	 */
	public static final int STREAM_TYPE = android.media.AudioManager.STREAM_MUSIC;
	
    private DeviceSettings _env;
    private AppContext _app;
    /**
     * addSwipeListener keeps entries unique, and every event is delivered to them in insertion
     * order.
     */
    private List<SwipeListener> _listeners = new ArrayList<SwipeListener>();
    private boolean _isConnected;
    private boolean _isPowerOn;
    /**
     * Set by powerOff and cleared by the powerOn overloads. The wait loops and the test loops
     * check it to stop early.
     */
    private boolean _cancelFlag;
    private boolean _readonly;
    /**
     * True while off() tears down or powerOn starts the audio objects; powerOn spins on it before
     * it begins.
     */
    private boolean _startingFlag;
    private boolean _debug;
    private boolean _highSpeed;
    /**
     * When false, isConnected reports true whatever the headset broadcasts said.
     */
    private boolean _checkConnection = true;
    /**
     * getDataWithCipherCode makes _retryCount + 1 attempts, so the default of 1 gives two.
     */
    private int _retryCount = 1;
    /**
     * Seconds to wait for a reply in each attempt. 5 means up to 5000 ms, polled every 20 ms.
     */
    private int _timeout = 5;
    /**
     * Written by onParseData for non-EEPROM data and polled by getDataWithCipherCode.
     */
    private String _lastResponse;
    private int _mode = MODE_MAG_CARD;
    private boolean _isUpload = true;
    private Context _context;
    private LoopPlayer _power;
    private AudioCommandSender _command;
    private AudioRecorder _dataRecord;
    public boolean isNewVersion = true;
    /**
     * Snapshot filled at the end of the no-argument powerOn; it is null until that has run once.
     */
    private Envinitbean bean;
    public Envinitbean getbeans() {
		return bean;
	}
	private HeadsetReceiver _receiver;
    
	
    public class HeadsetReceiver extends BroadcastReceiver {
        private HeadsetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Plug and noisy broadcasts without extras are ignored.
        	if (intent == null || intent.getExtras() == null) return;
        	if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
        		if (intent.hasExtra("state")) {
        			// A state of 0 means unplugged; any other value counts as plugged in.
        			if (intent.getIntExtra("state", 0) == 0) {
        				onDisconnected();
        			} else {
        				onConnected();
        			}
        		}
        	} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
        		// Only the volume is restored here; connection and power state stay as they are.
        		AudioUtils.restoreVolume(_context, STREAM_TYPE);
        	}
        }
    }
	
    /**
     * Subclasses whose simple name starts with either prefix skip receiver registration and
     * AudioUtils setup, and _app is created only in the other case. unregisterReceiver applies the
     * same name check.
     */
    public SwipeHandler(Context context) {
    	_context = context;
    	
    	String name = getClass().getSimpleName();
    	if (!name.startsWith("BleHandler") && !name.startsWith("SppHandler")) {
    		initialization();
    		_app = new AppContext(context, this);
    	}
    	
    	_env = new DeviceSettings(context);
    }
    
    /**
     * Throws IllegalArgumentException for null or empty input, so writeCipherCode fails before any
     * connection check.
     */
    private void checkCipherCode(String str) {
    	if (str == null || "".equals(str)) {
    		throw new IllegalArgumentException("The cipher code must be not null.");
    	}
    }
    
    /**
     * Busy-waits up to 1000 ms without sleeping, and returns sooner once the device is
     * disconnected or powered off.
     */
    private void delay() {
    	long time = System.currentTimeMillis();
		while (isConnected() && isPowerOn()) {
			if (System.currentTimeMillis() - time >= 1000) {
				break;
			}
		}
    }
    
    /**
     * Busy-waits up to 1000 ms for the readable flag, and stops early on disconnect, power-off or
     * cancel.
     */
    private void delayReadable() {
    	long time = System.currentTimeMillis();
		while (true) {
			if (isReadable() || !isConnected() || !isPowerOn() || _cancelFlag) {
				break;
			}
			if (System.currentTimeMillis() - time >= 1000) {
				break;
			}
		}
    }
    
    /**
     * Same as delayReadable but waits for the writable flag, with a 2000 ms limit.
     */
    private void delayWritable() {
    	long time = System.currentTimeMillis();
		while (true) {
			if (isWritable() || !isConnected() || !isPowerOn() || _cancelFlag) {
				break;
			}
			if (System.currentTimeMillis() - time >= 2000) {
				break;
			}
		}
    }
    
    private void initialization() {
    	registerReceiver();
		AudioUtils.init(_context);
    }
    
    /**
     * Releases the recorder, then the command sender, then the power player. Failures are
     * swallowed and each field is nulled anyway, so a later power-on always starts from fresh
     * objects. _startingFlag is held during teardown so a concurrent powerOn spins until it ends.
     */
    private synchronized void off() {
    	while (_startingFlag) _startingFlag = false;
    	_startingFlag = true;
    	
    	if (_dataRecord != null) {
    		try {
    			_dataRecord.release();
    		} catch (Exception e) {
    		}
    	}
    	_dataRecord = null;
    	
    	if (_command != null) {
    		try {
    			_command.release();
    		} catch (Exception e) {
    		}
    	}
    	_command = null;
    	
    	if (_power != null) {
    		try {
    			_power.release();
    		} catch (Exception e) {
    		}
    	}
    	_power = null;
    	
    	_isPowerOn = false;
    	for (SwipeListener listerner : _listeners) {
    		listerner.onStopped(new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is stopped!"));
    	}
    	_startingFlag = false;
    }
    
    /**
     * Repeated plug events are ignored. Speakerphone is switched off so audio leaves through the
     * jack.
     */
    private void onConnected() {
    	if (_isConnected) return;
    	_isConnected = true;
    	
    	AudioManager manger = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		if (manger.isSpeakerphoneOn()) manger.setSpeakerphoneOn(false);
		AudioUtils.applyVolume(_context, STREAM_TYPE);
		
		for (SwipeListener listerner : _listeners) {
			listerner.onConnected(new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
		}
    }
    
    /**
     * Power is cut before listeners hear of the disconnect. powerOff also sets the cancel flag,
     * which makes any running test stop.
     */
    private void onDisconnected() {
    	_isConnected = false;
    	AudioUtils.restoreVolume(_context, STREAM_TYPE);
    	powerOff();
    	for (SwipeListener listerner : _listeners) {
    		listerner.onDisconnected(new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
    	}
    }
    
    /**
     * Probes one playback rate, channel and sample rate. It first powers on without a command
     * sender to see if the reader becomes readable by itself. If not, it tries again with the
     * first wave-table pair and a stop command. It then walks the wave-table rows, sending the
     * stop command up to twice per row, until both flags are set. Read-only mode stops as soon as
     * the reader is readable.
     */
    private boolean test(int playbackRate, int channel, int sampleRate, short timeout) {
    	boolean result = false;
    	if (!isConnected()) return result;
    	if (_cancelFlag) return result;
    	
    	int index = 0;
    	// Each wave-table row is a pair of command signals; index records the row being tried.
    	short[][] clone = ParameterTable.getAudioConfig().getWaveTable();
    	// Both flags are cleared so only this probe's outcome counts.
    	setReadable(false);
    	setWritable(false);
    	// isWrite is false with zero signals, so no command sender is built and only the recorder
    	// and power loop run.
    	powerOn(playbackRate, channel, false, (short)0, (short)0, sampleRate, timeout);
    	delayReadable();
    	off();
    	delay();
    	
        if (!isReadable() && isConnected()) {
			if (!_cancelFlag) {
				powerOn(playbackRate, channel, true, clone[index][0], clone[index][1], sampleRate, timeout);
				delayReadable();
				if (!isReadable() && isConnected()) {
					writeCipherCode(CommandStrings.stopCommand);
					delayWritable();
				}
				off();
			}
			// This combination is abandoned if even the write-enabled attempt gave no readable
			// reply.
			if (!isReadable()) return result;
        }
        if (isReadonly() && isReadable()) return true;
        
        for (int i = 0; i < clone.length; i++) {
        	index = i;
        	short[] paramSettings = clone[i];
        	if (!isConnected() || _cancelFlag) return false;
        	
        	powerOn(playbackRate, channel, true, paramSettings[0], paramSettings[1], sampleRate, timeout);
        	writeCipherCode(CommandStrings.stopCommand);
        	delayWritable();
        	if (!isWritable() && isConnected() && !_cancelFlag) {
        		writeCipherCode(CommandStrings.stopCommand);
        		delayWritable();
			}
        	off();
        	// on HTC with an iMixPay reader the next signal pair is skipped after the first one
        	if (DeviceUtils.getManufacturer().equalsIgnoreCase("htc") 
        			&& getReaderVersion() != null 
        			&& getReaderVersion().startsWith("iMixPay") 
        			&& index == 0) {
				// Together with the loop's own increment this skips a row: after row 0 the next
				// row tried is row 2. Clearing writable keeps row 0 from counting as success.
				setWritable(false);
				i++;
				continue;
			}
        	
        	if (isWritable() && isReadable()) return true;
        }
        
        // On a legacy device that reads but never became writable, the first wave-table pair is
        // stored and writable is forced on.
        if (!isWritable() && isReadable() && ParameterTable.isLegacyAudioDevice()) {
        	short[][] clone1 = ParameterTable.getAudioConfig().getWaveTable();
        	_env.setDefaultCommandSignal(clone1[0][0]);
			_env.setOtherCommandSignal(clone1[0][1]);
			setWritable(true);
        }
        
        // The probe counts as a success if either flag is set, so a read-only outcome also returns
        // true.
        if (isWritable() || isReadable()) result = true;
    	
    	return result;
    }
    
    public void addSwipeListener(SwipeListener listerner) {
    	// Adding the same listener twice has no effect.
    	if (_listeners.contains(listerner)) return;
		_listeners.add(listerner);
    }
    
    public void clearEnvironment() {
    	_env.reset();
    }
    
    /**
     * True only while powered and after a probe has marked the reader readable.
     */
    public boolean detect() {
    	return isPowerOn() && isReadable();
    }
    
	/**
	 * Sends the code and polls for a reply. With _retryCount 1 the loop runs with i = 2 and 1,
	 * giving two attempts. Each attempt clears _lastResponse, writes the code and waits up to
	 * _timeout seconds in 20 ms steps. Replies that start with the status, read-block or
	 * write-block prefixes are treated as not final and retried.
	 */
	public String getDataWithCipherCode(String cipherCode) {
		String string = null;
		
		for (int i = _retryCount + 1; i > 0; i--) {
			// Returns null at once if power was lost, including before a retry.
			if (!isPowerOn()) return null;
			_lastResponse = null;
			writeCipherCode(cipherCode);
			int j = 0;
			while (_lastResponse == null && cipherCode != null) {
				if (j >= _timeout * 1000) break;
				try {
					Thread.sleep(20L);
				} catch (InterruptedException localInterruptedException) {
				}
				j += 20;
			}
			string = _lastResponse;
			if (string == null 
					|| string.startsWith(CommandStrings.readStatusCommand) 
					|| string.startsWith(CommandStrings.readBlockCommand) 
					|| string.startsWith(CommandStrings.writeBlockCommand)) {
				try {
					Thread.sleep(20L);
				} catch (InterruptedException localInterruptedException2) {
				}
				continue;
			}
			break;
		}
		// Returns the current _lastResponse, which may be null or a prefixed interim reply once
		// the attempts are used up.
		return _lastResponse;
	}
	
	public short getDefaultCommandSignal() {
		return _env.getDefaultCommandSignal();
	}
	
	public short getFilterSignal() {
		return _env.getFilterSignal();
	}
    
    public int getMode() {
		return _mode;
	}
    
    public short getOtherCommandSignal() {
		return _env.getOtherCommandSignal();
	}
    
    public int getPowerChannel() {
		return _env.getPowerChannel();
	}
    
    public int getPowerFrequency() {
		return _env.getPowerFrequency();
	}
    
    public String getReaderVersion() {
		return _env.getDeviceName();
	}
    
    public int getRetryCount() {
		return _retryCount;
	}
    
    public int getSampleRate() {
		return _env.getSampleRate();
	}
    
    public int getTimeout() {
		return _timeout;
	}
    
    public boolean isCheckConnection() {
		return _checkConnection;
	}
    
    public boolean isConnected() {
    	// With connection checking off, the headset state is ignored and the device always counts
    	// as connected.
    	if (!isCheckConnection()) return true;
		return _isConnected;
	}
    
    public boolean isDebug() {
		return _debug;
	}
    
    public boolean isDownloadEnvironment() {
		return false;
	}
    
    public boolean isHighSpeed() {
		return _highSpeed;
	}
    
    public boolean isNewVersion() {
		return isNewVersion;
	}
    
    public boolean isPowerOn() {
		return _isPowerOn;
	}
    
    public boolean isReadable() {
		return _env.isReadable();
	}
    
    public boolean isReadonly() {
		return _readonly;
	}
    
    public boolean isUpload() {
		return _isUpload;
	}
    
    public boolean isUploadEnvironment() {
		return false;
	}
    
    public boolean isWritable() {
		return _env.isWritable();
	}
    
    /**
     * Powers off first so the audio objects are released before AudioUtils is torn down, then
     * saves settings and drops the receiver.
     */
    public void onDestroy() {
    	powerOff();
		AudioUtils.release(_context);
    	_env.save();
    	unregisterReceiver();
    }
	
	/**
	 * Replies starting with the EEPROM read or write prefix become IC inserted or removed events.
	 * They never set _lastResponse, so they cannot end a wait in getDataWithCipherCode. All other
	 * data is stored and then broadcast.
	 */
	public void onParseData(String data) {
		if (data != null 
				&& (data.startsWith(CommandStrings.readEepromCommand) 
						|| data.startsWith(CommandStrings.writeEepromCommand))) {
			SwipeEvent localSwipeEvent2;
			if (data.startsWith(CommandStrings.readEepromCommand)) {
				localSwipeEvent2 = new SwipeEvent(this, SwipeEvent.TYPE_IC_INSERTED, data);
			} else {
				localSwipeEvent2 = new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, data);
			}
			for (SwipeListener listener : _listeners) {
				listener.onICDetected(localSwipeEvent2);
			}
			return;
		}
		
		_lastResponse = data;
		for (SwipeListener listener : _listeners) {
			listener.onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, data));
		}
	}
	
	public void onReadData(String data) {
		for (SwipeListener listerner : _listeners) {
			listerner.onReadData(new SwipeEvent(this, SwipeEvent.TYPE_READDATA, data));
		}
	}
	
	/**
	 * The cancel flag is raised before teardown so wait loops and test loops stop. Settings are
	 * saved only when the reader is readable, so a failed probe does not overwrite stored values.
	 */
	public synchronized void powerOff() {
		_cancelFlag = true;
		off();
		if (isReadable()) _env.save();
	}
	
	/**
	 * Powers off, probes when the stored flags are missing, falls back to the first table entries,
	 * powers on with the stored settings and records them in bean.
	 */
	public synchronized void powerOn() {
		DataParser2 localDataParser3 = new DataParser2();
		localDataParser3.setVersionCheck(true);
		powerOff();
		_cancelFlag = false;
		// && binds tighter than ||, so this reads (connected && readonly && !readable) ||
		// (!readonly && !writable).
		if ((isConnected()) && (isReadonly()) && (!isReadable()) || (!isReadonly()) && (!isWritable())) {
			test();
			// test() may end by calling powerOff, which raises the cancel flag, so it is cleared
			// again before power-on.
			_cancelFlag = false;
		}
		// With no readable result, the first entry of each ParameterTable list is used.
		if (!isReadable()) {
			AudioProfile localAudioProfile = ParameterTable.getAudioConfig();
			_env.setPowerFrequency(localAudioProfile.getPlaybackRates()[0]);
			_env.setPowerChannel(localAudioProfile.getChannels()[0]);
			short[][] arrayOfShort = localAudioProfile.getWaveTable();
			_env.setDefaultCommandSignal(arrayOfShort[0][0]);
			_env.setOtherCommandSignal(arrayOfShort[0][1]);
			_env.setSampleRate(localAudioProfile.getSampleRates()[0]);
		} else if ((!isReadonly()) && (!isWritable())) {
			short[][] arrayOfShort1 = ParameterTable.getAudioConfig().getWaveTable();
			_env.setDefaultCommandSignal(arrayOfShort1[0][0]);
			_env.setOtherCommandSignal(arrayOfShort1[0][1]);
		}
		if ((isConnected()) && (!_cancelFlag)) {
			// A write-enabled sender is built unless the handler is read-only.
			powerOn(_env.getPowerFrequency(), _env.getPowerChannel(), !isReadonly(), _env.getDefaultCommandSignal(), _env.getOtherCommandSignal(), _env.getSampleRate(), _env.getFilterSignal());
		}
		
		// Extra volume adjustment for one device model.
		if (DeviceUtils.getModel().equals("SM-T111")) {
			AudioUtils.adjustVolume(_context, STREAM_TYPE);
		}
				
		Log.d(TAG, _env.getPowerFrequency() + "," + _env.getPowerChannel() + "," + (!isReadonly()) + "," + _env.getDefaultCommandSignal() + "," + _env.getOtherCommandSignal() + "," + _env.getSampleRate());
		bean = new Envinitbean();
		bean.setPowerFrequency(_env.getPowerFrequency());
		bean.setPowerChannel(_env.getPowerChannel());
		// Stores !isReadonly(), the same value passed as isWrite above.
		bean.setReadonly(!isReadonly());
		bean.setDefaultCommandSignal(_env.getDefaultCommandSignal());
		bean.setOtherCommandSignal(_env.getOtherCommandSignal());
		bean.setSampleRate(_env.getSampleRate());
		
	}
	
	/**
	 * Equal signals power on without a command sender. For example, 0 and 0 give isWrite false,
	 * while 0 and 32767 give true. The filter signal comes from the stored settings.
	 */
	public synchronized void powerOn(int playbackRate, int channel, short paramShort1, short paramShort2, int sampleRate) {
		DataParser2 localDataParser3 = new DataParser2();
		localDataParser3.setVersionCheck(true);
		if (paramShort1 == paramShort2) {
			powerOn(playbackRate, channel, false, paramShort1, paramShort2, sampleRate, _env.getFilterSignal());
		} else {
			powerOn(playbackRate, channel, true, paramShort1, paramShort2, sampleRate, _env.getFilterSignal());
		}
	}
	
	/**
	 * Stores every parameter in DeviceSettings, builds the power loop, the optional sender and the
	 * recorder, and starts the recorder. It waits briefly for the recorder, then starts the power
	 * loop and notifies listeners.
	 */
	public synchronized void powerOn(int playbackRate, int channel, boolean isWrite, short signal0, short signal1, int sampleRate, short fileterSignal) {
		_cancelFlag = false;
		off();
		// Nothing is started while disconnected. _isPowerOn is set just below, before any audio
		// object exists.
		if (!isConnected() || isPowerOn()) return;
		while (_startingFlag);
		
		_isPowerOn = true;
		_startingFlag = true;
		_env.setPowerFrequency(playbackRate);
		_env.setPowerChannel(channel);
		_env.setDefaultCommandSignal(signal0);
		_env.setOtherCommandSignal(signal1);
		_env.setSampleRate(sampleRate);
		_env.setFilterSignal(fileterSignal);
		AudioManager manger = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		if (manger.isSpeakerphoneOn()) manger.setSpeakerphoneOn(false);
		AudioUtils.applyVolume(_context, STREAM_TYPE);
		// High-speed mode is on when set explicitly or when the sample rate is at least 16000.
		// 8000 keeps it off; 22050 turns it on.
		boolean result = _highSpeed;
		if (!result && sampleRate >= 16000) {
			result = true;
		}
		
		try {
			// The power loop and the command sender always use opposite channels.
			if (channel == AudioUtils.CHANNEL_LEFT) {
				_power = new LoopPlayer(playbackRate, 44100, AudioUtils.CHANNEL_LEFT);
				if (!isWrite) {
					_command = null;
				} else {
					_command = new AudioCommandSender(this, 1320, 44100, AudioUtils.CHANNEL_RIGHT, signal0, signal1, result);
				}
			} else {
				_power = new LoopPlayer(playbackRate, 44100, AudioUtils.CHANNEL_RIGHT);
				if (!isWrite) {
					_command = null;
				} else {
					_command = new AudioCommandSender(this, 1320, 44100, AudioUtils.CHANNEL_LEFT, signal0, signal1, result);
				}
			}
			_dataRecord = new AudioRecorder(this, sampleRate, fileterSignal, "0", 6, result);
			_dataRecord.start3();
		} catch (Exception e) {
			Log.e(TAG, "Power on fail!", e);
			off();
			return;
		}
		
		// The recorder gets 50 ms to start reading, or 1000 ms on the listed manufacturers or from
		// SDK level 14. SDK 10 on an unlisted maker gives 50 ms.
		int index = 50;
		String manufacturer = DeviceUtils.getManufacturer();
		int version = DeviceUtils.getSDKVersion();
		if ("samsung".equalsIgnoreCase(manufacturer) 
				|| "coolpad".equalsIgnoreCase(manufacturer) 
				|| "yulong".equalsIgnoreCase(manufacturer) 
				|| "lenovo".equalsIgnoreCase(manufacturer) 
				|| "unknown".equalsIgnoreCase(manufacturer) 
				|| version >= 14) {
			index = 1000;
		}
		
		// wait for the recorder to come up before the power signal starts
		long time = System.currentTimeMillis();
		// Busy-waits until the recorder is reading, the wait budget runs out, power-on is
		// cancelled or the device disconnects.
		while (isConnected()) {
			AudioRecorder recorder = _dataRecord;
			if (recorder == null || recorder.isReading() || _cancelFlag 
					|| System.currentTimeMillis() - time >= index) {
				break;
			}
		}
		if (isConnected()) {
			LoopPlayer player = _power;
			if (player != null) player.start();
		}

		if (isConnected()) {
			for (SwipeListener listerner : _listeners) {
				listerner.onStarted(new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is started!"));
			}
		}
		
		// The monitor is given the player created by this call.
		new PowerMonitor(_power).start();
		// Cleared only at the end, so off() and other powerOn calls spin until start-up finishes.
		_startingFlag = false;
		
		if (DeviceUtils.getModel().equals("SM-T111")) {
			AudioUtils.adjustVolume(_context, STREAM_TYPE);
		}		
	}
	
	/**
	 * Powers on with write enabled, using the first entry of each ParameterTable list and the
	 * stored filter signal.
	 */
	public synchronized void powerOnWithDefaultEnvironment() {
		DataParser2 localDataParser3 = new DataParser2();
		localDataParser3.setVersionCheck(true);
		AudioProfile profile = ParameterTable.getAudioConfig();
		short[][] arrayOfShort = profile.getWaveTable();
		powerOn(profile.getPlaybackRates()[0], profile.getChannels()[0], true, arrayOfShort[0][0], arrayOfShort[0][1], profile.getSampleRates()[0], _env.getFilterSignal());
	}
	
	/**
	 * Checks readability only, on each channel in turn, with the first playback and sample rate
	 * and no command sender. It returns on the first channel that becomes readable and leaves the
	 * writable flag false.
	 */
	public boolean quickTest() {
		if (!isConnected()) return false;
		if (isPowerOn()) powerOff();
		_cancelFlag = false;
		setReadable(false);
		setWritable(false);
		
		int[] sampleRates = ParameterTable.getAudioConfig().getSampleRates();
		int[] playbackRates = ParameterTable.getAudioConfig().getPlaybackRates();
		int[] channels = ParameterTable.getAudioConfig().getChannels();
		for (int i = 0; i < channels.length; i++) {
			powerOn(playbackRates[0], channels[i], false, (short)0, (short)0, sampleRates[0], (short)600);
			delayReadable();
			off();
			if (isReadable()) return true;
		}
		
		return false;
	}
	
	public void registerReceiver() {
    	// Registers for plug and becoming-noisy broadcasts; onDestroy unregisters through
    	// unregisterReceiver.
    	_receiver = new HeadsetReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentfilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        _context.registerReceiver(_receiver, intentfilter);
    }
    
	public void removeSwipeListener(SwipeListener listerner) {
		_listeners.remove(listerner);
	}
	
	public void setCheckConnection(boolean value) {
		_checkConnection = value;
	}
	
	public void setDebug(boolean value) {
		_debug = value;
	}
	
	public void setDownloadEnvironment(boolean value) {
		
	}
	
	public void setHighSpeed(boolean value) {
		_highSpeed = value;
	}
	
	public void setMode(int mode) {
		// Any value other than the two mode constants is rejected with IllegalArgumentException.
		if (mode != MODE_MAG_CARD && mode != MODE_IC_CARD) {
			throw new IllegalArgumentException("The mode must be SwipeHandler.MODE_MAG_CARD or SwipeHandler.MODE_IC_CARD");
		}
		_mode = mode;
	}
	
	public void setNewVersion(boolean value) {
		// The value goes to AudioCommandSender.setSimpleMode, a class-level setting, while the
		// public isNewVersion field is set to false.
		isNewVersion = false;
		AudioCommandSender.setSimpleMode(value);
	}
	
	public void setReadable(boolean value) {
		_env.setReadable(value);
	}
	
	public void setReaderVersion(String paramString) {
		_env.setDeviceName(paramString);
	}
	
	public void setReadonly(boolean value) {
		_readonly = value;
	}
	
	public void setRetryCount(int count) {
		_retryCount = count;
	}
	
	public void setTimeout(int timeout) {
		_timeout = timeout;
	}
	
	public void setUpload(boolean value) {
		_isUpload = value;
	}
	
	public void setUploadEnvironment(boolean value) {
		
	}
	
	public void setWritable(boolean value) {
		_env.setWritable(value);
	}
	
	/**
	 * Tries the selector's stored settings first, then searches every combination, then falls back
	 * to fixed values for certain manufacturers and models. Success uploads through _app when
	 * upload is on.
	 */
	public boolean test() {
		if (!isConnected()) return false;
		if (isPowerOn()) powerOff();
		
		String manufacturer = DeviceUtils.getManufacturer();
		String model = DeviceUtils.getModel();
		AudioSettings settings = ProfileSelector.selectProfile(manufacturer, model);
		// An enabled preset marks both flags true without probing. powerOn then skips its own test
		// call because the flags are already set.
		if (settings.isEnabled()) {
			_env.setPowerFrequency(settings.getSampleRate());
			_env.setPowerChannel(settings.getChannel());
			_env.setDefaultCommandSignal(settings.getFirstSample());
			_env.setOtherCommandSignal(settings.getSecondSample());
			_env.setSampleRate(settings.getPlaybackRate());
			_env.setFilterSignal((short)600);
			setReadable(true);
			setWritable(true);
			powerOn();
			delay();
			powerOff();
			if (isUpload()) _app.commitServer();
			return true;
		}
		
		_cancelFlag = false;
		try {
			// Any exception during the search is swallowed and control falls through to the
			// fallbacks.
			int[] sampleRates = ParameterTable.getAudioConfig().getSampleRates();
			int[] playbackRates = ParameterTable.getAudioConfig().getPlaybackRates();
			int[] channels = ParameterTable.getAudioConfig().getChannels();
			delay();
			// Sample rate is the outer loop and channel the inner loop. With 3 sample rates, 2
			// playback rates and 2 channels there are up to 12 probes, or 8 in high-speed mode,
			// where the first sample rate is skipped.
			for (int i = 0; i < sampleRates.length; i++) {
				if (!_highSpeed || i != 0) {
					for (int j = 0; j < playbackRates.length; j++) {
						for (int k = 0; k < channels.length; k++) {
							// A disconnect clears both flags and ends the search.
							if (!isConnected()) {
								setReadable(false);
								setWritable(false);
								return false;
							}
							
							if (test(playbackRates[j], channels[k], sampleRates[i], (short)600)) {
								if (isUpload()) _app.commitServer();
								return true;
							}
						}
					}
				}
			}
		} catch (Exception localException) {
		}

		// For these manufacturer and model names, the first table entries are stored and both
		// flags are set without any probe.
		if ("coolpad".equalsIgnoreCase(manufacturer) 
				|| "yulong".equalsIgnoreCase(manufacturer) 
				|| model.toLowerCase().indexOf("coolpad") >= 0 
				|| model.toLowerCase().indexOf("yulong") >= 0) {
			AudioProfile profile = ParameterTable.getAudioConfig();
			_env.setPowerFrequency(profile.getPlaybackRates()[0]);
			_env.setPowerChannel(profile.getChannels()[0]);
			short[][] arrayOfShort = profile.getWaveTable();
			_env.setDefaultCommandSignal(arrayOfShort[0][0]);
			_env.setOtherCommandSignal(arrayOfShort[0][1]);
			_env.setSampleRate(profile.getSampleRates()[0]);
			setReadable(true);
			setWritable(true);
			if (isUpload()) _app.commitServer();
			return true;
		}
		
		if ("unknown".equalsIgnoreCase(manufacturer) 
				&& ("B710".equalsIgnoreCase(model) 
						|| "M707-W".equalsIgnoreCase(model))) {
			// Fixed settings stored for the two named models, again without a probe.
			_env.setPowerFrequency(8000);
			_env.setPowerChannel(AudioUtils.CHANNEL_RIGHT);
			_env.setDefaultCommandSignal((short)32767);
			_env.setOtherCommandSignal((short)-32768);
			_env.setSampleRate(8000);
			setReadable(true);
			setWritable(true);
			if (isUpload()) _app.commitServer();
			return true;
		}
		
		if ("huawei".equalsIgnoreCase(manufacturer) 
				&& model.toUpperCase().indexOf("Y221") >= 0) {
			// Fixed settings for models containing this name, stored without a probe.
			_env.setPowerFrequency(8000);
			_env.setPowerChannel(AudioUtils.CHANNEL_LEFT);
			_env.setDefaultCommandSignal((short)0);
			_env.setOtherCommandSignal((short)32767);
			_env.setSampleRate(22050);
			setReadable(true);
			setWritable(true);
			if (isUpload()) _app.commitServer();
			return true;
		}
		
		return false;
	}
	
	public boolean testDevice() {
		return test();
	}
	
	public void unregisterReceiver() {
		// Mirrors the constructor's check, so subclasses that never registered do not unregister.
		String name = getClass().getSimpleName();
		if (!name.startsWith("BleHandler") && !name.startsWith("SppHandler")) {
			_context.unregisterReceiver(_receiver);
		}
	}
	
	/**
	 * Sends a trimmed command. It does nothing when disconnected, powered off, or powered on
	 * without a sender. The sender is started on first use, followed by a wait of up to 1000 ms.
	 */
	public void writeCipherCode(String cipherCode) {
		checkCipherCode(cipherCode);
		if (!isConnected() || !isPowerOn()) return;
		
		if (_command != null) {
			if (!_command.isRunning()) {
				_command.start2();
				delay();
			}
			
			if (getMode() != MODE_IC_CARD && CommandStrings.paramCommand0.equalsIgnoreCase(cipherCode.trim())) {
				setMode(MODE_IC_CARD);
			}
			
			// Checked again because the wait above can end with power lost or the sender released.
			if (isConnected() && isPowerOn() && _command != null) {
				_command.enqueueCommand(cipherCode.trim());
			}
		}
	}
	
    /**
     * Below SDK level 14, requests garbage collection every 5 seconds while the player it was
     * given keeps playing. It stops when that player stops or the sleep throws.
     */
    public class PowerMonitor extends Thread {
		private LoopPlayer power;

		public PowerMonitor(LoopPlayer power) {
			this.power = power;
		}
		
		@Override
		public void run() {
			if (DeviceUtils.getSDKVersion() >= 14) {
				return;
			}
			
            while (power != null && power.isPlaying()) {
                try {
                    Thread.sleep(5000L);
                } catch (Exception e) {
                	break;
                }
                System.gc();
            }
		}
	}
}

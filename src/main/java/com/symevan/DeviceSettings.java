/*
 * Keeps the audio device settings in memory and mirrors them in the private SharedPreferences file
 * "symevan". The constructor loads every stored value and falls back to the first entry of each
 * array from ParameterTable.getAudioConfig() or to fixed defaults. Setters change only the
 * in-memory fields until save() writes all of them back. reset() persists and applies only the two
 * access flags, so the other stored values stay as they were. The device name is never read from
 * or written to preferences.
 */
package com.symevan;

import android.content.Context;
import android.content.SharedPreferences;

import com.symevan.profile.ParameterTable;

public class DeviceSettings {
	private static final String PREFS_NAME = "symevan";
	public static final short DEFAULT_FILTER_SIGNAL = 600;

	/**
	 * Held only in memory: it is null until setDeviceName is called and is lost with the object.
	 */
	private String deviceName = null;

	private int powerFrequency = 0;
	private int powerChannel = 0;

	private short defaultCommandSignal = 0;
	private short otherCommandSignal = 0;

	private int sampleRate = 0;
	private short filterSignal = DEFAULT_FILTER_SIGNAL;

	/**
	 * Assigned once by loadSettings; save and reset both write through it, so they rely on the
	 * constructor having run.
	 */
	private SharedPreferences prefs = null;

	private boolean readable = false;
	private boolean writable = false;

	public DeviceSettings(Context context){
		loadSettings(context);
	}

	private void loadSettings(Context context){
		prefs = context.getSharedPreferences (PREFS_NAME, Context.MODE_PRIVATE);

		// A missing key takes the first element of the matching config array, so an empty array
		// would throw here.
		powerFrequency = prefs.getInt("powerfrequency", ParameterTable.getAudioConfig().getPlaybackRates()[0]);
		powerChannel = prefs.getInt("powerchannel", ParameterTable.getAudioConfig().getChannels()[0]);

		// Both command signal defaults come from the first row of the wave table, element 0 for
		// the default signal and element 1 for the other, so that row needs at least two entries.
		short signal[] = ParameterTable.getAudioConfig().getWaveTable()[0];
		// Shorts are stored as ints and cast back; values written by save always fit a short, so
		// the cast restores them unchanged.
		defaultCommandSignal = (short)prefs.getInt("defaultcommandsignal", (int)signal[0]);
		otherCommandSignal = (short)prefs.getInt("othercommandsignal", (int)signal[1]);

		// sampleRate is an int and is read without a short cast, so stored rates above 32767
		// come back intact.
		sampleRate = prefs.getInt("samplerate", ParameterTable.getAudioConfig().getSampleRates()[0]);
		filterSignal = (short)prefs.getInt("filtersignal", (int)DEFAULT_FILTER_SIGNAL);

		readable = prefs.getBoolean("readable", false);
		writable = prefs.getBoolean("writable", false);

	}

	private void saveSettings(){
		SharedPreferences.Editor edit = prefs.edit();

		edit.putInt("powerfrequency", powerFrequency);
		edit.putInt("powerchannel", powerChannel);
		edit.putInt("defaultcommandsignal", defaultCommandSignal);
		edit.putInt("othercommandsignal", otherCommandSignal);
		edit.putInt("samplerate", sampleRate);
		edit.putInt("filtersignal", filterSignal);

		edit.putBoolean("readable", readable);
		edit.putBoolean("writable", writable);

		// commit writes synchronously and returns whether it succeeded; that result is dropped
		// here.
		edit.commit();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setPowerFrequency(int powerFrequency) {
		this.powerFrequency = powerFrequency;
	}

	public void setDeviceName(String dname)
	{
		deviceName = dname;
	}

	public void setDefaultCommandSignal(short value)
	{
		defaultCommandSignal = value;
	}

	public void setReadable(boolean val){
		readable = val;
	}

	public int getPowerFrequency() {
		return powerFrequency;
	}

	public void setPowerChannel(int powerChannel) {
		this.powerChannel = powerChannel;
	}

	public void setOtherCommandSignal(short otherCommandSignal) {
		this.otherCommandSignal = otherCommandSignal;
	}

	public void setWritable(boolean val){
		writable = val;
	}

	public int getPowerChannel() {
		return powerChannel;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFilterSignal(short filterSignal) {
		this.filterSignal = filterSignal;
	}

	public short getDefaultCommandSignal() {
		return defaultCommandSignal;
	}

	public short getOtherCommandSignal() {
		return otherCommandSignal;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public short getFilterSignal() {
		return filterSignal;
	}

	public boolean isReadable(){
		return readable;
	}

	public boolean isWritable(){
		return writable;
	}

	public void save(){
		saveSettings();
	}

    /**
     * Only the two flags are rewritten. Frequency, channel, signals and sample rate keep their
     * last saved values in preferences, and unsaved in-memory changes to them are neither
     * persisted nor discarded.
     */
    public void reset(){
		SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean("readable", false);
        edit.putBoolean("writable", false);
        edit.commit();

        setReadable(false);
        setWritable(false);
    }
}

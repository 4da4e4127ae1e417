package com.symevan;

/**
 * Plain holder for environment settings. It is not read or filled by the other classes here.
 */
public class Envinitbean {
	private int powerFrequency;// 电压频率
	private int powerChannel;
	private boolean readonly;// 是否只读
	private short defaultCommandSignal;// 默认控制信号
	private short otherCommandSignal;// 其他控制信号
	private int sampleRate;// 采样频率

	public short getDefaultCommandSignal() {
		return defaultCommandSignal;
	}

	public short getOtherCommandSignal() {
		return otherCommandSignal;
	}

	public int getPowerChannel() {
		return powerChannel;
	}

	public int getPowerFrequency() {
		return powerFrequency;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setDefaultCommandSignal(short defaultCommandSignal) {
		this.defaultCommandSignal = defaultCommandSignal;
	}

	public void setOtherCommandSignal(short otherCommandSignal) {
		this.otherCommandSignal = otherCommandSignal;
	}

	public void setPowerChannel(int powerChannel) {
		this.powerChannel = powerChannel;
	}

	public void setPowerFrequency(int powerFrequency) {
		this.powerFrequency = powerFrequency;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * Output form is "Envinitbean:" followed by name,value pairs joined by ";", e.g.
	 * "Envinitbean:powerFrequency,50;powerChannel,1;readonly,false;...".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Envinitbean");
		sb.append(":");
		sb.append("powerFrequency,").append(powerFrequency);
		sb.append(";");
		sb.append("powerChannel,").append(powerChannel);
		sb.append(";");
		sb.append("readonly,").append(readonly);
		sb.append(";");
		sb.append("defaultCommandSignal,").append(defaultCommandSignal);
		sb.append(";");
		sb.append("otherCommandSignal,").append(otherCommandSignal);
		sb.append(";");
		sb.append("sampleRate,").append(sampleRate);
		return sb.toString();
	}
}

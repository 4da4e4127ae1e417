package com.symevan.emv;

/**
 * The host's answer to an online request: status, response code, issuer data and scripts.
 */
public class EMVResponse {

	/**
	 * arc is the authorisation response code, iad the issuer authentication data and script the
	 * issuer scripts.
	 */
	private int status;
	private String arc;
	private String iad;
	private String script;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getARC() {
		return arc;
	}

	public void setARC(String arc) {
		this.arc = arc;
	}

	public String getIAD() {
		return iad;
	}

	public void setIAD(String iad) {
		this.iad = iad;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}

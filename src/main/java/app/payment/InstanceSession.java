/*
 * Holds an instance URL and an access token; setting a token also resets SwiperAppUtils.swipeCount
 * to zero.
 */
package app.payment;

import app.SwiperAppUtils;

public class InstanceSession {
	public String instanceUrl = "";
	public String accessToken = "";
	
	public void setInstantUrl(String instUrl){ 
		instanceUrl = instUrl;
	}

	public void setAcessToken(String acessToken) {
		this.accessToken = acessToken;
		SwiperAppUtils.swipeCount = 0;
	}
}

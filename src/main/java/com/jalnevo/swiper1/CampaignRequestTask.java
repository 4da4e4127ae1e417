/*
 * Builds and sends one SOAP request on a worker thread, then posts CampaignResultHandler to the
 * activity's UI thread. A null campaignId asks for the active campaign list, and a non-null id
 * asks for that campaign's forms. The same null test picks both the request body and the endpoint
 * suffix.
 */
package com.jalnevo.swiper1;

import app.Endpoints;
import app.SwiperAppUtils;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import app.parser.CampaignFormListHandler;

public class CampaignRequestTask implements Runnable {

	public final MenuSettingsOptionsGeneralActivity activity;
	public final String campaignId;

	public CampaignRequestTask(MenuSettingsOptionsGeneralActivity activity, String campaignId) {
		this.activity = activity;
		this.campaignId = campaignId;
	}

	@Override
	public void run() {
		CampaignFormListHandler connectCampaignListHandler = new CampaignFormListHandler(activity, campaignId);
		SalesForceClient soapAPIlink = new SalesForceClient(activity);
		String xmlRequest = (campaignId == null) // is request is for campaign list ?
				? RequestBuilder.connectCampaignRequestSOAP(SwiperAppUtils.userAccount.accountId)
						: RequestBuilder.connectCampaignFormRequestSOAP(SwiperAppUtils.userAccount.accountId, campaignId);

						soapAPIlink.sendRequestConnectCampaign(
								xmlRequest,
								connectCampaignListHandler,
								Endpoints.authServiceUrl + ((campaignId == null) ? "GetActiveCampaignList" : "GetActiveFormList"));

						// Posted only after sendRequestConnectCampaign returns, so the UI step
						// sees whatever state that call left behind.
						activity.runOnUiThread(new CampaignResultHandler(this));
	}
}

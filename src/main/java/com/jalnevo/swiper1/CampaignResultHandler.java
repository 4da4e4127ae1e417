/*
 * Runs on the UI thread after a campaign request and decides what the screen shows next. The
 * task's campaignId tells list mode from form mode. It reads only the shared SwiperAppUtils caches
 * and the activity's fields, and every path ends with the loader hidden.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.widget.LinearLayout;

import app.SwiperAppUtils;

public class CampaignResultHandler implements Runnable {

	public final CampaignRequestTask requestTask;

	public CampaignResultHandler(CampaignRequestTask campaignRequestTask) {
		this.requestTask = campaignRequestTask;
	}

	@Override
	public void run() {
		if (requestTask.campaignId == null) {
			// List mode: a non-empty campaignInfoList opens the picker; otherwise a no-campaign message is
			// shown.
			if (SwiperAppUtils.campaignInfoList!=null && SwiperAppUtils.campaignInfoList.size() > 0) {
				requestTask.activity.hideLoader();
				requestTask.activity.showCampaignDialog(SwiperAppUtils.campaignInfoList);
				// Returns early because the loader is already hidden; the empty-list branch relies
				// on the shared hideLoader at the end instead.
				return;
			} else {
				requestTask.activity.showDialogMessageOK(
						"",
						requestTask.activity.getResources().getString(R.string.noCampaign));
			}
		} else {
			// Load List of campaign form by category 
			if (SwiperAppUtils.campaignForms.containsKey(
					requestTask.activity.selectedCampaign.campaignId)
					&& SwiperAppUtils.campaignForms.get(requestTask.activity.selectedCampaign.campaignId).size() > 0) {
				// Reached when campaignForms holds a non-empty list under the activity's current
				// selectedCampaign id. That id is read here rather than the id the request was
				// sent for, so a selection changed while the request ran decides the result.
				requestTask.activity.hideLoader();
				if(requestTask.activity.connectCampaignFormText!=null)
				((LinearLayout) requestTask.activity.connectCampaignFormText.getParent()).setVisibility(View.VISIBLE);
				return;
			} else {
				// No cached forms for that campaign: the row holding connectCampaignFormText is
				// collapsed and the trailing hideLoader still runs.
				if(requestTask.activity.connectCampaignFormText!=null)
				((LinearLayout) requestTask.activity.connectCampaignFormText.getParent()).setVisibility(View.GONE);
			}
		
		}
		requestTask.activity.hideLoader();
	}
}

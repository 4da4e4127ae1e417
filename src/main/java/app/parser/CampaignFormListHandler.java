/*
 * Parses one of two XML responses, chosen by the first recognised result tag: an active campaign
 * list, collected into the shared SwiperAppUtils.campaignInfoList, or an active form list,
 * collected into forms and stored in SwiperAppUtils.campaignForms under the key given at
 * construction. parseState records which response is open (-1 none, 0 campaigns, 1 forms).
 * startElement creates the record object and a fresh text buffer, characters fills the buffer, and
 * endElement copies the buffer into the record field named by the closing tag. Each list is sorted
 * when its result tag closes.
 */
package app.parser;

import android.content.Context;

import app.SwiperAppUtils;
import app.payment.CampaignFormComparator;
import app.payment.ConnectCampaignForm;
import app.payment.ConnectCampaignInfo;
import app.payment.NameComparator;

import java.util.Collections;
import java.util.Vector;

import org.xml.sax.Attributes;

public class CampaignFormListHandler extends BaseXmlHandler
{
	public String key=null;
	public StringBuffer textBuffer = null;
	/**
	 * Stays -1 until a recognised result tag opens and is never set back afterwards, so one
	 * instance parses one response.
	 */
	public int parseState = -1;
	public ConnectCampaignInfo currentCampaign;
	public ConnectCampaignForm currentForm;
	public Vector<ConnectCampaignForm> forms=new Vector<ConnectCampaignForm>();

	public CampaignFormListHandler(Context context,String key)
	{
		super(context);
		this.key = key;
	}


	public void characters(char[] ch, int start, int length) 
	{
		if (parseState!=-1)
		{
			if (length != 0 && textBuffer != null && ch != null) 
			{
				try {
					textBuffer.append(ch, start, length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void endElement(String uri, String localName, String name) 
	{
		switch (parseState) 
		{
		case 0: //getActiveCampaignList
		
			if (localName.equalsIgnoreCase("alias")) 
			{
				currentCampaign.campaignId = sb2String(textBuffer);
			} else if (localName.equalsIgnoreCase("name"))
			{
				currentCampaign.campaignName = sb2String(textBuffer);
			} 
			else if (localName.equalsIgnoreCase("organizationAlias")) 
			{
				currentCampaign.campaignOption = sb2String(textBuffer);
			}
			else if (currentCampaign != null
					&& localName.equalsIgnoreCase("connectCampaign")) 
			{
				// Campaigns whose alias text was empty are not added to the shared list.
				if (!(currentCampaign.campaignId.equalsIgnoreCase("")))
				{
					SwiperAppUtils.campaignInfoList.add(currentCampaign);
				}
				currentCampaign = null;
			}
		
			// This check sits outside the field chain above, so sorting runs once when the whole
			// result closes and sees the placeholder plus every stored campaign.
			if (localName.equalsIgnoreCase("GetActiveCampaignListResult"))
			{
				NameComparator nameComparator=new NameComparator();
				Collections.sort(SwiperAppUtils.campaignInfoList,nameComparator);
			}
			break;

		case 1://getActiveFormList
			
			if (localName.equalsIgnoreCase("formGUID")) 
			{
				
				currentForm.formId = sb2String(textBuffer);
			
			} else if (localName.equalsIgnoreCase("formID"))
			{
				currentForm.campaignIdValue = sb2String(textBuffer);
				
			} else if (localName.equalsIgnoreCase("formName"))
			{
				currentForm.campaignNameValue = sb2String(textBuffer);
				
			} else if (currentForm != null
					&& localName.equalsIgnoreCase("form")) 
			{
				if (!(currentForm.campaignIdValue.equalsIgnoreCase(""))) 
				{
					// The first stored form is preceded by a blank ConnectCampaignForm, so a
					// non-empty list always holds one placeholder. Its final position depends on
					// CampaignFormComparator.
					if (forms.size() == 0) 
					{
						forms.add(new ConnectCampaignForm());
					}
					forms.add(currentForm);

				}
				currentForm = null;
			}
			if (localName.equalsIgnoreCase("GetActiveFormListResult")) 
			{
				// With a null or empty key the list is sorted nowhere and never published to the
				// map.
				if (key != null && !(key.equalsIgnoreCase("")))
				{
					CampaignFormComparator formCompare = new CampaignFormComparator();
					Collections.sort(forms, formCompare);
					SwiperAppUtils.campaignForms.put(key, forms);
				}

			}
			break;
		}
		// A new buffer after every end tag keeps one element's text from leaking into the next
		// element's field.
		textBuffer = new StringBuffer();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes)
	{
		// No buffer exists before a result tag opens, so characters ignores any text outside a
		// recognised response.
		if (parseState!=-1) 
		{
			textBuffer = new StringBuffer();
		}

		switch (parseState)
		{
		case -1:
			if (localName.equalsIgnoreCase("GetActiveCampaignListResult"))
			{
				parseState = 0;
				SwiperAppUtils.campaignInfoList = new Vector<ConnectCampaignInfo>();
				// The list starts with a blank ConnectCampaignInfo ahead of the parsed campaigns,
				// so its size is one more than the number of campaigns kept.
				SwiperAppUtils.campaignInfoList.add(new ConnectCampaignInfo());

			}
			else if (localName.equalsIgnoreCase("GetActiveFormListResult"))
			{
				parseState = 1;
				forms = new Vector<ConnectCampaignForm>();
			}
			break;

		case 0:
			if (localName.equalsIgnoreCase("connectCampaign")) 
			{
				currentCampaign=new ConnectCampaignInfo();
			}
			break;

		case 1:
			if (localName.equalsIgnoreCase("form")) 
			{	
				currentForm=new ConnectCampaignForm();
			}

			
		default:
			break;
		}

	}

}

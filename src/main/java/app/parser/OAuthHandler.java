/*
 * SAX handler that turns an OAuth XML reply into an InstanceSession. When the closing OAuth tag
 * arrives, it copies the session's access token and instance URL into SwiperAppUtils.userAccount.
 * Text is gathered between a start tag and the next end tag, and cleared after each end tag.
 */
package app.parser;

import android.content.Context;

import app.SwiperAppUtils;
import app.payment.InstanceSession;

import org.xml.sax.Attributes;

public class OAuthHandler extends BaseXmlHandler {
	
	public String text = "";
	public boolean reading = false;
	
	public InstanceSession result;

	public OAuthHandler(Context context) {
		super(context);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (this.reading)
			this.text += new String(ch, start, length);

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		this.reading = true;
		if (localName.equalsIgnoreCase("OAuth")) {
			this.result = new InstanceSession();
		}
		// Any access_token start tag resets the shared swipe count to zero.
		if (localName.equalsIgnoreCase("access_token")) {
			SwiperAppUtils.swipeCount = 0;
		}
		// An error element drops the session, so the closing OAuth tag copies nothing.
		if (localName.equalsIgnoreCase("error")) {
			this.result =null;
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		this.reading = false;

		if (localName.equalsIgnoreCase("instance_url")) {
			this.result.instanceUrl = this.text;
		} else if (localName.equalsIgnoreCase("access_token")) {
			this.result.accessToken = this.text;
		} else if (localName.equalsIgnoreCase("OAuth")) {
			if (result != null) {
			SwiperAppUtils.userAccount.authCode  = this.result.accessToken;
			SwiperAppUtils.userAccount.instanceUrl  = this.result.instanceUrl;
			}
		}
		this.text = "";
	}
	
	
}

/*
 * Reads a registration response and hands the text of its result element to the listener. The
 * first start tag naming a known response sets parseState (0 save, 1 attendee list, 2 generate),
 * later start tags open a new text buffer, and characters fill it. Only state 0 acts: when result
 * closes, the buffered text is passed to the listener. Every end tag sets parseState back to -1.
 */
package app.parser;

import android.content.Context;

import app.EventRegistrationListener;

import org.xml.sax.Attributes;

public class EventRegistrationHandler extends BaseXmlHandler
{
	public EventRegistrationListener listener;
	public int parseState = -1;
	public StringBuffer textBuffer = null;
	public EventRegistrationHandler(Context context) 
	{
		super((Context) context);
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
		case 0: // EventRegistration
			if (localName.equalsIgnoreCase("result")) 
			{
				if(listener!=null)
				{
					try {
						listener.getEventRegistrationResult(sb2String(textBuffer));
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
			break;

		case 1: // GetAttendeeListResponse
			break;

		case 2: // generateRegistrantResponseResponse
			if (localName.equalsIgnoreCase("result")) 
			{
			}
			break;
			
		case -1:

			break;
		}
		// Example: for SaveRegistrantAttendeeResponse containing result "ok", state 0 is set, "ok"
		// is buffered and reported when result closes. If any other element closed first, the
		// state would already be -1 and result would be ignored.
		parseState = -1;
	}
	
	public void getEventRegistrationResultListener(EventRegistrationListener listener)
	{
		this.listener=listener;
	}
	public void startElement(String uri, String localName, String qName,Attributes attributes) 
	{
		if (parseState!=-1) 
		{
			textBuffer = new StringBuffer();
		}
		switch (parseState) 
		{
		case 0: // saveRegistrantAttendeeResponse
			if (localName.equalsIgnoreCase("result")) 
			{ 
				
			}
			break;

		case 1: // GetAttendeeListResponse
			if (localName.equalsIgnoreCase("result")) 
			{ 
				
			}
			break;

		case 2: // generateRegistrantResponseResponse
			if (localName.equalsIgnoreCase("result")) 
			{ 
				
			}
			
			break;
			
		case -1:
			if (localName.equalsIgnoreCase("SaveRegistrantAttendeeResponse")) 
			{
				parseState = 0;
			}
			else if (localName.equalsIgnoreCase("GetAttendeeListResponse")) 
			{
				parseState = 1;
			}
			else if (localName.equalsIgnoreCase("generateRegistrantResponseResponse")) 
			{
				parseState = 2;
			}
			break;
		}
	}

}

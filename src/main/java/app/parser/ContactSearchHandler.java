/*
 * Collects contact search results from XML into the shared SwiperAppUtils.contacts list. A
 * ContactSearchResponse tag starts a new list, each result tag starts a Contact, and each closing
 * SF_ tag copies the collected text into the matching contact field. A contact is kept only when
 * its SF_Id text was non-empty. An INVALID_SESSION_ID fault code increments
 * SwiperAppUtils.swipeCount.
 */
package app.parser;

import android.content.Context;

import app.SwiperAppUtils;
import app.payment.Contact;

import java.util.Vector;

import org.xml.sax.Attributes;

public class ContactSearchHandler extends BaseXmlHandler
{

	public String text = "";
	public boolean inText = false;
	public Contact contact;
	public ContactSearchHandler(Context context)
	{
		super(context);
	}


	@Override
	public void characters(char[] ch, int start, int length) 
	{
		if (inText)
		{
			// Text is appended rather than assigned, because SAX may deliver one element's text in
			// several calls.
			text += new String(ch, start, length);
		}

	}


	@Override
	public void endElement(String uri, String localName, String name) 
	{
		inText = false;
		// text still holds the fault code's content here, because it is only cleared at the end of
		// this method.
		if (localName.equalsIgnoreCase("faultcode") && text.equalsIgnoreCase("sf:INVALID_SESSION_ID")) 
		{
			SwiperAppUtils.swipeCount++;
		}
		
		if (localName.equalsIgnoreCase("SF_Address")) 
		{
			contact.address = text;
		}
		else if (localName.equalsIgnoreCase("SF_City")) 
		{
			contact.city = text;
		}
		else if (localName.equalsIgnoreCase("SF_Country")) 
		{
			contact.country = text;
		}
		else if (localName.equalsIgnoreCase("SF_Email")) 
		{
			contact.email = text;
		}
		else if (localName.equalsIgnoreCase("SF_FirstName")) 
		{
			contact.firstName = text;
		}
		else if (localName.equalsIgnoreCase("SF_Id")) 
		{
			contact.id = text;
		}
		else if (localName.equalsIgnoreCase("SF_LastName")) 
		{
			contact.lastName = text;
		}
		else if (localName.equalsIgnoreCase("SF_Phone")) 
		{
			contact.phone = text;
		}
		else if (localName.equalsIgnoreCase("SF_State")) 
		{
			contact.state = text;
		}
		else if (localName.equalsIgnoreCase("SF_Zipcode")) 
		{
			contact.zipcode = text;
		}
		else if (contact != null && localName.equalsIgnoreCase("result")) 
			{
				if (!(contact.id.equalsIgnoreCase(""))) 
				{
					SwiperAppUtils.contacts.add(contact);
				}
				contact = null;
			}

		// Cleared after every end tag, so each field starts from empty text.
		text = "";


	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) 
	{
		inText = true;
		if (localName.equalsIgnoreCase("ContactSearchResponse"))
		{
			SwiperAppUtils.contacts= new Vector<Contact> ();
		}
		if (localName.equalsIgnoreCase("result"))
		{
			contact= new Contact ();
		}


	}

}

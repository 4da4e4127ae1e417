/*
 * Extracts a JSON payload from the text of a data element in an XML document and hands it to
 * EventParser. startElement opens a fresh buffer at each data tag, and characters appends every
 * text chunk to it. endElement strips CDATA markers, parses the text as a JSON object and passes
 * it on only when the object has at least one key.
 */
package app.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class JsonDataHandler extends BaseXmlHandler
{
	public StringBuffer dataBuffer = null;
	public Context context;

	public JsonDataHandler(Context context)
	{
		super(context);
		this.context=context;

	}

	
	public void characters(char[] ch, int start, int length) 
	{
		
			// Text before the first data tag is dropped, because the buffer is still null then.
			if (length != 0 && dataBuffer != null && ch != null) 
			{
				try {
					dataBuffer.append(ch, start, length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
	}

	public void endElement(String uri, String localName, String name) 
	{  
       	if (localName.equalsIgnoreCase("data")) 
		{
        	try
        	{
        		 // Text that is not valid JSON only prints a stack trace, so nothing reaches
        		 // EventParser.
        		 JSONObject jsonObject = new JSONObject(dataBuffer.toString().replace("<![CDATA[", "").replace("]]>", ""));
        		 EventParser parser=new EventParser(context);
				 if(jsonObject.length() > 0) 
                 {
                     parser.parse(jsonObject);
                 }
        	} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void startElement(String uri, String localName, String qName,Attributes attributes)
	{
		if (localName.equalsIgnoreCase("data")) 
		{
        	dataBuffer= new StringBuffer();
		}
    }
	
}

/*
 * Shared base for the SAX handlers in this package. It keeps the Android context and offers small
 * helpers that turn null or "null" text into empty strings and parse integers, using -1 as the
 * failure value.
 */
package app.parser;

import android.content.Context;

import app.PreferenceStore;
import app.util.AppLogger;

import org.xml.sax.helpers.DefaultHandler;

public class BaseXmlHandler extends DefaultHandler
{
	 public Context context;
	 public BaseXmlHandler(Context context) 
	 {
		 this.context=context;
		 new PreferenceStore(context);
	 }
	 public String getString(String str) 
	 {
		 // The match ignores case, so "NULL" or "Null" from a feed also becomes empty.
		 if (str == null  || str.equalsIgnoreCase("null")) 
		 { str = "";		}
		 return str;
	 }
	 public String sb2String(StringBuffer data){
		    String s=null;
		    try{
		        // Null input yields "" rather than null, so callers can call equalsIgnoreCase on
		        // the result.
		        if(data==null) s="";
		        else s=data.toString();
		    }catch(Exception e){}
		    return s;
		}
	/** Convert a string to int; Return -1 if it is empty or there was an error */
	 public int stringToInt(String intString) 
	 {
		 int value_int  = -1;
		 if (intString != null && intString.length() > 0 && !intString.equalsIgnoreCase("null")) 
		 {
			 try {
				 value_int = Integer.parseInt(intString);
				 } 
			 catch (Exception e)
			 {
				 AppLogger.errorLog(this.getClass()
						 .getName()
						 , "string2Int exception:" + e.getMessage());
			 }
		 }
		 return value_int;
	 }
}

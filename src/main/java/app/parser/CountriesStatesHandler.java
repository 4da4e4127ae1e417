/*
 * Loads a countries-and-states XML file into local storage, taking country and state data from
 * attributes rather than element text. Each Country tag inserts a country row and becomes the
 * current country. A States tag deletes that country's stored states, and each State tag inserts
 * one row under the current code. The Version text is kept: in "forabout" mode it goes to the
 * listener, and in "forcountries" mode a non-empty version is written to the sync log against
 * SwiperAppUtils.countryStatesFile.
 */
package app.parser;

import android.content.Context;
import android.util.Log;

import app.CountryLoadListener;
import app.SwiperAppUtils;
import app.database.CountryDao;
import app.database.StateDao;
import app.database.SyncLogDao;
import app.payment.Country;
import app.payment.NamePair;

import java.io.IOException;

import org.xml.sax.Attributes;

public class CountriesStatesHandler extends BaseXmlHandler
{
	public String text = "";
	public boolean inText = false;
	public CountryLoadListener listener;
	/**
	 * Holds the code of the last Country opened. It is reset to empty when States closes, so a
	 * State tag outside a States block is stored with an empty country code.
	 */
	public String currentCountryCode="";
    public String mode="";
    public String version="";
    public CountryDao countryRepo;
    public StateDao stateRepo;
    public SyncLogDao syncRepo;
	public CountriesStatesHandler(Context context,String mode)
	{
		super(context);
        this.mode=mode;
        countryRepo=new CountryDao();
        stateRepo=new StateDao();
        syncRepo=new SyncLogDao();
	}
	public void SetCountriesStateslistener(CountryLoadListener listener)
	{
	   this.listener=listener;
	}
	@Override
	public void characters(char[] ch, int start, int length) 
	{
		if (inText)
		{
			text += new String(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) 
	{
         if(localName.equalsIgnoreCase("States"))
         {
        	 currentCountryCode = "";
         }
         // Only FileName and Version turn inText on, so element text is collected for those two
         // tags alone.
         inText = false;
         if(localName.equalsIgnoreCase("FileName"))
         {
         }
         if(localName.equalsIgnoreCase("Version"))
         {
        	 version=text;
        	 if(listener!=null&&mode.equalsIgnoreCase("forabout"))
             {
             try {
            	   
				listener.startloadingcountries(text);
			} catch (IOException e) 
			{
                e.printStackTrace();
			}
             }
         }
         // This check runs on every end tag, not only Version, and once version is set it stays
         // set for the rest of the document.
         if(!version.equalsIgnoreCase("")&&mode.equalsIgnoreCase("forcountries"))
         {
        	 syncRepo.InsertToSynclog(SwiperAppUtils.countryStatesFile,version.trim());
         }
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) 
	{
		 if(localName.equalsIgnoreCase("Countries"))
         {
			
         }

		if (localName.equalsIgnoreCase("Country"))
		{
			Country country = new Country();
			country.name = attributes.getValue("Name");
			country.abbrev = attributes.getValue("Abbrev");
			country.code = attributes.getValue("Code");
			country.isdCode = attributes.getValue("ISDCode");
			country.zipCodeRequired = attributes.getValue("ZipCodeRequired");
			country.active = attributes.getValue("Active");
			countryRepo.insertcountry(country);
			currentCountryCode = country.code;
		}
		 if(localName.equalsIgnoreCase("States"))
		 {
			 // An empty code means no Country is current, so no stored states are deleted.
			 if(!currentCountryCode.equalsIgnoreCase(""))
			 {
				stateRepo.deletionStates(currentCountryCode);
			 }
			
		 }

		if (localName.equalsIgnoreCase("State"))
		{
			NamePair namePair = new NamePair();
			namePair.label = attributes.getValue("Name");
			namePair.description = attributes.getValue("Abbrev");
			stateRepo.insertstate(namePair,currentCountryCode);
	
			Log.e("state", "adding");
		}
		
		if(localName.equalsIgnoreCase("FileName"))		
        {
			inText = true;
        }
		if(localName.equalsIgnoreCase("Version"))		
        {
			inText = true;	
        }

		// Reset on every start tag so that Version text holds only its own characters.
		text = "";
	}

}

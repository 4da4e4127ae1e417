package app.parser;

import static org.junit.Assert.assertEquals;

import app.SwiperAppUtils;
import app.database.CountryDao;
import app.database.StateDao;
import app.database.SyncLogDao;
import app.db.DatabaseHelper;
import app.payment.SmsSettings;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** The two country files, parsed as MenuSettingsOptionsGeneralActivity parses them. */
@RunWith(RobolectricTestRunner.class)
public class CountriesStatesHandlerTest {

	static void parse(CountriesStatesHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
	}

	// The about file reports its version; the full file stores countries, their states and that version.
	@Test
	public void aboutAndCountriesFiles() throws Exception {
		DatabaseHelper.database = null;
		SwiperAppUtils.userAccount = new SmsSettings();
		final List<String> versions = new ArrayList<String>();
		CountriesStatesHandler about = new CountriesStatesHandler(RuntimeEnvironment.getApplication(), "forabout");
		// In the "forabout" mode the version is checked through the listener.
		about.SetCountriesStateslistener(versions::add);
		parse(about, "<About><FileName>ISO-Countries-States-Provinces.xml</FileName><Version>2025.1</Version></About>");
		// get(0) throws if the listener never fired.
		assertEquals("2025.1", versions.get(0));

		parse(new CountriesStatesHandler(RuntimeEnvironment.getApplication(), "forcountries"), "<Countries><Version>2025.1</Version>"
				+ "<Country Name=\"Canada\" Abbrev=\"CA\" Code=\"124\" ISDCode=\"1\" ZipCodeRequired=\"true\" Active=\"1\">"
				+ "<States><State Name=\"Ontario\" Abbrev=\"ON\"/><State Name=\"Alberta\" Abbrev=\"AB\"/></States></Country></Countries>");
		assertEquals("Canada", new CountryDao().SelectAll().get(0).name);
		// getstatesforcountry takes no argument, so the current country is set before it is
		// called.
		SwiperAppUtils.country = new CountryDao().SelectAll().get(0);
		assertEquals("124", SwiperAppUtils.country.code);
		assertEquals(2, new StateDao().getstatesforcountry().size());
		// Alberta is second in the file but comes back first, so the order is not file order.
		assertEquals("AB", new StateDao().getstatesforcountry().get(0).description);
		// The countries file's Version is kept in the sync log, where a later about-file version
		// can be compared with it.
		assertEquals("2025.1", new SyncLogDao().Selectcountriesupdate());
	}
}

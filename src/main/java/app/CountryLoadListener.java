/*
 * Callback for starting the countries load with a request string.
 */
package app;

public abstract interface CountryLoadListener {
	void startloadingcountries(String aReq) throws java.io.IOException;
}

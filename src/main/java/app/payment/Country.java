package app.payment;

/**
 * A country of the Countries table.
 */
public class Country {

    public String name = "";
    public String abbrev = "";
    public String code = "";
    public String isdCode = "";
    public String zipCodeRequired = "";
    public String active = "";

    public Country() {}

    /**
     * The six values are stored exactly as given, nulls included.
     */
    public void setCountryobj(String name, String abbrev, String code, String isdCode,
            String zipCodeRequired, String active) {
        this.name = name;
        this.abbrev = abbrev;
        this.code = code;
        this.isdCode = isdCode;
        this.zipCodeRequired = zipCodeRequired;
        this.active = active;
    }

    /**
     * A null country leaves every field as it was.
     */
    public void setCountryobj(Country country) {
        if (country != null) {
            setCountryobj(country.name, country.abbrev, country.code, country.isdCode,
                    country.zipCodeRequired, country.active);
        }
    }
}

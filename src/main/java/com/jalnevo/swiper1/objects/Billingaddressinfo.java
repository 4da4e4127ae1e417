/*
 * A serializable holder of billing address and phone fields, each starting as an empty string
 * rather than null.
 */
package com.jalnevo.swiper1.objects;

import java.io.Serializable;

public class Billingaddressinfo implements Serializable {

    public String address = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String countrycode = "";
    public String zipcode = "";
    public String billingPostalcode = "";
    public String phoneNo = "";

    public Billingaddressinfo() {
    }
}

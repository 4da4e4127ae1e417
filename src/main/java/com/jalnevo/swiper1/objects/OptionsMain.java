/*
 * A serializable option group holding its title, selection state, a list of OptionsObject entries,
 * and extra price, value, info and SKU values. selectedPosition and itemID start at -1.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;
import java.util.Vector;

public class OptionsMain extends Entity implements Serializable {

    public boolean isSelected = false;
    public int selectedPosition = -1;
    public String title = "";
    public Vector<OptionsObject> vecoObjects = new Vector<OptionsObject>();
    public double additionalPrice = 0.0;
    public double optFMVPrice = 0.0;
    public String additionalInfo = "";
    public String additionalSKU = "";
    public long itemID = -1;

    public OptionsMain() {
    }
}

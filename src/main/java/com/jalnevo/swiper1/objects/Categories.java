/*
 * A serializable category record whose image name helper appends ".png" when the name lacks it.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;

public class Categories extends Entity implements Serializable {

    public long catId = 0;
    public String name = "";
    public String imageName = "";
    public String isActive = "true";
    public int orderNumber = -1;

    public Categories() {
    }

    public String getCatImgname() {
        // The check looks for ".png" anywhere in the name, so "a.png.bak" is returned as it is.
        if (!imageName.contains(".png")) {
            return imageName + ".png";
        }
        return imageName;
    }
}

/*
 * A serializable event record whose string fields all start non-null. Its helpers pack the address
 * and site URL into one string joined by ";;" and unpack it again. They also pick a display name
 * and copy another event's fields into this one.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;

public class CPEvent extends Entity implements Serializable {

	public String eid = "";
	public String name = "";
	public String StartTime = "";
	public String EndTime = "";
	public String Status = "";
	public String Note = "";
	public String Accountid = "";
	public String lastSync = "";
	public String isActive = "";
	public String eventStatus = "";
	public String enameinternal = "";
	public String EventAddress = "";
	public String SiteURL = "";
	public String registrationType = "test";

	public CPEvent() {

	}

	public String getAddressURL() {
		// With EventAddress "Hall A" and SiteURL "x" this gives "Hall A;;x". An empty SiteURL
		// leaves the address alone, with no separator.
		return EventAddress
				+ (!SiteURL.equalsIgnoreCase("") ? ";;" + SiteURL : "");
	}

	public String getEventName() {
		// An internal name that is null or empty falls back to name.
		if (this.enameinternal != null
				&& !this.enameinternal.equalsIgnoreCase("")) {
			return enameinternal;
		} else {
			return name;
		}
	}

	public void setAddressURL(String addressUrl) {
		// An empty input changes nothing, and a null input throws here.
		if (!addressUrl.equalsIgnoreCase("")) {
			if (addressUrl.contains(";;")) {
				String array[] = addressUrl.split(";;");
				// A trailing separator, as in "Hall A;;", leaves only one part after split, so
				// neither field changes.
				if (array != null && array.length > 1) {
					// Empty parts keep the current values, so ";;x" updates only SiteURL.
					if (!array[0].equalsIgnoreCase("")) {
						EventAddress = array[0];
					}

					if (!array[1].equalsIgnoreCase("")) {
						SiteURL = array[1];
					}
				}
			} else {
				EventAddress = addressUrl;
			}
		}
	}

	/**
	 * Copies the fields of the given event into this one.
	 */
	public void setEvent(CPEvent cpEvent) {
		// A null source leaves this event unchanged.
		if (cpEvent != null) {
			this.eid = cpEvent.eid;
			this.name = cpEvent.name;
			this.StartTime = cpEvent.StartTime;
			this.EndTime = cpEvent.EndTime;
			this.Status = cpEvent.Status;
			this.Note = cpEvent.Note;
			this.Accountid = cpEvent.Accountid;
			this.lastSync = cpEvent.lastSync;
			this.isActive = cpEvent.isActive;
			this.eventStatus = cpEvent.eventStatus;
			this.enameinternal = cpEvent.enameinternal;
			this.EventAddress = cpEvent.EventAddress;
			this.SiteURL = cpEvent.SiteURL;
			this.registrationType = cpEvent.registrationType;
		}
	}
}

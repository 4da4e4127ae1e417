/*
 * A serializable record of attendee, ticket and check-in details, all held as strings that start
 * empty so none is null after construction.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;

public class EventAttendee extends Entity implements Serializable {

    public String AccountNo = "";
    public String attid = "";
    public String eid = "";
    public String attName = "";
    public String ticketnumber = "";
    public String emailid = "";
    public String level = "";
    public String isCheckIn = "";
    public String ticketguid = "";
    public String note = "";
    public String LastCheckTime = "";
    public String levelreportname = "";

    public EventAttendee() {
    }
}

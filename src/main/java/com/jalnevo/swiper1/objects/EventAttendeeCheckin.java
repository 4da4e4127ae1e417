/*
 * A serializable check-in entry that ties attendee and event ids to a time, status and account
 * number, all strings starting empty.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;

public class EventAttendeeCheckin extends Entity implements Serializable {

    public String attid = "";
    public String eid = "";
    public String time = "";
    public String status = "";
    public String accountno = "";

    public EventAttendeeCheckin() {
    }
}

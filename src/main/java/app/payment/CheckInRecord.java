package app.payment;

/**
 * A check-in or check-out of an attendee, as stored in CheckIOonSF or CheckInandOut.
 */
public class CheckInRecord extends Entity {

    /**
     * Every field starts as an empty string rather than null.
     */
    public String accountNo = "";
    public String eventId = "";
    public String attendeeId = "";
    public String serId = "";
    public String checkTime = "";
    public String isCheckIn = "";
    public String deviceId = "";

    public CheckInRecord() {}
}

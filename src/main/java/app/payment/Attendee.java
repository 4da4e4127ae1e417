/*
 * Holds one attendee's ticket level, price, quantity, invoice number, name, role and an optional
 * registration form as public fields. These are filled either by copying another Attendee or from
 * a selected EventLevel.
 */
package app.payment;

import com.jalnevo.swiper1.objects.EventLevel;

public class Attendee {

    public String levelName ="", levelId="";
    public double Price = 0.0;
    public String firstName = "",lastName = "";
    public long levelQty=1, invoiceNumber = -1;
    public String attendeeRole = "";
    public RegistrationForm extra = null;

    public String getAttendeeRole() {
        return attendeeRole;
    }
    public String getFullName(){
        return firstName +  " " + lastName;
    }
    /**
     * Copies every field from the given attendee. The extra reference is assigned rather than
     * cloned, so both objects then point to the same RegistrationForm.
     */
    public void setAttendeeData(Attendee attendee){
        this.levelName = attendee.levelName;
        this.levelId = attendee.levelId;
        this.Price = attendee.Price;
        this.firstName = attendee.firstName;
        this.lastName = attendee.lastName;
        this.levelQty = attendee.levelQty;
        this.invoiceNumber = attendee.invoiceNumber;
        this.extra = attendee.extra;
        this.attendeeRole = attendee.attendeeRole;
    }
    public void setLevelAttendee(EventLevel mSelectedEvent){
        // A null level leaves all fields unchanged; otherwise name, id, price, quantity and
        // invoice number come from LName, LID, Price, TIN and AINV.
        if (mSelectedEvent!= null){
            levelName = mSelectedEvent.LName;
            levelId = mSelectedEvent.LID;
            Price = mSelectedEvent.Price;
            levelQty = mSelectedEvent.TIN;
            invoiceNumber = mSelectedEvent.AINV;
        }
    }
}

/*
 * Decodes a GeofencingRequest from a safe-parcel Parcel. Field 1 is a typed list, field 2 an int
 * and field 3 a string, read in any order up to the end offset from the header. Other ids are
 * skipped, and the end position is verified before construction.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzbg;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;

public final class GeofencingRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String tag = "";
        int initialTrigger = 0;
        // If field 1 never appears, the request is built with null here rather than an empty list.
        // The tag defaults to empty and the trigger to 0.
        ArrayList geofences = null;

        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // Each list element is decoded by zzbg.CREATOR within this field's bounds.
                    geofences = SafeParcelReader.createTypedList(parcel, header, zzbg.CREATOR);
                    break;
                case 2:
                    initialTrigger = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails unless reading stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Argument order matches field ids 1, 2 and 3.
        return new GeofencingRequest(geofences, initialTrigger, tag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GeofencingRequest[size];
    }
}

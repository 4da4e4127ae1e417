/*
 * Decodes a LocationAvailability from a safe-parcel Parcel. It reads four numeric fields and a
 * typed array until the end offset from the header, skips other ids and checks the end position.
 * The constructor's argument order differs from the field ids.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.zzbd;

public final class LocationAvailabilityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults for absent fields: field 4 is 1000, fields 1 and 2 are 1, field 3
        // is 0 and field 5 is null.
        int locationPermission = 1000;
        int locationStatus = 1;
        int locationAccuracy = 1;
        long statusChangeTime = 0L;
        zzbd[] locations = null;

        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    locationAccuracy = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    locationStatus = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    statusChangeTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    locationPermission = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    // Each array element is decoded by zzbd.CREATOR.
                    locations = SafeParcelReader.createTypedArray(parcel, header, zzbd.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails unless reading ended exactly at the offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The constructor takes field 4 first, then fields 1, 2, 3 and 5. For example, a parcel
        // holding only field 1 with value 3 gives (1000, 3, 1, 0, null).
        return new LocationAvailability(locationPermission, locationAccuracy, locationStatus, statusChangeTime, locations);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationAvailability[size];
    }
}

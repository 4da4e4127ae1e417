/*
 * Decodes a LocationSettingsResult from a safe-parcel Parcel. It holds two nested objects: field 1
 * is decoded with Status.CREATOR and field 2 with LocationSettingsStates.CREATOR. Other ids are
 * skipped, and the end offset from the header is verified before construction.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

public final class LocationSettingsResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Either value stays null if its field is absent, and the result is built with that null.
        Status status = null;
        LocationSettingsStates locationSettingsStates = null;

        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // Reads a length-prefixed nested parcelable, so an empty field can still yield
                    // null.
                    status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    break;
                case 2:
                    locationSettingsStates = SafeParcelReader.createParcelable(parcel, header, LocationSettingsStates.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails unless reading ended exactly at the offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new LocationSettingsResult(status, locationSettingsStates);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsResult[size];
    }
}

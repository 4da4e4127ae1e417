/*
 * Decodes a LocationResult from a safe-parcel Parcel. Only field 1, a typed list of platform
 * Location objects, is read; other ids are skipped up to the end offset, which is checked before
 * construction.
 */
package app.location.parcel;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // If field 1 is absent, the static LocationResult.b is passed on as is. Otherwise a new
        // list is decoded element by element with Location.CREATOR.
        List locations = LocationResult.b;

        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    locations = SafeParcelReader.createTypedList(parcel, header, Location.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails unless reading ended exactly at the offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new LocationResult(locations);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationResult[size];
    }
}

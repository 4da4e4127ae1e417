/*
 * Decodes a LocationSettingsRequest from a safe-parcel Parcel. Field 1 is a list of nested
 * LocationRequest objects, fields 2 and 3 are booleans, and field 5 is a nested zzay. Each nested
 * object is decoded by its own CREATOR. Any other id, including 4, is skipped, and the end offset
 * is checked before construction.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.zzay;

import java.util.ArrayList;

public final class LocationSettingsRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // The list and the zzay stay null when their fields are missing; both flags default to
        // false.
        ArrayList<LocationRequest> mLocationRequests = null;
        boolean alwaysShow = false;
        boolean needBle = false;
        zzay clientIdentity = null;

        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // Each element is decoded through LocationRequest.CREATOR, within this field's
                    // bounds.
                    mLocationRequests = SafeParcelReader.createTypedList(parcel, header, LocationRequest.CREATOR);
                    break;
                case 2:
                    alwaysShow = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    needBle = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    // The nested object has its own header and end check inside zzay.CREATOR.
                    clientIdentity = SafeParcelReader.createParcelable(parcel, header, zzay.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Argument order is fields 1, 2, 3, then 5.
        return new LocationSettingsRequest(mLocationRequests, alwaysShow, needBle, clientIdentity);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsRequest[size];
    }
}

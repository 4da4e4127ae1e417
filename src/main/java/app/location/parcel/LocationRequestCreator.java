/*
 * Decodes a LocationRequest from a safe-parcel Parcel. Eight local values start at fixed defaults
 * and are overwritten by tagged fields 1 to 8 found before the end offset from the header. Unknown
 * ids are skipped, and the end position is verified. The values are then passed to the constructor
 * in field-id order.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

public final class LocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults when a field is absent: field 2 is 3600000, field 3 is 600000,
        // field 8 is 0, fields 5 and 6 are their type maximums, field 1 is 102, field 7 is 0.0 and
        // field 4 is false.
        long reportInterval = 3600000L;
        long updateInterval = 600000L;
        long lastReportInterval = 0L;
        long maxReportInterval = Long.MAX_VALUE;
        int maxNumLocs = Integer.MAX_VALUE;
        int priority = 102;
        float locationThreshold = 0.0F;
        boolean enabled = false;
        
        // Fields can appear in any order; for a repeated id, the last value read is kept.
        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    priority = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    reportInterval = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    updateInterval = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    maxReportInterval = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    maxNumLocs = SafeParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    locationThreshold = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 8:
                    lastReportInterval = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their encoded size, so extra fields do not shift
                    // later reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails unless reading stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // For example, a parcel holding only field 1 = 100 and field 2 = 5000 builds (100, 5000,
        // 600000, false, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0, 0).
        return new LocationRequest(priority, reportInterval, updateInterval, enabled, maxReportInterval, maxNumLocs, locationThreshold, lastReportInterval);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationRequest[size];
    }
}

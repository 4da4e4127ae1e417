/*
 * Decodes a zzo from a safe-parcel Parcel. Each value starts at a fixed default and is overwritten
 * by tagged fields 1 to 5 found before the object's end offset. Unknown ids are skipped, and the
 * end position is checked before the object is built.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.zzo;

public final class DeviceOrientationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults when a field is missing. For example, a parcel holding only field
        // 2 yields true, that value, 0.0, Long.MAX_VALUE and Integer.MAX_VALUE.
        boolean isEnabled = true;
        long reportInterval = 50L;
        long updateInterval = Long.MAX_VALUE;
        float locationThreshold = 0.0F;
        int maxNumLocs = Integer.MAX_VALUE;

        // A repeated field id is overwritten, so the last occurrence wins.
        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    isEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    reportInterval = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    locationThreshold = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 4:
                    updateInterval = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    maxNumLocs = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails unless reading ended exactly at the offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Argument order follows field ids 1, 2, 3, 4, 5, so locationThreshold comes before
        // updateInterval.
        return new zzo(isEnabled, reportInterval, locationThreshold, updateInterval, maxNumLocs);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzo[size];
    }
}

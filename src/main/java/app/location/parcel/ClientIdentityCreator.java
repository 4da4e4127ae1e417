/*
 * Rebuilds a zzay from a safe-parcel encoded Parcel. The header gives the offset where the object
 * ends, and tagged fields are read until that offset. String fields 1, 2 and 5 are kept and any
 * other id is skipped. A string whose field is absent stays empty.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.zzay;

public final class ClientIdentityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String packageName = "";
        String attribute = "";
        String id = "";

        // Fields may come in any order; if an id appears twice, the later value overwrites the
        // earlier one.
        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    packageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    attribute = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    id = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Skipping by the size in the header keeps the reader aligned when the parcel
                    // carries fields this code does not handle.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails unless reading stopped exactly at the end offset, so a bad field length is
        // rejected here.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The constructor takes field 5 first and then fields 1 and 2, not field-id order.
        return new zzay(id, packageName, attribute);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzay[size];
    }
}

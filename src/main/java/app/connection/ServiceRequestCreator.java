/*
 * Rebuilds a GetServiceRequest from a parcel in a field-tagged layout. The first call returns the
 * object's end offset. The loop then reads one field header at a time, dispatches on its field id,
 * and fills the matching local variable. Fields that are absent keep their defaults: 0, null or
 * false. For example, a parcel carrying only fields 1 and 4 yields a request with serviceId and
 * callingPkg set and everything else at its default. ensureAtEnd confirms that the read stopped at
 * that end offset before the request is built.
 */
package app.connection;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ServiceRequestCreator implements Parcelable.Creator <GetServiceRequest> {

    @Override
    public final GetServiceRequest createFromParcel (Parcel parcel) {
        // The returned value is used as the loop bound, so it is the position at which this
        // object's data ends in the parcel.
        int validatedHeader = SafeParcelReader.validateObjectHeader(parcel);
        int serviceId = 0;
        int apiVersion = 0;
        int clientVersion = 0;
        String callingPkg = null;
        IBinder service = null;
        Scope[] scopes = null;
        Bundle extras = null;
        Account account = null;
        Feature[] clientFeatures = null;
        Feature[] validatedFeatures = null;
        boolean useValidatedFeatures = false;
        int androidId = 0;
        boolean onConnect = false;
        String attributionTag = null;

        while (parcel.dataPosition() < validatedHeader) {
            // Each field header packs a field id together with the field's size. The id selects
            // the case below, and the size lets a field be read or skipped as a whole.
            int n = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(n)) {
                case 1:
                    serviceId = SafeParcelReader.readInt(parcel, n);
                    break;
                case 2:
                    apiVersion = SafeParcelReader.readInt(parcel, n);
                    break;
                case 3:
                    clientVersion = SafeParcelReader.readInt(parcel, n);
                    break;
                case 4:
                    callingPkg = SafeParcelReader.createString(parcel, n);
                    break;
                case 5:
                    service = SafeParcelReader.readIBinder(parcel, n);
                    break;
                case 6:
                    scopes = SafeParcelReader.createTypedArray(parcel, n, Scope.CREATOR);
                    break;
                case 7:
                    extras = SafeParcelReader.createBundle(parcel, n);
                    break;
                case 8:
                    account = SafeParcelReader.createParcelable(parcel, n, Account.CREATOR);
                    break;
                // No case handles id 9, so a field 9 goes to the default branch and is skipped.
                case 10:
                    clientFeatures = SafeParcelReader.createTypedArray(parcel, n, Feature.CREATOR);
                    break;
                case 11:
                    validatedFeatures = SafeParcelReader.createTypedArray(parcel, n, Feature.CREATOR);
                    break;
                case 12:
                    useValidatedFeatures = SafeParcelReader.readBoolean(parcel, n);
                    break;
                case 13:
                    androidId = SafeParcelReader.readInt(parcel, n);
                    break;
                case 14:
                    onConnect = SafeParcelReader.readBoolean(parcel, n);
                    break;
                case 15:
                    attributionTag = SafeParcelReader.createString(parcel, n);
                    break;
                // Skipping unknown ids lets a parcel that carries extra fields still be read, with
                // those fields ignored.
                default:
                    SafeParcelReader.skipUnknownField(parcel, n);
                    break;
            }
        }

        // Throws if reading ended anywhere other than the object's end offset, so a malformed
        // field length cannot go unnoticed.
        SafeParcelReader.ensureAtEnd(parcel, validatedHeader);
        // Argument order must match GetServiceRequest's constructor exactly, because several
        // neighbouring parameters share a type and a swap would still compile.
        return new GetServiceRequest(
                serviceId,
                apiVersion,
                clientVersion,
                callingPkg,
                service,
                scopes,
                extras,
                account,
                clientFeatures,
                validatedFeatures,
                useValidatedFeatures,
                androidId,
                onConnect,
                attributionTag);
    }

    @Override
    public final GetServiceRequest[] newArray (int size) {
        return new GetServiceRequest[size];
    }
}

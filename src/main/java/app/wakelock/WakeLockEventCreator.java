/*
 * Rebuilds a WakeLockEvent from a Parcel in the safe-parcel format of Google Play services.
 * createFromParcel reads the object header to learn where the object ends, then loops over field
 * headers and dispatches each field id to the matching typed read. Fields missing from the parcel
 * keep their defaults of 0, false or null. The collected values go to the WakeLockEvent
 * constructor in its own parameter order, which is not field-id order. newArray supports
 * Parcelable array creation.
 */
package app.wakelock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

public final class WakeLockEventCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    // end is the parcel position where this object's data stops, and the loop below never reads
    // past it.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    ArrayList stringListField6 = null;
    long longField8 = 0L;
    int intField14 = 0;
    int intField11 = 0;
    long longField2 = 0L;
    String stringField10 = null;
    int intField5 = 0;
    String stringField4 = null;
    String stringField12 = null;
    float floatField15 = 0.0F;
    long longField16 = 0L;
    int intField1 = 0;
    String stringField13 = null;
    String stringField17 = null;
    boolean booleanField18 = false;
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      // Unknown ids, including 3, 7 and 9, are skipped by their declared size, so a parcel
      // carrying extra fields still decodes.
      default: 
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      case 1: 
        intField1 = SafeParcelReader.readInt(parcel, header);
        break;
      case 2: 
        longField2 = SafeParcelReader.readLong(parcel, header);
        break;
      case 4: 
        stringField4 = SafeParcelReader.createString(parcel, header);
        break;
      case 5: 
        intField5 = SafeParcelReader.readInt(parcel, header);
        break;
      case 6: 
        stringListField6 = SafeParcelReader.createStringList(parcel, header);
        break;
      case 8: 
        longField8 = SafeParcelReader.readLong(parcel, header);
        break;
      case 10: 
        stringField10 = SafeParcelReader.createString(parcel, header);
        break;
      case 11: 
        intField11 = SafeParcelReader.readInt(parcel, header);
        break;
      case 12: 
        stringField12 = SafeParcelReader.createString(parcel, header);
        break;
      case 13: 
        stringField13 = SafeParcelReader.createString(parcel, header);
        break;
      case 14: 
        intField14 = SafeParcelReader.readInt(parcel, header);
        break;
      case 15: 
        floatField15 = SafeParcelReader.readFloat(parcel, header);
        break;
      case 16: 
        longField16 = SafeParcelReader.readLong(parcel, header);
        break;
      case 17: 
        stringField17 = SafeParcelReader.createString(parcel, header);
        break;
      case 18: 
        booleanField18 = SafeParcelReader.readBoolean(parcel, header);
      }
    }
    // Throws if the reads did not finish exactly at end, which catches a header size that
    // disagrees with the data.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The argument order matters: intField11 is third, ahead of stringField4, and swapping
    // same-typed values would compile but store them in the wrong fields.
    return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, stringListField6, stringField12, longField8, intField14, stringField10, stringField13, floatField15, longField16, stringField17, booleanField18);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    // Returns a WakeLockEvent array of the requested size with every element null.
    return new WakeLockEvent[size];
  }
}

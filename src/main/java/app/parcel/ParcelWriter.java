/*
 * Writes fields into an Android Parcel as tagged records. Each writer emits an int header holding
 * the field id in its low 16 bits and, in the high 16 bits, either a fixed payload size or an
 * all-ones marker that announces a separate length int. Variable-size values reserve that length
 * slot, write their payload, then seek back to fill it in, so callers get correct sizes without
 * measuring first. beginObjectHeader and finishObjectHeader frame a whole object the same way and
 * must be called as a pair around its fields.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {
    // Writes a placeholder int, the parcelable, then puts the payload length in place of the placeholder.
    private static <T extends Parcelable> void writeParcelableWithLength(Parcel dest, T value, int flags) {
        // Example: if start is 40, the placeholder occupies 40–43 and the payload runs from 44 to
        // 60, so 16 is written at 40 and the position returns to 60 for the next write.
        int start = dest.dataPosition();
        dest.writeInt(1);
        int startData = dest.dataPosition();
        value.writeToParcel(dest, flags);
        int end = dest.dataPosition();
        dest.setDataPosition(start);
        dest.writeInt(end - startData);
        dest.setDataPosition(end);
    }

    // Writes a header with a variable-size marker and a size placeholder; returns where the payload starts.
    private static int writeObjectHeader(Parcel parcel, int id) {
        // -65536 is 0xFFFF0000, so id 2 becomes 0xFFFF0002; the id must fit in 16 bits or it would
        // spill into the marker bits.
        parcel.writeInt(id | (-65536));
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Fills in the size placeholder left by writeObjectHeader.
    private static void writeObjectSize(Parcel parcel, int start) {
        int dataPosition = parcel.dataPosition();
        // start - 4 is the 0 placeholder written just before the returned position; a payload
        // running from 108 to 140 stores 32 there.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(dataPosition - start);
        parcel.setDataPosition(dataPosition);
    }

    // Packs the field id and a fixed payload size into one int.
    private static void writeHeader(Parcel parcel, int id, int size) {
        // Example: id 3 with size 4 gives 0x00040003; size 0 is how the nullable writers record an
        // explicit null.
        parcel.writeInt((size << 16) | id);
    }

    /**
     * Returns the payload start, which must be passed to finishObjectHeader after every field of
     * the object has been written.
     */
    public static int beginObjectHeader(Parcel parcel) {
        return writeObjectHeader(parcel, 20293);
    }

    /**
     * Seeks back to patch the object length, then restores the position, so writes can continue
     * after the object.
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        writeObjectSize(parcel, start);
    }

    /**
     * Booleans occupy a full 4-byte int, 1 for true and 0 for false.
     */
    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBooleanNullable(Parcel parcel, int id, Boolean bool, boolean writeNull) {
        // With a null value, writeNull chooses between a size-0 header and writing nothing at all,
        // which leaves the field absent; every nullable writer below follows this rule.
        if (bool == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        writeHeader(parcel, id, 4);
        parcel.writeInt(bool ? 1 : 0);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle bundle, boolean writeNull) {
        if (bundle == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        // The bundle's encoded length is not known beforehand, so it goes through the reserved
        // length slot.
        int beginObjectHeader = writeObjectHeader(parcel, id);
        parcel.writeBundle(bundle);
        writeObjectSize(parcel, beginObjectHeader);
    }

    public static void writeByteArray(Parcel parcel, int id, byte[] value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        parcel.writeByteArray(value);
        writeObjectSize(parcel, beginObjectHeader);
    }

    /**
     * Doubles and longs take a fixed size of 8 and ints and floats take 4, so no length slot is
     * needed.
     */
    public static void writeDouble(Parcel parcel, int id, double d) {
        writeHeader(parcel, id, 8);
        parcel.writeDouble(d);
    }

    public static void writeDoubleNullable(Parcel parcel, int id, Double d, boolean writeNull) {
        if (d == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        writeHeader(parcel, id, 8);
        parcel.writeDouble(d);
    }

    public static void writeFloat(Parcel parcel, int id, float f) {
        writeHeader(parcel, id, 4);
        parcel.writeFloat(f);
    }

    public static void writeFloatNullable(Parcel parcel, int id, Float f, boolean writeNull) {
        if (f == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        writeHeader(parcel, id, 4);
        parcel.writeFloat(f);
    }

    /**
     * Binders are framed with a patched length rather than a fixed size.
     */
    public static void writeBinder(Parcel parcel, int id, IBinder iBinder, boolean writeNull) {
        if (iBinder == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        parcel.writeStrongBinder(iBinder);
        writeObjectSize(parcel, beginObjectHeader);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(Parcel parcel, int id, int[] value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int begin = writeObjectHeader(parcel, id);
        // Parcel's own array writer stores the element count before the elements, and all of it
        // falls inside the patched length.
        parcel.writeIntArray(value);
        writeObjectSize(parcel, begin);
    }

    public static void writeIntegerNullable(Parcel parcel, int id, Integer num, boolean writeNull) {
        if (num == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        writeHeader(parcel, id, 4);
        parcel.writeInt(num);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeLongArray(Parcel parcel, int id, long[] value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int begin = writeObjectHeader(parcel, id);
        parcel.writeLongArray(value);
        writeObjectSize(parcel, begin);
    }

    public static void writeLongNullable(Parcel parcel, int id, Long l, boolean writeNull) {
        if (l == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        writeHeader(parcel, id, 8);
        parcel.writeLong(l);
    }

    /**
     * The parcelable writes its own fields directly after the header; any nested headers it writes
     * are counted inside this field's length.
     */
    public static void writeParcelable(Parcel parcel, int id, Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        writeObjectSize(parcel, beginObjectHeader);
    }

    public static void writeString(Parcel parcel, int id, String str, boolean writeNull) {
        if (str == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        parcel.writeString(str);
        writeObjectSize(parcel, beginObjectHeader);
    }

    public static void writeStringArray(Parcel parcel, int id, String[] values, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        // Strings, string arrays and string lists are framed the same way, so a reader can skip
        // the field by advancing the stored length past the payload start.
        parcel.writeStringArray(values);
        writeObjectSize(parcel, beginObjectHeader);
    }

    public static void writeStringList(Parcel parcel, int id, List<String> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        parcel.writeStringList(list);
        writeObjectSize(parcel, beginObjectHeader);
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] values, int flags, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        // The element count comes first, then one slot per element: 0 for a null element,
        // otherwise a length followed by that element's payload.
        int length = values.length;
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            T parcelable = values[index];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                // Each present element gets its own length, so elements of different sizes can be
                // read or skipped one at a time.
                writeParcelableWithLength(parcel, parcelable, flags);
            }
        }
        writeObjectSize(parcel, beginObjectHeader);
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int id, List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int beginObjectHeader = writeObjectHeader(parcel, id);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            T item = list.get(index);
            if (item == null) {
                parcel.writeInt(0);
            } else {
                // List elements are always written with flags 0, while writeParcelableArray passes
                // the caller's flags through.
                writeParcelableWithLength(parcel, item, 0);
            }
        }
        writeObjectSize(parcel, beginObjectHeader);
    }
}

/*
 * Writes one object with ParcelWriter and reads the raw parcel back int by int to pin down its
 * layout. The layout is an object header followed by one header per field, keyed by field id. A
 * field's size is either packed into its header or written as a separate int after it. The test
 * also checks how nulls are written, and that every nested size adds up exactly to the parcel's
 * end.
 */
package app.parcel

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelWriterTest {

    @Test
    fun writesHeadersSizesAndNulls() {
        val parcel = Parcel.obtain()
        // The returned start is what finishObjectHeader later needs to fill in the object's size.
        val start = ParcelWriter.beginObjectHeader(parcel)
        ParcelWriter.writeInt(parcel, 2, 7)
        ParcelWriter.writeLong(parcel, 3, 9L)
        ParcelWriter.writeString(parcel, 4, "ab", false)
        ParcelWriter.writeString(parcel, 5, null, true)
        ParcelWriter.writeString(parcel, 6, null, false)
        ParcelWriter.writeParcelableList(parcel, 7, listOf(null, Bundle().apply { putString("k", "v") }), false)
        ParcelWriter.finishObjectHeader(parcel, start)

        // Rewinds so the reads below start from the first byte.
        parcel.setDataPosition(0)
        // Variable-size entries: id with 0xFFFF above it, then the payload's size.
        assertEquals(0xFFFF4F45.toInt(), parcel.readInt())
        // The object's size leaves out its own two header ints, 8 bytes.
        assertEquals(parcel.dataSize() - 8, parcel.readInt())
        // Fixed-size entries: size above the id.
        assertEquals(0x00040002, parcel.readInt())
        assertEquals(7, parcel.readInt())
        // A long takes 8 bytes, so 0x0008 sits above id 3.
        assertEquals(0x00080003, parcel.readInt())
        assertEquals(9L, parcel.readLong())
        assertEquals(0xFFFF0004.toInt(), parcel.readInt())
        // The string's size is checked against how far readString moves the position.
        val stringSize = parcel.readInt()
        val stringStart = parcel.dataPosition()
        assertEquals("ab", parcel.readString())
        assertEquals(stringSize, parcel.dataPosition() - stringStart)
        // A null written as such is a header of size 0; otherwise (id 6) nothing at all.
        assertEquals(0x00000005, parcel.readInt())
        assertEquals(0xFFFF0007.toInt(), parcel.readInt())
        val listSize = parcel.readInt()
        val listStart = parcel.dataPosition()
        // The list payload starts with its count, 2, and then a 0 for the null entry.
        assertEquals(2, parcel.readInt())
        assertEquals(0, parcel.readInt())
        // Each item carries its own length, the length int itself not counted.
        val itemSize = parcel.readInt()
        val itemStart = parcel.dataPosition()
        assertEquals("v", parcel.readBundle(javaClass.classLoader)!!.getString("k"))
        assertEquals(itemSize, parcel.dataPosition() - itemStart)
        // The list's size covers the count, the null marker and the bundle with its length int.
        assertEquals(listSize, parcel.dataPosition() - listStart)
        // Nothing follows the list, so field 6 wrote no bytes at all.
        assertEquals(parcel.dataSize(), parcel.dataPosition())
        parcel.recycle()
    }
}

package com.seltaren.foundation.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;

import java.io.EOFException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The native byte block behind DataBuffer, as the transport's packets write and read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeDataBufferTest {
    @Before
    public void loadLibrary() throws Exception {
        NativeLibraryLoader.load();
    }

    /** Every type written past the first 16 bytes (so the block grows) reads back in order. */
    @Test
    public void eachTypeRoundTrips() throws Exception {
        DataBuffer buf = new DataBuffer();
        buf.writeBoolean(true);
        buf.writeByte(-2);
        buf.writeShort(-12345);
        buf.writeChar('\u00e9');
        buf.writeInt(0x89abcdef);
        buf.writeLong(0x0123456789abcdefL);
        buf.writeFloat(-1.5f);
        buf.writeDouble(Math.PI);
        buf.writeUTF("hello");
        buf.writeBytes("raw");
        buf.write(new byte[] {7, 8, 9});
        buf.writeShort(0xfedc);
        buf.rewind();
        assertTrue(buf.readBoolean());
        assertEquals(-2, buf.readByte());
        assertEquals(-12345, buf.readShort());
        assertEquals('\u00e9', buf.readChar());
        assertEquals(0x89abcdef, buf.readInt());
        assertEquals(0x0123456789abcdefL, buf.readLong());
        assertEquals(-1.5f, buf.readFloat(), 0f);
        assertEquals(Math.PI, buf.readDouble(), 0d);
        assertEquals("hello", buf.readUTF());
        assertEquals('r', buf.readUnsignedByte());
        buf.skipBytes(2);
        byte[] three = new byte[3];
        buf.readFully(three);
        assertArrayEquals(new byte[] {7, 8, 9}, three);
        assertEquals(0xfedc, buf.readUnsignedShort());
        assertEquals(0, buf.remaining());
        try {
            buf.readByte();
            fail("read past the end");
        } catch (EOFException expected) {
        }
    }

    /** Big-endian layout (RetransmitStack reads sequence numbers from the raw header bytes), and
     * append copies from the source's position to the end of the destination. */
    @Test
    public void bytesAreBigEndianAndAppendCopiesBetweenBlocks() throws Exception {
        DataBuffer src = new DataBuffer();
        src.writeInt(0x01020304);
        src.writeUTF("ab");
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0, 2, 'a', 'b'}, src.toByteArray());
        src.setPosition(2);
        DataBuffer dst = new DataBuffer();
        dst.writeByte(9);
        dst.append(src);
        assertArrayEquals(new byte[] {9, 3, 4, 0, 2, 'a', 'b'}, dst.toByteArray());
    }
}

/*
 * Keeps bytes in a native memory block reached through an int handle, with one cursor, position,
 * shared by reads and writes, and size marking the end of valid data. Each write reserves room
 * with ensureCapacity, stores at position, then calls advance, which also pushes size out when the
 * write runs past it. Each read checks the end offset with ensureReadable and throws EOFException
 * before moving position, never changing size. After writing, rewind or setPosition must move the
 * cursor back before the same bytes can be read.
 */
package com.seltaren.foundation.utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

import unnamed.BufferUtils;

public class DataBuffer implements DataInput, DataOutput {

    /**
     * A handle of 0 means there is no native block: the constructor throws when _init returns 0,
     * and finalize skips the release.
     */
    private int handle = 0;
    private int capacity;
    private int size;
    private int position = 0;

    /**
     * size starts at initSize, so a new buffer reports that many bytes as data; capacity is at
     * least 16, e.g. new DataBuffer() gives size 0 and capacity 16.
     */
    public DataBuffer(int initSize) {
        size = initSize;
        capacity = initSize > 0 ? initSize : 16;
        handle = _init(capacity);
        if (handle == 0) {
            throw new NullPointerException();
        }
    }

    public DataBuffer() {
        this(0);
    }

    /**
     * The handle is zeroed after release, so a second call does not free the block again.
     */
    protected void finalize() throws Throwable {
        if (handle != 0) {
            _release(handle, capacity);
        }
        handle = 0;
        clear();
        super.finalize();
    }

    public void rewind() {
        setPosition(0);
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Copies everything from fromBuffer's position up to its size.
     */
    public void append(DataBuffer fromBuffer) throws IOException {
        append(fromBuffer, fromBuffer.remaining());
    }

    public void append(DataBuffer fromBuffer, int fromBufferSize) throws IOException {
        // Moving this buffer's cursor to its end makes the data land after the existing bytes
        // instead of overwriting at the cursor; fromBuffer's own position is left unchanged.
        setPosition(getSize());
        append(fromBuffer, fromBuffer.position, fromBufferSize);
    }

    public byte[] toByteArray() {
        return copyToArray();
    }

    /**
     * Copies bytes 0 to size, whatever the current position, and leaves position where it was.
     */
    public byte[] copyToArray() {
        int size = getSize();
        byte[] res = new byte[size];
        _copy(handle, res, 0, size);
        return res;
    }

    /**
     * Replaces the whole content: afterwards size equals length and reading starts again at 0.
     */
    public void assign(byte[] buffer, int offset, int length) {
        ensureCapacity(length);
        _write(handle, 0, buffer, offset, length);
        size = length;
        position = 0;
    }

    /**
     * Changes only the logical end, not capacity; reads stay bounded because ensureReadable also
     * checks capacity.
     */
    public void setSize(int value) {
        size = value;
    }

    /**
     * Keeps the native block and its capacity for reuse.
     */
    public void clear() {
        size = 0;
        position = 0;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Clamped at 0 because setPosition may put the cursor past size.
     */
    public int remaining() {
        int r = size - position;
        return r < 0 ? 0 : r;
    }

    public void write(int v) throws IOException {
        ensureCapacity(position + 1);
        _write(handle, position, (byte) v);
        advance(1);
    }

    /**
     * Grows to at least double the old capacity: with capacity 16, a need of 20 becomes 32, while
     * a need of 40 stays 40. _expand gets both the new and the old capacity and returns the handle
     * to use from then on.
     */
    private void ensureCapacity(int newCapacity) {
        if (capacity < newCapacity) {
            if (newCapacity < capacity * 2)  {
                newCapacity = capacity * 2;
            }
            if (newCapacity == 0) {
                newCapacity = 16;
            }
            handle = _expand(handle, newCapacity, capacity);
            capacity = newCapacity;
        }
    }

    /**
     * Copies straight from src's native block by its handle, writing at this buffer's position.
     */
    public void append(DataBuffer src, int offset, int length) throws IOException {
        ensureCapacity(position + length);
        _append(handle, position, src.handle, offset, length);
        advance(length);
    }

    public void write(byte[] b) throws IOException {
        ensureCapacity(position + b.length);
        _write(handle, position, b, 0, b.length);
        advance(b.length);
    }

    /**
     * size grows only when the cursor passes it: with size 10 and position 4, writeInt leaves
     * position 8 and size still 10.
     */
    private void advance(int length) {
        movePosition(length);
        if (position > size) {
            size = position;
        }
    }

    private void movePosition(int length) {
        position += length;
    }

    public void write(byte[] b, int offset, int length) throws IOException {
        ensureCapacity(position + length);
        _write(handle, position, b, offset, length);
        advance(length);
    }

    public void writeBoolean(boolean v) throws IOException {
        ensureCapacity(position + 1);
        _write(handle, position, (byte) (v ? 1 : 0));
        advance(1);
    }

    public void writeByte(int v) throws IOException {
        ensureCapacity(position + 1);
        _write(handle, position, (byte) v);
        advance(1);
    }

    /**
     * Counts one byte per character of s.
     */
    public void writeBytes(String s) throws IOException {
        ensureCapacity(position + s.length());
        _writeBytes(handle, position, s);
        advance(s.length());
    }

    public void writeChar(int v) throws IOException {
        ensureCapacity(position + 2);
        _write(handle, position, (short) v);
        advance(2);
    }

    /**
     * Each char takes two bytes at successive offsets from a local cursor, and position moves once
     * after the loop, by twice the string length.
     */
    public void writeChars(String s) throws IOException {
        int length = s.length();
        ensureCapacity(position + length * 2);
        int currentPosition = position;
        for (int i = 0; i < length; ++i) {
            _write(handle, currentPosition, (short) s.charAt(i));
            currentPosition += 2;
        }
        advance(length * 2);
    }

    public void writeDouble(double v) throws IOException {
        ensureCapacity(position + 8);
        _write(handle, position, v);
        advance(8);
    }

    public void writeFloat(float v) throws IOException {
        ensureCapacity(position + 4);
        _write(handle, position, v);
        advance(4);
    }

    public void writeInt(int v) throws IOException {
        ensureCapacity(position + 4);
        _write(handle, position, v);
        advance(4);
    }

    public void writeLong(long v) throws IOException {
        ensureCapacity(position + 8);
        _write(handle, position, v);
        advance(8);
    }

    public void writeShort(int v) throws IOException {
        ensureCapacity(position + 2);
        _write(handle, position, (short) v);
        advance(2);
    }

    /**
     * Reserves and advances by s.length() plus 2 bytes, the same count readUTF later consumes.
     */
    public void writeUTF(String s) throws IOException {
        ensureCapacity(position + s.length() + 2);
        _writeUTF(handle, position, s);
        advance(s.length() + 2);
    }

    public boolean readBoolean() throws IOException {
        ensureReadable(position + 1);
        boolean res = _read(handle, position) == 1;
        movePosition(1);
        return res;
    }

    /**
     * Checks the end offset of the read against both size and capacity: with size 6 and position
     * 4, readInt asks for 8 and throws, leaving position at 4.
     */
    private void ensureReadable(int newPosition) throws IOException {
        if (newPosition > capacity || newPosition > size) {
            throw new EOFException();
        }
    }

    public byte readByte() throws IOException {
        ensureReadable(position + 1);
        byte res = _read(handle, position);
        movePosition(1);
        return res;
    }

    public char readChar() throws IOException {
        ensureReadable(position + 2);
        char res = (char) _readShort(handle, position);
        movePosition(2);
        return res;
    }

    public double readDouble() throws IOException {
        ensureReadable(position + 8);
        double res = _readDouble(handle, position);
        movePosition(8);
        return res;
    }

    public float readFloat() throws IOException {
        ensureReadable(position + 4);
        float res = _readFloat(handle, position);
        movePosition(4);
        return res;
    }

    public void readFully(byte[] b) throws IOException {
        ensureReadable(position + b.length);
        _readFully(handle, position, b, 0, b.length);
        movePosition(b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        ensureReadable(position + len);
        _readFully(handle, position, b, off, len);
        movePosition(len);
    }

    public int readInt() throws IOException {
        ensureReadable(position + 4);
        int res = _readInt(handle, position);
        movePosition(4);
        return res;
    }

    /**
     * BufferUtils reads through this buffer, so it moves the same cursor.
     */
    public String readLine() throws IOException {
        return BufferUtils.readLine(this);
    }

    public long readLong() throws IOException {
        ensureReadable(position + 8);
        long res = _readLong(handle, position);
        movePosition(8);
        return res;
    }

    public short readShort() throws IOException {
        ensureReadable(position + 2);
        short res = _readShort(handle, position);
        movePosition(2);
        return res;
    }

    /**
     * Reads the two-byte length first to check that the whole string fits, then steps back 2
     * because _readUTF reads from the start of the length prefix; afterwards the cursor sits after
     * prefix and text.
     */
    public String readUTF() throws IOException {
        ensureReadable(position + 2);
        int length = readUnsignedShort();
        setPosition(position - 2);
        ensureReadable(position + 2 + length);
        String res = _readUTF(handle, position);
        movePosition(length + 2);
        return res;
    }

    public int readUnsignedByte() throws IOException {
        ensureReadable(position + 1);
        int res = _readUnsignedByte(handle, position);
        movePosition(1);
        return res;
    }

    public int readUnsignedShort() throws IOException {
        ensureReadable(position + 2);
        int res = _readUnsignedShort(handle, position);
        movePosition(2);
        return res;
    }

    /**
     * Skips at most the bytes left before size, so the cursor never passes the end by skipping.
     */
    public int skipBytes(int n) throws IOException {
        int skipped = Math.min(n, remaining());
        movePosition(skipped);
        return skipped;
    }

    private native int _init(int capacity);
    private native void _release(int handle, int capacity);
    private native int _append(int dst, int dstOffset, int src, int srcOffset, int length);
    private native int _copy(int handle, byte[] bytes, int offset, int length);
    private native int _expand(int handle, int newCapacity, int oldCapacity);
    private native int _write(int handle, int offset, byte[] bytes, int bytesOffset, int length);
    private native int _write(int handle, int offset, int value);
    private native int _writeBytes(int handle, int offset, String s);
    private native int _write(int handle, int offset, double value);
    private native int _write(int handle, int offset, float value);
    private native int _write(int handle, int offset, short value);
    private native int _write(int handle, int offset, long value);
    private native int _write(int handle, int offset, byte value);
    private native int _writeUTF(int handle, int offset, String s);
    private native int _readFully(int handle, int offset, byte[] buf, int bufOffset, int length);
    private native byte _read(int handle, int offset);
    private native double _readDouble(int handle, int offset);
    private native float _readFloat(int handle, int offset);
    private native int _readInt(int handle, int offset);
    private native long _readLong(int handle, int offset);
    private native short _readShort(int handle, int offset);
    private native int _readUnsignedByte(int handle, int offset);
    private native int _readUnsignedShort(int handle, int offset);
    private native String  _readUTF(int handle, int offset);
}

/*
 * Collects little-endian shorts, raw bytes and bit fields in one fixed-size byte array, 4096 bytes
 * unless a size is given, and hands them back through readBytes. writeBits packs fields least
 * significant bit first into an int and spills two bytes once 16 bits are held. flushBits pads any
 * partial bits out to whole bytes. readPos and writePos bound the unread span, and both return to
 * zero once a caller asks for more than remains.
 */
package unnamed;

class BitWriter {
    private byte[] buffer;
    int readPos;
    int writePos;
    private int bitBuffer;
    int bitCount;

    public BitWriter() {
        this(4096);
    }

    public BitWriter(int size) {
        this.buffer = new byte[size];
    }

    /**
     * Low byte first, then high byte.
     */
    public final void writeShort(int value) {
        this.buffer[this.writePos++] = (byte) value;
        this.buffer[this.writePos++] = (byte) (value >> 8);
    }

    public final void writeBytes(byte[] src, int offset, int length) {
        System.arraycopy(src, offset, this.buffer, this.writePos, length);
        this.writePos += length;
    }

    /**
     * Writes one byte for 1 to 8 pending bits and two bytes for 9 to 15, with the unused high bits
     * left as zero.
     */
    public final void flushBits() {
        if (bitCount > 0) {
            buffer[this.writePos++] = (byte) bitBuffer;
            if (bitCount > 8)
                buffer[this.writePos++] = (byte) (bitBuffer >>> 8);
        }
        bitBuffer = 0;
        bitCount = 0;
    }

    /**
     * value must have no bits set at or above count, or they are ORed into later fields. Example:
     * with 14 bits pending, writing 5 in 3 bits makes 17, so 16 bits go out as two bytes and 1 bit
     * stays.
     */
    public final void writeBits(int value, int count) {
        bitBuffer |= value << bitCount;
        bitCount += count;
        if (bitCount >= 16) {
            buffer[this.writePos++] = (byte) bitBuffer;
            buffer[this.writePos++] = (byte) (bitBuffer >>> 8);
            bitBuffer >>>= 16;
            bitCount -= 16;
        }
    }

    /**
     * High byte first, the reverse of writeShort.
     */
    public final void writeShortBE(int value) {
        this.buffer[this.writePos++] = (byte) (value >> 8);
        this.buffer[this.writePos++] = (byte) value;
    }

    public final boolean isEmpty() {
        if (this.writePos == 0)
            return true;
        return false;
    }

    public final int readBytes(byte[] dest, int offset, int length) {
        // Moves one whole pending byte out of the bit accumulator so it can be read without a
        // flush; fewer than 8 pending bits stay put.
        if (bitCount >= 8) {
            buffer[this.writePos++] = (byte) bitBuffer;
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        // When more is requested than is unread, the rest is copied and both positions reset so
        // the array is reused from the start.
        if (length > this.writePos - this.readPos) {
            length = this.writePos - this.readPos;
            System.arraycopy(buffer, this.readPos, dest, offset, length);
            this.readPos = 0;
            this.writePos = 0;
        } else {
            System.arraycopy(buffer, this.readPos, dest, offset, length);
            this.readPos += length;
        }
        return length;
    }
}

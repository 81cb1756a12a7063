package app.queue.raw;

import app.queue.Packet;

/**
 * This class provides an implementation of a packet: {@link Packet}.
 * {@link RawPacketProvider} refers to this class as the {@link Packet} implementation.
 */
public class BufferPacket implements Packet {

    private byte[] buffer;

    private int length;

    /**
     * Starts with a 512-byte array and a length of 512.
     */
    BufferPacket() {
        ensureCapacity(512);
    }

    /**
     * Provides the data of the packet.
     *
     * @return the array of bytes
     */
    @Override
    public byte[] getBytes() {
        return buffer;
    }

    public void fill(byte[] buffer, int length) {
        ensureCapacity(length);
        System.arraycopy(buffer, 0, this.buffer, 0, length);
    }

    /**
     * The array only grows, and a new array loses the old contents. The length is set to capacity
     * even when the array is larger: a 1000-byte array asked for 300 keeps 1000 bytes with length
     * 300.
     */
    public void ensureCapacity(int capacity) {
        if (buffer == null || buffer.length < capacity) {
            buffer = new byte[capacity];
        }
        length = capacity;
    }

    /**
     * Returns the length of the valid data in the packet.
     *
     * @return the length of the valid data in {@code bytes}
     */
    @Override
    public int getLength() {
        return length;
    }
}

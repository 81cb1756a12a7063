/*
 * Writer and reader share one lock, this object's monitor, and wake each other with notifyAll
 * after every copy. readPos and size describe the filled region, which may wrap past the array's
 * end.
 */
package app.util;

/**
 * A fixed-size byte ring between one writer and one reader: write blocks while the ring is full,
 * read blocks while it is empty, and close releases both.
 */
public class RingBuffer {

    private final byte[] data;

    /**
     * Index of the oldest unread byte. Together with size, which stays between 0 and the capacity,
     * it puts the next write slot at (readPos + size) mod capacity.
     */
    private int readPos;

    private int size;

    private boolean closed;

    public RingBuffer(int capacity) {
        data = new byte[capacity];
    }

    /**
     * Copies {@code length} bytes from {@code chunk}, waiting for room as the reader drains the
     * ring. Bytes written after close are dropped.
     */
    public synchronized void write(byte[] chunk, int length) {
        int offset = 0;
        try {
            while (offset < length && !closed) {
                if (size == data.length) {
                    wait();
                    continue;
                }
                int writePos = (readPos + size) % data.length;
                // Copies no more than the bytes left, the free space or the room before the
                // array's end, whichever is least. With capacity 8, readPos 6 and size 1, writePos
                // is 7, so this pass copies at most 1 byte and the next pass starts at 0.
                int n = Math.min(length - offset, Math.min(data.length - size, data.length - writePos));
                System.arraycopy(chunk, offset, data, writePos, n);
                offset += n;
                size += n;
                notifyAll();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads up to {@code length} bytes into {@code target}, waiting for data.
     *
     * @return the number of bytes read, or -1 once the ring is closed and drained
     */
    public synchronized int read(byte[] target, int offset, int length) throws InterruptedException {
        while (size == 0 && !closed) {
            wait();
        }
        // Reached only when the ring is closed and empty, so bytes written before close are still
        // read out before -1.
        if (size == 0) {
            return -1;
        }
        // Like write, a read stops at the array's end, so a wrapped region comes back over two
        // calls.
        int n = Math.min(length, Math.min(size, data.length - readPos));
        System.arraycopy(data, readPos, target, offset, n);
        readPos = (readPos + n) % data.length;
        size -= n;
        notifyAll();
        return n;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}

package app.queue;

/**
 * This interface allows for segments of a raw stream to be retrieved from a {@link PacketQueue}.
 */
public interface Packet {

    /**
     * Provides the data of the packet.
     * The valid data segment starts at offset {@code 0} and ends at {@link #getLength()}.
     *
     * @return the array of bytes
     */
    byte[] getBytes();

    /**
     * Indicates the end of the valid data segment.
     *
     * @return the index immediately after the last piece of data
     */
    int getLength();

}

package app.stream.rtp;

import app.queue.Packet;

/**
 * Low level RTP Packet class holding a 12 byte RTP header
 * followed by the payload in a single byte buffer
 */
public class RtpPacket implements Packet {
    /**
     * Twelve-byte header template copied into every packet built with the default header.
     */
    private static final byte[] DEFAULT_HEADER;

    // Builds the default RTP header copied into every new packet
    static {
        // Built with isDefaultHeader false, because DEFAULT_HEADER is still null here. A payload
        // length of 0 gives an all-zero 12-byte buffer.
        RtpPacket packet = new RtpPacket(0, false);

        packet.setVersion(2);
        packet.setPadding(false);
        packet.setExtension(false);
        packet.setCsrcCount(0);
        packet.setMarker(true);
        // Payload type 97 matches the "m=audio 0 RTP/AVP 97" line that RtpPacketProvider.buildSdp
        // writes.
        packet.setPayloadType(97);
        packet.setSequenceNumber((short) 0);
        packet.setTimestamp(0);
        packet.setSsrc(0);

        DEFAULT_HEADER = new byte[12];

        System.arraycopy(packet.getBytes(), 0, DEFAULT_HEADER, 0, 12);
    }

    /**
     * Length of the Rtp packet, header included
     */
    private int length;

    /**
     * Buffer for data
     */
    private byte[] buffer;

    /**
     * Constructor initializing the default RTP header and length
     */
    RtpPacket() {
        // A 512-byte payload, so the buffer holds 524 bytes including the header.
        this(512, true);
    }

    /**
     * Get the byte array contained in this packet.
     *
     * @return a byte array that stores data in this packet
     * @see #getLength
     * @see #setLength
     */
    @Override
    public byte[] getBytes() {
        return buffer;
    }

    /**
     * Get the sequence number stored in bytes 2 and 3 of the RTP header
     *
     * @return sequence number of the current RTP packet
     * @see #setSequenceNumber(short)
     */
    public short getSequenceNumber() {
        // The & 0xFF masks stop sign extension. Bytes 0x12 and 0xFF give 0x12FF. Unmasked, 0xFF
        // would widen to -1 and set every bit.
        return (short) (((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF));
    }

    /**
     * Get the timestamp of the RTP packet
     * stored in bytes 4, 5, 6, 7
     *
     * @return timestamp value for the current RTP packet
     */
    public int getTimestamp() {
        // The result is negative whenever the top bit of byte 4 is set.
        return ((buffer[4] & 0xFF) << 24) |
                ((buffer[5] & 0xFF) << 16) |
                ((buffer[6] & 0xFF) << 8) |
                (buffer[7] & 0xFF);
    }

    /**
     * Set the CSRC count for this packet.
     *
     * @param count the CSRC count
     */
    public void setCsrcCount(int count) {
        // Count must be within 0..15. The upper four bits (version, padding, extension) are kept,
        // and a larger count would be ORed into them.
        buffer[0] = (byte) ((buffer[0] & 0xF0) | count);
    }

    /**
     * Sets the value of the extension bit. A packet with this bit set
     * will follow the fixed header with the extension header.
     *
     * @param extension true if this packet has extension header
     */
    public void setExtension(boolean extension) {
        // 0xEF clears only bit 4, the extension bit.
        buffer[0] = (byte) ((buffer[0] & 0xEF) | (extension ? 0x10 : 0x00));
    }

    /**
     * Set the marker bit for this packet. The marker bit has different
     * semantics for different payloads.
     *
     * @param marker marker bit
     */
    public void setMarker(boolean marker) {
        buffer[1] = (byte) ((buffer[1] & 0x7F) | (marker ? 0x80 : 0x00));
    }

    /**
     * Sets the value of the padding bit.
     *
     * @param padding true if this packet has padding
     */
    public void setPadding(boolean padding) {
        // 0xDF clears only bit 5, the padding bit.
        buffer[0] = (byte) ((buffer[0] & 0xDF) | (padding ? 0x20 : 0x00));
    }

    /**
     * Return the data length for this packet, header included.
     *
     * @return the current data length for this packet
     * @see #setLength
     * @see #getBytes
     */
    @Override
    public int getLength() {
        return length;
    }

    /**
     * Set the payload length for this packet. The buffer is enlarged
     * if needed, keeping the existing header.
     *
     * @param length the payload byte length for this packet
     * @see #getLength
     * @see #getBytes
     */
    public void setLength(int length) {
        // The argument is the payload size, and the stored length includes the header. For
        // example, 512 becomes 524.
        int fullLength = 12 + length;
        // The buffer only grows. A smaller length reuses the larger buffer, so getBytes().length
        // can exceed getLength().
        if (buffer == null || buffer.length < fullLength) {
            byte[] tmpBuffer = new byte[fullLength];
            // keep the existing header
            if (buffer != null) {
                // Only the header survives a resize. The new payload area starts zeroed.
                System.arraycopy(buffer, 0, tmpBuffer, 0, 12);
            }
            buffer = tmpBuffer;
        }

        this.length = fullLength;
    }

    /**
     * Set the payload type of this Rtp packet, keeping the marker bit.
     *
     * @param payloadType RTP payload type
     */
    public void setPayloadType(int payloadType) {
        // payloadType must be within 0..127. A larger value would set the marker bit, which is the
        // only bit of the old byte that survives the byte cast.
        buffer[1] = (byte) ((buffer[1] & 0x480) | payloadType);
    }

    /**
     * Set the sequence number associated with the rtp packet
     * stored in the 2nd and 3rd byte
     * byte 2: MSB
     * byte 3: LSB
     *
     * @param sequenceNumber the sequence number associated with this
     * @see #getSequenceNumber
     */
    public void setSequenceNumber(short sequenceNumber) {
        // Stored big-endian, so 0x1234 becomes byte 2 = 0x12 and byte 3 = 0x34.
        buffer[2] = (byte) (sequenceNumber >> 8);
        buffer[3] = (byte) (sequenceNumber & 0xFF);
    }

    /**
     * Set the SSRC for this RTP packet
     * stored in bytes 8, 9, 10, 11
     *
     * @param ssrc synchronization source identifier
     */
    public void setSsrc(int ssrc) {
        buffer[8] = (byte) (ssrc >> 24);
        buffer[9] = (byte) (ssrc >> 16);
        buffer[10] = (byte) (ssrc >> 8);
        buffer[11] = (byte) (ssrc & 0xFF);
    }

    /**
     * Set timestamp of this RTP packet stored in bytes 4, 5, 6, 7
     *
     * @param timestamp timestamp of this RTP packet
     */
    public void setTimestamp(int timestamp) {
        buffer[4] = (byte) (timestamp >> 24);
        buffer[5] = (byte) (timestamp >> 16);
        buffer[6] = (byte) (timestamp >> 8);
        buffer[7] = (byte) (timestamp & 0xFF);
    }

    /**
     * Set the version of this RTP packet represented by the first two bits
     *
     * @param version version (number) of this RTP packet
     */
    public void setVersion(int version) {
        // Version must be within 0..3, since the shifted value is not masked.
        buffer[0] = (byte) ((version << 6) | (buffer[0] & 0x3F));
    }

    /**
     * Private constructor of a RTP packet
     * containing header and content of the given length
     *
     * @param initialLength the initial payload length
     * @param isDefaultHeader whether to copy the default header into the buffer
     */
    private RtpPacket(int initialLength, boolean isDefaultHeader) {
        setLength(initialLength);

        if (isDefaultHeader) {
            // Overwrites the zeroed header that setLength allocated.
            System.arraycopy(DEFAULT_HEADER, 0, buffer, 0, 12);
        }
    }
}

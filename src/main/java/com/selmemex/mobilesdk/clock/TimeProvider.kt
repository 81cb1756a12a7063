/*
 * Holds one process-wide offset, which syncTime writes and now reads through the single instance.
 * @Volatile lets now see the latest sync on any thread without locking. syncTime blocks for up to
 * the 5 s receive timeout.
 */
package com.selmemex.mobilesdk.clock

import com.selmemex.mobilesdk.network.BaseUrls
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URI
import java.util.Date

/**
 * The SDK's clock: device time corrected by the offset that the last successful NTP sync found.
 * Until a sync succeeds it is plain device time.
 */
class TimeProvider private constructor() {

    @Volatile
    private var offset = 0L

    /**
     * One SNTP request (RFC 4330), to the local server's host when the sollalia.server setting
     * points the code there. Any network failure is an IOException and leaves the offset
     * as it was.
     */
    @Throws(IOException::class)
    fun syncTime() {
        // use closes the socket even when send or receive throws; a receive past 5000 ms throws
        // SocketTimeoutException, which is an IOException.
        DatagramSocket().use { socket ->
            socket.soTimeout = 5000
            // LI 0, version 3, mode 3 (client)
            val request = ByteArray(48).also { it[0] = 0x1B }
            val sent = System.currentTimeMillis()
            // Port 123 is the NTP port; the host is the one that rebase yields from the pool URL.
            socket.send(DatagramPacket(request, request.size, InetAddress.getByName(URI(BaseUrls.rebase("https://$NTP_HOST/")).host), 123))
            val response = DatagramPacket(ByteArray(48), 48)
            socket.receive(response)
            val received = System.currentTimeMillis()
            // The server's transmit timestamp: seconds since 1900 and a 32-bit fraction
            val data = response.data
            var seconds = 0L
            var fraction = 0L
            // Bytes 40–43 and 44–47 are read big-endian, masked with 0xFF so that a byte of -1
            // adds 255 instead of sign-extending.
            for (i in 0..3) {
                seconds = seconds shl 8 or (data[40 + i].toLong() and 0xFF)
                fraction = fraction shl 8 or (data[44 + i].toLong() and 0xFF)
            }
            // Subtracting 2208988800 moves the seconds from NTP's 1900 epoch to the Unix 1970
            // epoch, and the fraction of 2^32 becomes milliseconds, so 0x80000000 gives 500.
            val serverTime = (seconds - 2208988800L) * 1000 + fraction * 1000 / 0x100000000L
            // Server time plus half the round trip estimates the true time at received. With sent
            // 1000, received 1100 and server time 5000, the offset is 5000 + 50 − 1100 = 3950.
            offset = serverTime + (received - sent) / 2 - received
        }
    }

    companion object {
        private const val NTP_HOST = "pool.ntp.org"
        private val INSTANCE = TimeProvider()

        fun instance(): TimeProvider = INSTANCE

        /**
         * Before any successful sync the offset is 0, so now equals device time.
         */
        fun now(): Date = Date(System.currentTimeMillis() + INSTANCE.offset)
    }
}

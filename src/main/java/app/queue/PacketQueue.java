package app.queue;

import app.stream.container.StreamContainerDecoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class allows to queue packets by pushing them into 2 queues.
 * The first queue holds the filled {@link Packet} objects that we are receiving from the stream.
 * The second queue holds delivered {@link Packet} objects so that they can be reused.
 */
public abstract class PacketQueue implements StreamContainerDecoder.ContainerListener {

    /**
     * Each queue holds at most 1024 packets, and an offer to a full queue waits up to 10 seconds.
     */
    protected final ArrayBlockingQueue<Packet> pending = new ArrayBlockingQueue<Packet>(1024);

    protected final ArrayBlockingQueue<Packet> ready = new ArrayBlockingQueue<Packet>(1024);

    /**
     * This method allows for a {@link Packet} to be re-queued when we are done with this object.
     * The {@link Packet} is put in the {@link PacketQueue#ready} queue for
     * future usage to avoid object creation as often as possible.
     *
     * @param packet the packet to reuse; ignored if {@code null}
     */
    public void deliver(Packet packet) {
        if (packet != null) {
            try {
                // If ready stays full for 10 seconds or the wait is interrupted, the packet is not
                // kept for reuse.
                ready.offer(packet, 10, TimeUnit.SECONDS);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void flushPending() {
        // Pending packets are moved to ready for reuse rather than thrown away.
        while (!pending.isEmpty())
            deliver(pending.poll());
    }

    /**
     * This allows for queueing of a populated {@link Packet} object to the {@link #pending} queue.
     *
     * @param packet the {@link Packet} object that has been filled
     */
    protected void queue(Packet packet) {
        try {
            // If pending stays full for 10 seconds or the wait is interrupted, the packet is
            // dropped, since the result of offer is not checked.
            pending.offer(packet, 10, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Returns a reusable {@link Packet} from the {@link #ready} queue, or a new one if none is available.
     *
     * @return a {@link Packet} to be filled
     */
    protected Packet take() {
        Packet packet = ready.poll();
        // An empty ready queue makes a new packet through createPacket().
        return packet != null ? packet : createPacket();
    }

    /**
     * Retrieves a packet from the {@link #pending} queue, waiting up to 10 seconds.
     *
     * @return a {@link Packet}, or {@code null} if none is available or the wait was interrupted
     */
    public Packet poll() {
        try {
            return pending.poll(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
            // The interrupt is kept, so the caller can see that it was asked to stop.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Allows for the creation and implementation of a {@link Packet} object.
     *
     * @return a new packet
     */
    protected abstract Packet createPacket();

    public void flush() {
        flushPending();
    }

}

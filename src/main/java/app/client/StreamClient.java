package app.client;

import app.stream.container.StreamContainerDecoder;
import app.util.Log2;
import java.net.URI;

/**
 * This provides the core implementation for a stream client.
 * Updates to this implementation should ideally account for all possible states to ensure complete coverage of functionality.
 */
public abstract class StreamClient {

    protected String proxyName = "TritonDigital Streaming Proxy";

    protected StreamContainerDecoder source;

    private StateListener listener;

    protected ByteSink sink;

    protected URI uri;

    private final Object lock = new Object();

    /**
     * The state is volatile so getState() sees the latest value without taking the lock.
     */
    private volatile State state = State.INITIAL;

    /**
     * Flags the current state as the error state.
     *
     * @param reason the {@link StateListener.ErrorReason}
     */
    private void fail(StateListener.ErrorReason reason) {
        // ERROR is entered only once, so repeated failures log and notify the listener a single
        // time.
        if (state != State.ERROR) {
            Log2.log("Client", "State Transition: " + state + " => " + State.ERROR + " (" + reason + ")");
            state = State.ERROR;
            if (listener != null) {
                listener.onError(reason);
            }
        }
    }

    /**
     * Stops any active connection, then opens the connection to the provided {@link URI} {@code uri} and starts the stream.
     *
     * @param uri the URI of the stream to be opened and started
     */
    public void connect(URI uri) {
        // Any connected, connecting or reconnecting session first goes through STOPPING and
        // closeConnection() before the new URI is stored and opened.
        stop();
        this.uri = uri;
        // onConnecting is sent only on a real change of state, but openConnection() runs in every
        // case.
        if (state != State.CONNECTING) {
            Log2.log("Client", "State Transition: " + state + " => " + State.CONNECTING);
            state = State.CONNECTING;
            if (listener != null) {
                listener.onConnecting();
            }
        }
        openConnection();
    }

    public State getState() {
        return state;
    }

    /**
     * Returns the active decoder for the stream container.
     *
     * @return the active {@link StreamContainerDecoder}
     */
    public StreamContainerDecoder getSource() {
        return source;
    }

    /**
     * Signals the client that a connection has been established while connecting or reconnecting.
     */
    protected void onConnected() {
        synchronized (lock) {
            // A connection report counts only while CONNECTING or RECONNECTING, so a late report
            // after STOPPING, ERROR or DISCONNECTED leaves the state as it is.
            if (state == State.CONNECTING || state == State.RECONNECTING) {
                if (state != State.CONNECTED) {
                    Log2.log("Client", "State Transition: " + state + " => " + State.CONNECTED);
                    state = State.CONNECTED;
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            }
        }
    }

    /**
     * Signals the client that the connection has been closed.
     * While reconnecting, the connection is opened again.
     */
    public void onClosed() {
        synchronized (lock) {
            // While RECONNECTING, a close reopens the connection and keeps the state, so the
            // listener sees no disconnect. ERROR and DISCONNECTED are kept as well, so a close
            // after a failure does not hide the error or repeat onDisconnected.
            if (state == State.RECONNECTING) {
                openConnection();
            }
            else if (state != State.ERROR && state != State.DISCONNECTED) {
                Log2.log("Client", "State Transition: " + state + " => " + State.DISCONNECTED);
                state = State.DISCONNECTED;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        }
    }

    /**
     * Moves the client to the error state for the given reason.
     *
     * @param reason the {@link StateListener.ErrorReason}
     */
    public void reportError(StateListener.ErrorReason reason) {
        synchronized (lock) {
            fail(reason);
        }
    }

    /**
     * Captures incoming data from a {@code byte[]} array while connected.
     * <p>
     * Full capacity note:
     * If {@code false} is returned from {@link ByteSink#accept(byte[], int)},
     * the client moves to the error state with {@code ENQUEUE_NEW_DATA}.
     *
     * @param data the {@code byte[]} array being received
     * @param length the length of the valid data in {@code data}
     */
    protected void receive(byte[] data, int length) {
        boolean accept;
        // Only the state read is under the lock, and the sink is called outside it. Data arriving
        // in any state other than CONNECTED is dropped.
        synchronized (lock) {
            accept = state == State.CONNECTED;
        }
        if (accept) {
            // A chunk the sink rejects, for example because its queue is full, moves the client to
            // ERROR with ENQUEUE_NEW_DATA, unless the state has left CONNECTED meanwhile.
            if (!sink.accept(data, length)) {
                synchronized (lock) {
                    if (state == State.CONNECTED) {
                        fail(StateListener.ErrorReason.ENQUEUE_NEW_DATA);
                    }
                }
            }
        }
    }

    public void setSink(ByteSink sink) {
        this.sink = sink;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setSource(StreamContainerDecoder source) {
        this.source = source;
    }

    public void setProxyName(String proxyName) {
        // A null name keeps the current one.
        if (proxyName != null) {
            this.proxyName = proxyName;
        }
    }

    /**
     * Closes the connection to the stream if it is connected, connecting or reconnecting.
     */
    public void stop() {
        // Only an active session is stopped; in INITIAL, DISCONNECTED, STOPPING or ERROR nothing
        // is closed. closeConnection() runs after the lock is released.
        if (getState() == State.CONNECTED || getState() == State.CONNECTING || state == State.RECONNECTING) {
            synchronized (lock) {
                if (state != State.STOPPING) {
                    Log2.log("Client", "State Transition: " + state + " => " + State.STOPPING);
                    state = State.STOPPING;
                    if (listener != null) {
                        listener.onStopping();
                    }
                }
            }
            closeConnection();
        }
    }

    /**
     * Called from connect() and, while RECONNECTING, from onClosed() with the lock held.
     */
    protected abstract void openConnection();

    /**
     * Called by stop() once the state is STOPPING.
     */
    protected abstract void closeConnection();

    /**
     * A listener to signal to actions to perform based on the current state of the client.
     */
    public interface StateListener {

        /**
         * Signals that a connection has been established and a stream is ready.
         */
        void onConnected();

        /**
         * Signals that the connection has been closed.
         */
        void onDisconnected();

        /**
         * Signals that the client entered the error state with the corresponding {@link ErrorReason}.
         */
        void onError(ErrorReason reason);

        /**
         * Signals a {@code STOP} event to know if a client has discontinued the connection.
         */
        void onStopping();

        void onConnecting();

        /**
         * The reason for which the client entered the error state.
         */
        enum ErrorReason {
            /**
             * Unable to determine the reason for the error.
             */
            UNKNOWN,
            /**
             * {@link URI} invalid.
             */
            MALFORMED_URI,
            /**
             * {@link URI} unsupported.
             */
            UNSUPPORTED_URI,
            /**
             * Incoming data not added to queue.
             */
            ENQUEUE_NEW_DATA,

            /**
             * Network errors
             */
            NETWORK_ERROR
        }

    }

    /**
     * The current state of the client.
     */
    public enum State {
        /**
         * We are at a starting position and are waiting to connect to a stream.
         */
        INITIAL,
        /**
         * We are attempting to establish a connection to a stream.
         */
        CONNECTING,
        /**
         * We have established a successful connection to a stream.
         */
        CONNECTED,
        /**
         * We have closed the connection to a stream.
         */
        DISCONNECTED,
        /**
         * A stream close has been requested.
         */
        STOPPING,

        RECONNECTING,

        /**
         * An error has occurred in the client.
         */
        ERROR

    }

    /**
     * A listener that will capture incoming {@code byte[]} segments.
     */
    public interface ByteSink {

        /**
         * Capture incoming data from a {@code buffer} where the data in this {@code byte[]} object is valid between {@code 0} and {@code length - 1}.
         * If {@code false} is returned, the data could not be accepted.
         *
         * @param buffer the {@code byte[]} array containing the data
         * @param length the length of the data in the {@code byte[]} array
         * @return whether or not the data is accepted
         */
        boolean accept(byte[] buffer, int length);
    }
}

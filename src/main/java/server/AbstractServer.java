/*
 * Tracks a server's lifecycle as a small state machine and lets threads block until it is usable.
 * Each mark method changes the state only if it differs, logs the change and calls the matching
 * method on an optional Listener. The READY, ERROR and STOPPING changes also wake threads in
 * waitUntilReady through a release counter guarded by stateLock. connect, reset, fail, shutdown's
 * stop and send's state check run under a second lock, transitionLock. Subclasses supply the
 * transport through startServer, stopServer, write, getUri and setDataProvider, and restart calls
 * shutdown, markListening and then startServer in that order.
 */
package server;

import app.queue.PacketQueue;
import app.util.Log2;
import java.net.URI;

public abstract class AbstractServer {
    final public String name = "Server";
    /**
     * volatile makes each write visible to getState and to the unlocked checks in shutdown and the
     * mark methods.
     */
    private volatile State state = State.NOTREADY;
    private Listener listener = null;
    /**
     * Monitor for wait and notifyAll in waitUntilReady and releaseWaiters, and guard for releases.
     */
    private final Object stateLock = new Object();
    private final Object transitionLock = new Object();
    /**
     * Raised by one on each releaseWaiters call; a waiter leaves its loop once this differs from
     * the value it read on entry, e.g. it reads 3, shutdown raises it to 4, and the wait ends.
     */
    private int releases = 0;

    /**
     * Blocks until the state is READY, ERROR or STOPPING, or until releaseWaiters runs; returns
     * true only for READY.
     */
    public boolean waitUntilReady() {
        synchronized (this.stateLock) {
            // Taken on each call so that only a release after this call ends this wait.
            int release = this.releases;
            try {
                while (release == this.releases && this.state != State.READY && this.state != State.ERROR
                        && this.state != State.STOPPING) {
                    Log2.debug(this.name,
                            "Waiting for data provider to be ready");
                    this.stateLock.wait();
                }
            } catch (InterruptedException e) {
                // Ignore
            }

            return (this.state == State.READY);
        }
    }

    public State getState() {
        return this.state;
    }

    public void restart(int port) {
        // shutdown stops a CONNECTED or LISTENING server and wakes waiters before the state moves
        // to LISTENING and the subclass starts on the given port.
        this.shutdown();
        this.markListening();
        this.startServer(port);
    }

    protected abstract void startServer(int port);

    public void connect() {
        synchronized (this.transitionLock) {
            // Only LISTENING moves to CONNECTED; calls in any other state do nothing.
            if (this.state == State.LISTENING) {
                this.markConnected();
            }
        }
    }

    public void reset() {
        synchronized (this.transitionLock) {
            // ERROR is kept; only a restart or another mark method leaves it.
            if (this.state != State.ERROR) {
                this.markNotReady();
            }
        }
    }

    public void fail(Listener.ErrorCode errorCode) {
        synchronized (this.transitionLock) {
            this.markError(errorCode);
        }
    }

    public void send(Object data) {
        boolean isConnected;
        synchronized (this.transitionLock) {
            // Only this check holds the lock; write runs after it is released, and data sent while
            // not CONNECTED is dropped.
            isConnected = (this.state == State.CONNECTED);
        }

        if (isConnected) {
            this.write(data);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void markConnected() {
        State newState = State.CONNECTED;
        // Repeating a state does nothing, so each listener method fires once per real change.
        if (this.state != newState) {
            Log2.debug(this.name,
                    "State Transition: " + this.state + " => " +
                            newState);
            this.state = newState;
            if (this.listener != null) {
                this.listener.onConnected();
            }
        }
    }

    public void markError(Listener.ErrorCode errorCode) {
        State newState = State.ERROR;
        if (this.state != newState) {
            Log2.debug(this.name,
                    "State Transition: " + this.state + " => " +
                            newState + " (" + errorCode + ")");
            this.state = newState;
            if (this.listener != null) {
                this.listener.onError();
            }
            // Woken waiters see ERROR and return false.
            this.releaseWaiters();
        }
    }

    protected void markListening() {
        State newState = State.LISTENING;
        if (this.state != newState) {
            Log2.debug(this.name,
                    "State Transition: " + this.state + " => " +
                            newState);
            this.state = newState;
            if (this.listener != null) {
                this.listener.onListening();
            }
        }
    }

    protected void markNotReady() {
        State newState = State.NOTREADY;
        if (this.state != newState) {
            Log2.debug(this.name,
                    "State Transition: " + this.state + " => " +
                            newState);
            this.state = newState;
            if (this.listener != null) {
                this.listener.onNotReady();
            }
        }
    }

    public void markReady() {
        State newState = State.READY;
        if (this.state != newState) {
            Log2.debug(this.name,
                    "State Transition: " + this.state + " => " +
                            newState);
            this.state = newState;
            if (this.listener != null) {
                this.listener.onReady();
            }
            // Woken waiters see READY and return true.
            this.releaseWaiters();
        }
    }

    public void markStopping() {
        State newState = State.STOPPING;
        if (this.state != newState) {
            Log2.debug(this.name,
                    "State Transition: " + this.state + " => " +
                            newState);
            this.state = newState;
            if (this.listener != null) {
                this.listener.onStopping();
            }
            this.releaseWaiters();
        }
    }

    public abstract URI getUri();

    public void shutdown() {
        // From any other state nothing is stopped and the state stays as it is.
        if (this.state == State.CONNECTED ||
                this.state == State.LISTENING) {
            synchronized (this.transitionLock) {
                this.markStopping();
            }
            this.stopServer();
        }
        // Wake any thread blocked in waitUntilReady
        this.releaseWaiters();
    }

    public void releaseWaiters() {
        synchronized (this.stateLock) {
            // Raising the counter under the same lock the waiter holds while checking means a
            // release cannot fall between its check and its wait.
            this.releases++;
            this.stateLock.notifyAll();
        }
    }

    protected abstract void stopServer();

    protected abstract void write(Object data);

    public abstract void setDataProvider(PacketQueue dataProvider);

    /**
     * Called on the thread that makes the state change.
     */
    public interface Listener {
        void onListening();

        void onConnected();

        void onNotReady();

        void onError();

        void onStopping();

        void onReady();

        /**
         * In this code the code is only written into the log line by markError.
         */
        enum ErrorCode {
            UNKNOWN,
            CREATE_PACKET,
            LISTEN_FAILED,
            NO_DATA_PROVIDER,
            OPEN_STREAM_SOCKET,
            RECEIVE_REQUEST,
            SEND_RESPONSE,
            WRONG_MEDIA_TYPE,
        }
    }

    public enum State {
        NOTREADY,
        READY,
        LISTENING,
        CONNECTED,
        STOPPING,
        ERROR
    }
}

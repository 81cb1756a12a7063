/*
 * Stands in for the Triton player SDK's SBM (side-band metadata) client (no registry serves the
 * SDK): a server-sent-events client that reads the stream at its URL on its own thread, turns each
 * event's data: lines (a JSON object) into a Bundle and reports its states, 5201 connecting,
 * 5202 connected, 5203 closing (close was called) and 5204 closed (the stream ended or failed).
 * Callbacks arrive on the looper of the thread that made the client (the main looper if none).
 * close() returns at once; the reading thread ends the connection at the stream's next line.
 */
package sbm.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import sbm.util.LogTags;

public final class SbmSseClient {
    private static final String TAG = LogTags.create("SbmSseClient");

    public interface SbmSseListener {
        void onMessage(SbmSseClient source, Bundle message);

        void onStateChanged(SbmSseClient source, int state);
    }

    private final SbmSseListener listener;
    private final Handler handler;
    private volatile boolean closed;

    public SbmSseClient(String url, SbmSseListener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        reportState(5201);
        new Thread(() -> read(url), TAG).start();
    }

    public void close() {
        closed = true;
        reportState(5203);
    }

    private void read(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept", "text/event-stream");
            if (closed) throw new IOException("closed");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            reportState(5202);
            StringBuilder data = new StringBuilder();
            for (String line; !closed && (line = reader.readLine()) != null; ) {
                if (line.isEmpty() && data.length() > 0) { // a blank line ends the event
                    dispatch(data.toString());
                    data.setLength(0);
                } else if (line.startsWith("data:")) {
                    if (data.length() > 0) data.append('\n');
                    data.append(line.substring(line.startsWith("data: ") ? 6 : 5));
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "stream broken: " + e);
        }
        // here, not in close(): from another thread it would wait for the read under way
        if (connection != null) connection.disconnect();
        reportState(5204);
    }

    private void dispatch(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Bundle message = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer || value instanceof Long) {
                    message.putLong(key, ((Number) value).longValue());
                } else {
                    message.putString(key, String.valueOf(value));
                }
            }
            handler.post(() -> listener.onMessage(this, message));
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON object: " + data);
        }
    }

    private void reportState(int state) {
        handler.post(() -> listener.onStateChanged(this, state));
    }
}

/*
 * Stands in for the Triton player SDK's SBM (side-band metadata) client (no registry serves the
 * SDK): a server-sent-events client that reads the stream at its URL on its own thread, turns each
 * event's data: lines (a JSON object) into a Bundle and reports its states, 5201 connecting,
 * 5202 connected, 5203 closing (close was called) and 5204 closed (the stream ended or failed).
 * Callbacks arrive on the looper of the thread that made the client (the main looper if none).
 * close() cancels the request: it returns at once and the blocked read ends with it (OkHttp).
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
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sbm.util.LogTags;

public final class SbmSseClient {
    private static final String TAG = LogTags.create("SbmSseClient");
    // one client for every stream (its connections and threads are shared); a stream has no read timeout
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

    public interface SbmSseListener {
        void onMessage(SbmSseClient source, Bundle message);

        void onStateChanged(SbmSseClient source, int state);
    }

    private final SbmSseListener listener;
    private final Handler handler;
    private final Call call;

    public SbmSseClient(String url, SbmSseListener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        call = HTTP.newCall(new Request.Builder().url(url).header("Accept", "text/event-stream").build());
        reportState(5201);
        new Thread(this::read, TAG).start();
    }

    public void close() {
        call.cancel();
        reportState(5203);
    }

    private void read() {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            BufferedReader reader = new BufferedReader(response.body().charStream());
            reportState(5202);
            StringBuilder data = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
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

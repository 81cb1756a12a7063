/*
 * Test helper shared by AppModulesTest and StartExample: module calls on its
 * ReactApplicationContext append JS calls to events, and promises from promise(label) append their
 * outcome to settled, so tests compare plain strings. Callers read and clear both lists
 * themselves.
 */
package com.sollalia;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * React Native's part where its native runtime cannot run: a context whose JS modules record each
 * call native code makes on them ("emit onX payload"), and promises that record how they settle.
 */
final class ReactRecorder {
    /**
     * Each entry is the JS method name, then its arguments joined by spaces, for example "emit onX
     * payload".
     */
    final List<String> events = new ArrayList<>();
    /**
     * Entries arrive in the order promises settle, not in the order promise() was called.
     */
    final List<String> settled = new ArrayList<>();
    final ReactApplicationContext context;

    ReactRecorder(Context app) {
        context = new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // Any JavaScriptModule interface becomes a proxy whose every call is recorded and
                // returns null, so native code can call it without the JS side.
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        (proxy, method, args) -> {
                            events.add(method.getName() + " " + String.join(" ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)));
                            return null;
                        }));
            }
        };
    }

    /**
     * What Android does at start for facebook-core: its manifest provider initialises the SDK. Its
     * network side (app settings, event uploads, run on the SDK's executor) stays off here.
     */
    static void startFacebookSdk() {
        // A no-op executor makes every task handed to the SDK's executor vanish, so no network
        // work starts.
        FacebookSdk.setExecutor(task -> { });
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** A promise that records "label resolved value" or "label rejected code message". */
    Promise promise(String label) {
        // args[0] is concatenated, so a null resolve prints as "label resolved null"; a rejection
        // prints the whole argument array.
        return new PromiseImpl(args -> settled.add(label + " resolved " + args[0]),
                args -> settled.add(label + " rejected " + Arrays.toString(args)));
    }
}

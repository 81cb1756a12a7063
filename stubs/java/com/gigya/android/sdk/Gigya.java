// Stand-in for the Gigya Android SDK's entry point (a sign-in service no registry serves): it
// keeps one local account instead of talking to the service; screen sets sign in at once.
package com.gigya.android.sdk;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.network.GigyaError;
import com.gigya.android.sdk.ui.plugin.GigyaPluginEvent;
import com.gigya.android.sdk.ui.plugin.IGigyaWebBridge;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Gigya<T extends GigyaAccount> {
    private static Gigya<?> instance;
    private static final Container container = new Container();
    private final Class<T> accountClass;
    private T account;

    private Gigya(Class<T> accountClass) {
        this.accountClass = accountClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends GigyaAccount> Gigya<T> getInstance(Class<T> accountClass) {
        if (instance == null || instance.accountClass != accountClass) instance = new Gigya<>(accountClass);
        return (Gigya<T>) instance;
    }

    public static Container getContainer() {
        return container;
    }

    /**
     * Answers at once, on the caller's thread, from the local account and ignores invalidateCache,
     * whereas the Gigya SDK asks the service for the account.
     */
    public void getAccount(boolean invalidateCache, GigyaLoginCallback<T> callback) {
        if (account == null) callback.onError(new GigyaError(403005, "Unauthorized user"));
        else callback.onSuccess(account);
    }

    /** Shows the screen set as a user who submits its start screen: signs in when signed out. */
    public void showScreenSet(String screenSet, boolean fullScreen, Map<String, Object> params,
                              GigyaPluginCallback<T> callback) {
        Map<String, Object> event = new HashMap<>(params);
        event.put("screenSetID", screenSet);
        event.put("screen", params.get("startScreen"));
        callback.onSubmit(new GigyaPluginEvent(event));
        if (account == null) {
            try {
                account = accountClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            account.UID = UUID.randomUUID().toString();
            callback.onLogin(account);
        }
        callback.onHide(new GigyaPluginEvent(event), "finished");
    }

    public void logout() {
        account = null;
    }

    public IGigyaWebBridge<T> createWebBridge() {
        return new IGigyaWebBridge<>();
    }

    /** Hands out the SDK's shared parts by type. */
    public static final class Container {
        public <V> V get(Class<V> type) {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

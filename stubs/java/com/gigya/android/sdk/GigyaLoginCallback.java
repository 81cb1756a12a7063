// Stand-in for the Gigya SDK's account callback (see Gigya.java).
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaLoginCallback<T> {
    public abstract void onSuccess(T obj);

    public abstract void onError(GigyaError error);
}

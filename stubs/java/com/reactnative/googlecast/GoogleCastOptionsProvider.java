// Stand-in for react-native-google-cast's options provider (its Cast framework is not served
// here): the app's manifest names a subclass, which gives the cast options.
package com.reactnative.googlecast;

import android.content.Context;
import com.google.android.gms.cast.framework.CastOptions;

public abstract class GoogleCastOptionsProvider {
    public abstract CastOptions getCastOptions(Context context);
}

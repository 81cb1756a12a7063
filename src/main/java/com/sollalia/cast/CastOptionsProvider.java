/*
 * Supplies the Cast framework with options whose receiver application ID is read from the cast_id
 * string resource; nothing else is configured.
 */
package com.sollalia.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.reactnative.googlecast.GoogleCastOptionsProvider;
import com.sollalia.R;

/** The cast options provider. */
public final class CastOptionsProvider extends GoogleCastOptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.cast_id))
                .build();
    }
}

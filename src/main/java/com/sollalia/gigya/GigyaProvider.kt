/*
 * Supplies the Gigya SDK instance typed to GigyaExtendAccount through one shared function object
 * that callers invoke, for example as a lazy initializer.
 */
package com.sollalia.gigya

import com.gigya.android.sdk.Gigya
import com.sollalia.gigya.models.GigyaExtendAccount

internal class GigyaProvider : () -> Gigya<GigyaExtendAccount> {

    override fun invoke(): Gigya<GigyaExtendAccount> =
        Gigya.getInstance(GigyaExtendAccount::class.java)

    companion object {
        val instance = GigyaProvider()
    }
}

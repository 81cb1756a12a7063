package com.sollalia.gigya.models

import com.gigya.android.sdk.account.models.GigyaAccount

/** The app's Gigya account type: what Gigya.getInstance is asked for and what JS receives as JSON. */
class GigyaExtendAccount : GigyaAccount()

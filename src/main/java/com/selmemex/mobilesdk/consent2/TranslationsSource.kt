package com.selmemex.mobilesdk.consent2

/**
 * What TranslationsProvider is to the SDK: the source of the vendor-list translations.
 */
abstract class TranslationsSource

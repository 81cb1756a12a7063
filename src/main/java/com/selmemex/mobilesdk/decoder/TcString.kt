/*
 * Aliases let this package name the tcstring TcString and its decoder directly.
 */
package com.selmemex.mobilesdk.decoder

typealias TcString = com.selmemex.mobilesdk.tcstring.TcString
typealias TcStringDecoder = com.selmemex.mobilesdk.tcstring.core.TcStringDecoder

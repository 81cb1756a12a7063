/*
 * Brings the tcstring types into this package under these names; TCModel and TcString name the
 * same class.
 */
package com.selmemex.mobilesdk.tcf

typealias TcString = com.selmemex.mobilesdk.tcstring.TcString
typealias TCModel = com.selmemex.mobilesdk.tcstring.TcString
typealias TcStringDecoder = com.selmemex.mobilesdk.tcstring.core.TcStringDecoder

/*
 * An Exception type whose only content is its message.
 */
package com.selmemex.mobilesdk.tcf

class PlSdkException(message: String) : Exception(message)

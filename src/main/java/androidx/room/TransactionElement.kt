/*
 * A coroutine context element keyed by its companion object, so context[TransactionElement] finds
 * the single such element in a context and returns the interceptor given at construction.
 */
package androidx.room

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Marks a coroutine context that runs inside a Room transaction, with the dispatcher that
 * transaction runs on.
 */
internal class TransactionElement(
    internal val transactionDispatcher: ContinuationInterceptor
) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<TransactionElement>
}

package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

/**
 * Helper class to access Coroutines specific APIs from Room.
 */
public class CoroutinesRoom private constructor() {

    @Suppress("UNUSED")
    public companion object {
        /**
         * JvmStatic lets Java callers reach execute without going through Companion.
         */
        @JvmStatic
        public suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            callable: Callable<R>
        ): R {
            // Already inside a transaction on an open database: run the callable directly.
            if (db.isOpen && db.inTransaction()) {
                // No dispatcher switch here, so the callable runs on the current thread, inside
                // the transaction already open there.
                return callable.call()
            }
            // Prefer the dispatcher of an enclosing transaction, else pick one from the database.
            val dispatcher = coroutineContext[TransactionElement]?.transactionDispatcher
                ?: if (inTransaction) {
                    // Work marked as transactional uses the transaction dispatcher; other reads
                    // use the query dispatcher.
                    db.transactionDispatcher
                } else {
                    db.queryDispatcher
                }
            return withContext(dispatcher) {
                callable.call()
            }
        }
    }
}

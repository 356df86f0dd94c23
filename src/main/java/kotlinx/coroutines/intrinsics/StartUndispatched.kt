@file:JvmName("StartUndispatched")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.intrinsics

import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs [block] with [receiver] in the current thread, resuming [completion]
 * directly unless the block suspends.
 */
internal fun <R, T> startCoroutineUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Thread context elements of the completion's context are installed for the call only
        val oldValue = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw before the first suspension goes to completion, not the caller; the return skips
        // the resume below.
        completion.resumeWithException(e)
        return
    }
    // COROUTINE_SUSPENDED means the block will resume completion itself later; resuming here as
    // well would resume it twice.
    if (result != COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(result as T)
    }
}

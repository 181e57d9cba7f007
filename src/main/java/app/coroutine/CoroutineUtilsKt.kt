@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.withCoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Runs this block with [receiver] directly in the calling thread, with the thread context of
 * [completion] installed, and resumes [completion] unless the block suspended.
 */
internal fun <R, T> (suspend R.() -> T).runCoroutine(
    receiver: R,
    completion: Continuation<T>
) {
    // Probes may wrap completion, so every resume must go through the returned continuation.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        // The thread context elements of completion.context are installed only for this call and
        // restored when it returns or throws.
        withCoroutineContext(completion.context, null) {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension goes to the continuation instead of to
        // the caller.
        actualCompletion.resumeWith(kotlin.Result.failure(e))
        return
    }
    // A suspended block resumes the continuation itself later, so resuming here as well would
    // resume it twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

/**
 * Runs [block] inside this scope coroutine and returns its result,
 * or [COROUTINE_SUSPENDED] if the result is not available yet.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> ScopeCoroutine<T>.invokeInScope(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val completeResult = makeCompletingOnce(result)
    // Children are still running, so the scope completes later and the caller must treat this as a
    // suspension.
    if (completeResult === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (completeResult is CompletedExceptionally) {
        throw completeResult.cause
    }
    return completeResult.unboxState()
}

/**
 * Like [invokeInScope], but a timeout of this very coroutine is not rethrown:
 * the block's own result is returned instead.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> ScopeCoroutine<T>.invokeInScopeUndispatched(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    var result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val completeResult = makeCompletingOnce(result)
    if (completeResult === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (completeResult is CompletedExceptionally) {
        val recovered = completeResult.cause as? TimeoutCancellationException
        // This is a timeout of this very coroutine. If the block itself failed, its own exception
        // is rethrown; otherwise the block's value still held in result is returned.
        if (recovered?.coroutine === this) {
            if (result is CompletedExceptionally) throw result.cause
        } else {
            throw completeResult.cause
        }
    } else {
        result = completeResult.unboxState()
    }
    return result
}

// Stand-in for Play services' Task (com.google.android.gms.tasks), which cannot be had here: the
// result type of the Firebase stand-ins. It declares only what kotlinx-coroutines-play-services'
// await() reads.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

abstract class Task<TResult> {
    abstract val isComplete: Boolean
    abstract val isCanceled: Boolean

    /** The value of a task that completed without an exception. */
    abstract val result: TResult

    /** The failure of a completed task, or null. */
    abstract val exception: Exception?

    abstract fun addOnCompleteListener(
        executor: Executor,
        listener: OnCompleteListener<TResult>,
    ): Task<TResult>
}

/** Runs [work] now and gives a completed task holding its value or the exception it threw. */
internal fun <T> completedTask(work: () -> T): Task<T> =
    try {
        CompletedTask(work(), null)
    } catch (e: Exception) {
        CompletedTask(null, e)
    }

private class CompletedTask<T>(
    private val value: T?,
    override val exception: Exception?,
) : Task<T>() {
    override val isComplete get() = true
    override val isCanceled get() = false

    override val result: T
        get() {
            exception?.let { throw IllegalStateException("The task failed", it) }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> {
        executor.execute { listener.onComplete(this) }
        return this
    }
}

// Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks): told when a
// stand-in Task completes.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

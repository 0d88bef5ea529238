// Stand-in for androidx.activity.enableEdgeToEdge (Android-only, not on Maven Central): lets the
// activity's window draw behind the system bars.
package androidx.activity

fun ComponentActivity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
}

// Stand-in for the Android-only PlatformTextStyle(includeFontPadding) constructor of
// androidx.compose.ui.text (Jetpack Compose for Android, not on Maven Central). Desktop text has no
// font padding to switch, so this gives a plain desktop PlatformTextStyle.
package androidx.compose.ui.text

@Suppress("UNUSED_PARAMETER")
fun PlatformTextStyle(includeFontPadding: Boolean): PlatformTextStyle =
    PlatformTextStyle(spanStyle = null, paragraphStyle = null)

package tv.briratec.app.mobile.screens

import androidx.compose.ui.graphics.Color

/**
 * File-private, so only this file can reference these colors.
 */
private data class TutorialAccent(
    val primary: Color,
    val secondary: Color
)

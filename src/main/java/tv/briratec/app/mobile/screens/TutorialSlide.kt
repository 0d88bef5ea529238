package tv.briratec.app.mobile.screens

/**
 * One tutorial page; file-private, so only this file builds slides.
 */
private data class TutorialSlide(
    val title: String,
    val description: String,
    val icon: TutorialIconKind
)

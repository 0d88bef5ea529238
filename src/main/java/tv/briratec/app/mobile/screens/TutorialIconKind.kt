package tv.briratec.app.mobile.screens

/**
 * Internal, so usable module-wide; TutorialSlide uses it to choose its icon.
 */
internal enum class TutorialIconKind {
    Welcome,
    Channels,
    Favorites,
    Swipe
}

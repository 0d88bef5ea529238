/*
 * Two interface language settings: fixed English, or one that follows the region.
 */
package tv.briratec.app.mobile.screens

enum class InterfaceLanguageMode {
    English,
    FollowRegion
}

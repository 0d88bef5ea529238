/*
 * Stores one onboarding-finished flag in private shared preferences; it reads false until
 * setCompleted is called, and nothing here resets it.
 */
package tv.briratec.app.data.repository

import android.content.Context
import android.content.SharedPreferences

class OnboardingPreferences(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isCompleted(): Boolean = preferences.getBoolean(KEY_COMPLETED, false)

    fun setCompleted() {
        preferences.edit().putBoolean(KEY_COMPLETED, true).apply()
    }

    private companion object {
        private const val PREFERENCES_NAME = "wiwi_onboarding_preferences"
        private const val KEY_COMPLETED = "completed"
    }
}

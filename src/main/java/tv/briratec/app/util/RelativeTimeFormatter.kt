/*
 * Turns an API timestamp string into a short localized elapsed-time label. format parses the
 * string through parseApiDate, subtracts it from the current clock and picks the first unit that
 * fits: minutes under 60, hours under 24, days under 14, weeks under 8, months under 12, else
 * years. The language tag chooses Macedonian, Bulgarian, Serbian or an English fallback. Serbian
 * plural forms are decided by endsWithTwoToFour.
 */
package tv.briratec.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object RelativeTimeFormatter {
    fun format(
        dateValue: String?,
        language: String,
    ): String {
        if (dateValue.isNullOrBlank()) return ""

        val parsedDate = parseApiDate(dateValue) ?: return ""
        // Timestamps in the future clamp to zero, so they read as the "now" word instead of a
        // negative count.
        val diffMillis = (System.currentTimeMillis() - parsedDate.time).coerceAtLeast(0L)
        val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis)
        val diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis)
        val diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis)
        val diffWeeks = diffDays / 7L
        // Months are 30-day blocks, and this branch starts at 56 days: 56 days makes 8 weeks,
        // which fails the week test, then 56/30 gives 1 month.
        val diffMonths = (diffDays / 30L).coerceAtLeast(1L)
        // The floor matters here: 360 days gives 12 months, which fails the month test, but
        // 360/365 is 0, so the floor turns it into 1 year.
        val diffYears = (diffDays / 365L).coerceAtLeast(1L)

        // Only the primary subtag counts, so "sr-Latn" and "sr_RS" both become "sr". Anything
        // unmatched, including an empty tag, falls to English.
        return when (language.trim().lowercase().substringBefore("-").substringBefore("_")) {
            "mk" ->
                when {
                    diffMinutes < 1L -> "сега"
                    diffMinutes < 60L -> "$diffMinutes ${if (diffMinutes == 1L) "минута" else "минути"}"
                    diffHours < 24L -> "$diffHours ${if (diffHours == 1L) "час" else "часа"}"
                    diffDays < 14L -> "$diffDays ${if (diffDays == 1L) "ден" else "дена"}"
                    diffWeeks < 8L -> "$diffWeeks ${if (diffWeeks == 1L) "недела" else "недели"}"
                    diffMonths < 12L -> "$diffMonths ${if (diffMonths == 1L) "месец" else "месеци"}"
                    else -> "$diffYears ${if (diffYears <= 1L) "година" else "години"}"
                }
            "bg" ->
                when {
                    diffMinutes < 1L -> "сега"
                    diffMinutes < 60L -> "$diffMinutes ${if (diffMinutes == 1L) "минута" else "минути"}"
                    diffHours < 24L -> "$diffHours ${if (diffHours == 1L) "час" else "часа"}"
                    diffDays < 14L -> "$diffDays ${if (diffDays == 1L) "ден" else "дни"}"
                    diffWeeks < 8L -> "$diffWeeks ${if (diffWeeks == 1L) "седмица" else "седмици"}"
                    diffMonths < 12L -> "$diffMonths ${if (diffMonths == 1L) "месец" else "месеца"}"
                    else -> "$diffYears ${if (diffYears <= 1L) "година" else "години"}"
                }
            "rs", "sr" ->
                when {
                    diffMinutes < 1L -> "sada"
                    diffMinutes < 60L -> "$diffMinutes ${if (diffMinutes == 1L) "minut" else "minuta"}"
                    // Exactly 1 takes the singular, counts ending in 2 to 4 outside 12 to 14 take
                    // the second form, and the rest take the third. So 22 gives "sata", while 12
                    // and 21 give "sati".
                    diffHours < 24L -> "$diffHours ${if (diffHours == 1L) "sat" else if (diffHours.endsWithTwoToFour()) "sata" else "sati"}"
                    diffDays < 14L -> "$diffDays ${if (diffDays == 1L) "dan" else "dana"}"
                    diffWeeks < 8L -> "$diffWeeks ${if (diffWeeks == 1L) "nedelja" else if (diffWeeks.endsWithTwoToFour()) "nedelje" else "nedelja"}"
                    diffMonths < 12L -> "$diffMonths ${if (diffMonths == 1L) "mesec" else if (diffMonths.endsWithTwoToFour()) "meseca" else "meseci"}"
                    else -> "$diffYears ${if (diffYears <= 1L) "godina" else if (diffYears.endsWithTwoToFour()) "godine" else "godina"}"
                }
            else ->
                when {
                    diffMinutes < 1L -> "now"
                    diffMinutes < 60L -> "$diffMinutes ${if (diffMinutes == 1L) "minute" else "minutes"}"
                    diffHours < 24L -> "$diffHours ${if (diffHours == 1L) "hour" else "hours"}"
                    diffDays < 14L -> "$diffDays ${if (diffDays == 1L) "day" else "days"}"
                    diffWeeks < 8L -> "$diffWeeks ${if (diffWeeks == 1L) "week" else "weeks"}"
                    diffMonths < 12L -> "$diffMonths ${if (diffMonths == 1L) "month" else "months"}"
                    else -> "$diffYears ${if (diffYears <= 1L) "year" else "years"}"
                }
        }
    }

    // Serbian plural form for counts ending in 2..4, except 12..14.
    private fun Long.endsWithTwoToFour(): Boolean {
        // The last two digits are checked first so that 12 to 14 keep the third form: 112 % 100 is
        // 12 and returns false, while 23 % 10 is 3 and returns true.
        val lastTwo = this % 100L
        if (lastTwo in 12L..14L) return false

        val last = this % 10L
        return last in 2L..4L
    }

    /**
     * Only extra fractional digits directly before a trailing Z are cut, so ".123456Z" becomes
     * ".123Z". Any other input passes through unchanged.
     */
    internal fun parseApiDate(dateValue: String): Date? {
        // Trim fractional seconds to milliseconds so SimpleDateFormat can parse them.
        val normalizedDate =
            dateValue.replace(Regex("""(\.\d{3})\d+(?=Z$)"""), "$1")

        // Patterns are tried in this order until one parses. Each attempt builds a fresh
        // SimpleDateFormat because that class is not thread-safe. runCatching turns a
        // ParseException into null so the next pattern is tried, and the result is null if none
        // match.
        val patterns =
            listOf(
                "yyyy-MM-dd'T'HH:mm:ss.SSSX",
                "yyyy-MM-dd'T'HH:mm:ssX",
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
            )

        return patterns.firstNotNullOfOrNull { pattern ->
            runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                    // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                    // rolling them over, so that pattern fails.
                    isLenient = false
                }.parse(normalizedDate)
            }.getOrNull()
        }
    }
}

/*
 * Checks RelativeTimeFormatter.format against API dates built from the current clock: Macedonian,
 * Bulgarian and Serbian words, English for any other language, Serbian plural forms, fractional
 * seconds and zone offsets, "now" for future dates, and an empty string for blank, null or
 * unparsable input.
 */
package tv.briratec.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class RelativeTimeFormatterTest {
    private val minute = 60_000L
    private val hour = 60 * minute
    private val day = 24 * hour

    /** An API date [ago] milliseconds before now, half a minute further back so counts don't straddle a boundary. */
    private fun ago(ago: Long, pattern: String = "yyyy-MM-dd'T'HH:mm:ss'Z'", zone: String = "UTC") =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone(zone) }
            .format(Date(System.currentTimeMillis() - ago - 30_000))

    private fun format(ago: Long, language: String) = RelativeTimeFormatter.format(ago(ago), language)

    @Test
    fun eachLanguageHasItsOwnWords() {
        assertEquals("1 минута", format(minute, "mk"))
        // "MK_mk" still gets Macedonian words, as "sr-RS" and "rs" below get Serbian ones.
        assertEquals("3 дена", format(3 * day, "MK_mk"))
        // 20 days is 2 full weeks and 6 days, so the count switches to weeks rather than reporting
        // 20 days.
        assertEquals("2 недели", format(20 * day, "mk"))
        assertEquals("3 дни", format(3 * day, "bg"))
        assertEquals("2 седмици", format(20 * day, "bg"))
        assertEquals("5 месеца", format(150 * day, "bg"))
        assertEquals("3 dana", format(3 * day, "sr-RS"))
        assertEquals("5 meseci", format(150 * day, "rs"))
        // German has no words of its own here and falls back to English.
        assertEquals("5 minutes", format(5 * minute, "de"))
        assertEquals("1 day", format(day, "en"))
        // 800 days is 2 full years plus about 70 days, giving "2 years".
        assertEquals("2 years", format(800 * day, "en"))
    }

    @Test
    fun serbianHoursTakeThreePluralForms() {
        // Serbian takes "sat" for 1, "sata" for 2 to 4 and for 22, and "sati" for 5, 12 and 14, so
        // the teens follow the "sati" form even though 12 and 14 end in 2 and 4.
        val forms = listOf(1, 2, 4, 5, 12, 14, 22).map { format(it * hour, "sr") }
        assertEquals(listOf("1 sat", "2 sata", "4 sata", "5 sati", "12 sati", "14 sati", "22 sata"), forms)
    }

    @Test
    fun parsesFractionsAndOffsetsAndGivesEmptyForBadInput() {
        // Six fraction digits are cut to milliseconds, not read as 123 extra seconds.
        assertEquals("5 minutes", RelativeTimeFormatter.format(ago(5 * minute, "yyyy-MM-dd'T'HH:mm:ss'.123456Z'"), "en"))
        // The date is written in GMT+02:00 with its offset, so "3 hours" only comes out if the
        // offset is applied when parsing.
        assertEquals("3 hours", RelativeTimeFormatter.format(ago(3 * hour, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "GMT+02:00"), "en"))
        // A negative ago puts the date a day in the future, which gives "now" rather than a count.
        assertEquals("now", RelativeTimeFormatter.format(ago(-day), "en"))
        assertEquals("", RelativeTimeFormatter.format(" ", "en"))
        assertEquals("", RelativeTimeFormatter.format(null, "en"))
        // Month 13 is well formed but not a real date and must give an empty string.
        assertEquals("", RelativeTimeFormatter.format("2026-13-01T00:00:00Z", "en"))
        assertEquals("", RelativeTimeFormatter.format("yesterday", "en"))
    }
}

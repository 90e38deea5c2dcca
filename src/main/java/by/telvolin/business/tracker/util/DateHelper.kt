package by.telvolin.business.tracker.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Parses the text as a local time and pins it to UTC, so the trailing 'Z' is matched literally,
 * not read as a zone.
 */
fun String.toZonedDateTime(pattern: String = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'"): ZonedDateTime {
    val localDateTime = LocalDateTime.parse(
        this,
        DateTimeFormatter.ofPattern(pattern)
    )
    return ZonedDateTime.of(localDateTime, ZoneOffset.UTC)
}

fun String.toDate(
    dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
    timeZone: TimeZone = TimeZone.getTimeZone("UTC")
): Date {
    // SimpleDateFormat is not thread-safe, so a new parser is built on each call. It reads every
    // fraction digit as milliseconds, so the fraction is cut to its first three digits.
    val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
    parser.timeZone = timeZone
    return parser.parse(replace(Regex("(\\.\\d{3})\\d+"), "$1"))
}

fun Date.formatTo(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
    val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
    formatter.timeZone = timeZone
    return formatter.format(this)
}

fun ZonedDateTime.formatTo(
    pattern: String,
    timeZone: ZoneId = ZoneId.systemDefault()
): String {
    // withZone converts the instant to timeZone before formatting, so the same value prints
    // differently per device zone.
    val formatter = DateTimeFormatter.ofPattern(pattern).withZone(timeZone)
    return formatter.format(this)
}

package by.telvolin.business.tracker.util

private const val mask = "XXXX-XX-XXX-XX-XX"

fun format(phone: String): String {
    var result = ""
    var index = 0

    // Inputs shorter than five characters after adding "+" give an empty string; otherwise the
    // mask takes up to 13 characters by index, and a shorter number fills only its start.
    val newPhone = if (!phone.startsWith("+")) "+$phone" else phone
    if (newPhone.length < 5) return ""
    val fullPhone = if (!newPhone.startsWith("+375")) "+375$phone" else newPhone
    mask.forEach { ch ->
        if (ch.toString() == "X") {
            result += fullPhone.getOrNull(index) ?: return result.trimEnd('-')
            index++
        } else result += ch
    }
    return result
}

/**
 * Strings over six characters lose their first three, such as a "375" prefix; shorter ones come
 * back unchanged.
 */
fun removePrefix(str: String?): String {
    if (str.isNullOrEmpty()) return ""
    var result = str
    if (str.length > 6) result =
        str.removeRange(0, 3)
    return result
}

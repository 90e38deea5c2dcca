/*
 * Checks login input. The phone number, already reduced to digits, must be 12 digits starting with
 * 375. Exactly one of the password or the temporary password must be given, with at least four
 * characters.
 */
package by.telvolin.business.tracker.util

class CredentialsHelper(
    private val formattedPhoneNumber: String?,
    private val password: String?,
    private val tempPassword: String?
) {

    fun isValid(): Boolean {
        // With both passwords set the result is false. With neither, the second branch runs and
        // fails on the null temporary password.
        return when {
            password != null && tempPassword == null -> {
                isValidFormattedPhoneNumber(formattedPhoneNumber)
                        && isValidPassword(password)
            }
            password == null -> {
                isValidFormattedPhoneNumber(formattedPhoneNumber)
                        && isValidTempPassword(tempPassword)
            }
            else -> false
        }
    }

    companion object {
        /**
         * Strips every non-digit, so "+375 (29) 123-45-67" becomes "375291234567", which is 12
         * digits.
         */
        fun formatPhoneNumber(phoneNumber: String): String {
            return phoneNumber.filter { it.isDigit() }
        }

        fun isValidFormattedPhoneNumber(formattedPhoneNumber: String?): Boolean {
            return formattedPhoneNumber != null && formattedPhoneNumber.length == 12 &&
                    formattedPhoneNumber.startsWith("375")
        }

        fun isValidPassword(password: String?): Boolean {
            return password != null && password.length >= minPasswordLength
        }

        fun isValidTempPassword(tempPassword: String?): Boolean {
            return tempPassword != null && tempPassword.length >= minPasswordLength
        }

        private const val minPasswordLength = 4
    }
}

/*
 * Immutable value type holding one employee's contact and name fields; every property is non-null.
 */
package by.telvolin.business.tracker.model

data class Employee (
    val id: Int,
    val phoneNumber: String,
    val name: String,
    val email: String,
    val comment: String,
    val lastName: String,
    val middleName: String,
    val firstName: String,
    val dateOfBirth: String,
    val avatar: String
)

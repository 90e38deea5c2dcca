/*
 * User record with mutable fields; isUserInvalid returns true only when name is empty.
 */
package by.telvolin.business.tracker.model

data class User (val id: Int, var name: String, var phone: String, var status: Status?, var avatar: String?){
    fun isUserInvalid(): Boolean {
        return this.name.isEmpty()
    }
}

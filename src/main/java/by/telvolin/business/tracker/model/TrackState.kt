/*
 * Three track states, each carrying a string value equal to its name.
 */
package by.telvolin.business.tracker.model

enum class TrackState (val value: String){
    ACTIVE("ACTIVE"),
    DELETED("DELETED"),
    FINISHED("FINISHED")
}

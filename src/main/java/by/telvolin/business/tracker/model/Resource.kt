/*
 * Tags an optional value or error with one of three states. Instances can only be built through
 * the companion factories, since the constructor is private.
 */
package by.telvolin.business.tracker.model

class Resource<T>
private constructor(val state: State, val data: T?, val error: Throwable?) {

    enum class State { LOADING, SUCCESS, ERROR }

    val isSuccess: Boolean
        get() = state == State.SUCCESS

    val isError: Boolean
        get() = state == State.ERROR

    val isLoading: Boolean
        get() = state == State.LOADING

    companion object {
        /**
         * One shared loading instance is reused. loading() casts it to any T, which is sound
         * because its data is null.
         */
        private val LOADING: Resource<*> = Resource<Any>(State.LOADING, null, null)

        @Suppress("UNCHECKED_CAST")
        fun <T> loading(): Resource<T> {
            return LOADING as Resource<T>
        }

        fun <T> content(content: T): Resource<T> {
            return Resource(State.SUCCESS, content, null)
        }

        fun <T> error(error: Throwable): Resource<T> {
            return Resource(State.ERROR, null, error)
        }
    }
}

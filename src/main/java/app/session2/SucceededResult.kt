/*
 * A marker that holds a code; equality and hashing use only the code, and toString prints it as
 * Succeeded(code=...).
 */
package app.session2

data class SucceededResult(val code: String) : EventMarker {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SucceededResult) return false
            if (code != other.code) return false
            return true
        }

        override fun hashCode(): Int {
            return code.hashCode()
        }

        override fun toString(): String {
            return "Succeeded(code=$code)"
        }
    }

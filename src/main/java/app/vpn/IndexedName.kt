/*
 * Holds a name paired with an integer index as a value type; two instances are equal, and hash
 * alike, only when both name and index match.
 */
package app.vpn

class IndexedName(
    val name: String,
    val index: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IndexedName) return false
        if (name != other.name) return false
        if (index != other.index) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + index.hashCode()
        return result
    }

    override fun toString(): String = "InterfaceSnapshot(name=$name, index=$index)"
}

/*
 * Wraps a checkout variant's wire value with value equality, so instances with the same string are
 * equal and hash alike.
 */
package app.model

class DirectCheckoutVariant(val wireValue: String) {
    override fun equals(other: Any?): Boolean =
        this === other || (other is DirectCheckoutVariant && wireValue == other.wireValue)

    override fun hashCode(): Int = wireValue.hashCode()

    override fun toString(): String = "DirectCheckoutVariant(wireValue=$wireValue)"
}

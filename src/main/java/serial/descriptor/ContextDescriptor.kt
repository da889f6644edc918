/*
 * Wraps a GeneratedSerialDescriptor and forwards every element query to it. It gives the wrapper
 * its own serial name: the original name with kClass.b() appended in angle brackets. Nullability
 * and inline are always reported as false, whatever the original says. Two instances are equal
 * only when both the original and kClass match.
 */
package serial.descriptor

import app.main.U2_2

internal class ContextDescriptor(
    val original: GeneratedSerialDescriptor,
    private val kClass: kotlin.jvm.internal.e_2
) : SerialDescriptor {

    /**
     * The name is built once, at construction. For an original named Foo and b() returning Bar, it
     * becomes Foo<Bar>.
     */
    private val descriptorName: String = "${original.serialName}<${kClass.b()}>"

    override fun getElementIndex(name: String) = original.getElementIndex(name)

    override val serialName: String
        get() = descriptorName

    override val kind: U2_2
        get() = original.kind

    override val elementsCount: Int
        get() = original.elementsCount

    override fun getElementName(index: Int) = original.getElementName(index)

    override val isNullable: Boolean
        get() = false

    override fun getElementAnnotations(index: Int) = original.getElementAnnotations(index)

    override fun getElementDescriptor(index: Int) = original.getElementDescriptor(index)

    override fun isElementOptional(index: Int) = original.isElementOptional(index)

    override val annotations: List<Annotation>
        get() = original.annotations

    override val isInline: Boolean
        get() = false

    override fun equals(other: Any?): Boolean {
        if (other !is ContextDescriptor) return false
        return original == other.original && other.kClass == kClass
    }

    /**
     * This agrees with equals: equal originals share a serialName, so equal instances get the same
     * descriptorName and kClass.
     */
    override fun hashCode(): Int = descriptorName.hashCode() + kClass.hashCode() * 31

    override fun toString() = "ContextDescriptor(kClass: $kClass, original: $original)"
}

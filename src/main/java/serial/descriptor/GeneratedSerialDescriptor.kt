/*
 * Holds a fixed set of element names, descriptors, annotations and optional flags taken from a
 * builder, and answers SerialDescriptor queries by position or name. All per-element arrays share
 * the same element position. indexByName maps each name back to that position. Equality checks the
 * serial name, the type parameters and each element's descriptor name and kind. The hash covers
 * only the serial name and type parameters, and is computed lazily once.
 */
package serial.descriptor

import serial.descriptor.a_2
import j7.U_2
import j7.k
import app.main.U2_2

public class GeneratedSerialDescriptor internal constructor(
    override val serialName: String,
    override val kind: U2_2,
    final override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: a_2
) : SerialDescriptor, k {

    override val annotations = builder.b

    /**
     * As a set, this collapses duplicate element names.
     */
    private val uniqueElementNames = builder.c.toHashSet()
    private val elementNames = builder.c.toTypedArray()
    private val elementDescriptors = U_2.c(builder.e)
    private val elementAnnotations = builder.f.toTypedArray()
    private val elementOptional = BooleanArray(builder.g.size) { builder.g[it] }

    /**
     * For a repeated name, toMap keeps the last position; for example, names [a, b, a] map a to 2.
     */
    private val indexByName = elementNames.mapIndexed { i, name -> name to i }.toMap()
    private val typeParameters: Array<SerialDescriptor> = U_2.c(typeParameters)
    /**
     * Equal descriptors share serialName and typeParameters, so their lazily computed hashes
     * match.
     */
    private val hashCodeLazy = kotlin.lazy { 31 * serialName.hashCode() + this.typeParameters.contentHashCode() }

    // -3 is returned for a name that is not an element of this descriptor
    override fun getElementIndex(name: String): Int = indexByName[name] ?: -3

    /**
     * An index outside 0 until elementsCount throws from the underlying array.
     */
    override fun getElementName(index: Int): String = elementNames[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    override fun f(): Set<String> = uniqueElementNames

    override val isNullable: Boolean
        get() = false

    override val isInline: Boolean
        get() = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneratedSerialDescriptor) return false
        if (serialName != other.serialName) return false
        // Type parameters are compared before element count, so differing parameters return false
        // without looking at elements.
        if (other.typeParameters.contentEquals(typeParameters)) {
            val len = elementsCount
            if (len != other.elementsCount) return false
            for (i in 0 until len) {
                // Elements are compared only by descriptor serialName and kind, without recursing
                // into the nested descriptors' own elements.
                if (elementDescriptors[i].serialName != other.elementDescriptors[i].serialName || elementDescriptors[i].kind != other.elementDescriptors[i].kind) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun hashCode(): Int = hashCodeLazy.value

    override fun toString(): String {
        // For serial name Point with elements x and y whose descriptors are named Int, this yields
        // "Point(x: Int, y: Int)".
        return (0 until elementsCount).joinToString(prefix = "$serialName(", separator = ", ", postfix = ")") {
            getElementName(it) + ": " + getElementDescriptor(it).serialName
        }
    }
}

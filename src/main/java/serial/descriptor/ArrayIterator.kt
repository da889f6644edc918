/*
 * Presents several source types through one Iterator<Any?>. The kind fixed by the constructor
 * decides how hasNext and next read the source. A single index tracks the position. It counts down
 * for the buffer kind and up for all other kinds. At the end of the source, kinds 1 to 5 and the
 * default kind throw NoSuchElementException.
 */
package serial.descriptor

import j7.v_2
import w6.d_2

// kind selects the source: 0 buffer, 1 object array, 2-5 unsigned byte/int/long/short arrays, otherwise a list
internal class ArrayIterator : Iterator<Any?> {

    private val kind: Int
    private val source: Any
    private var index: Int = 0

    /**
     * The source must match kind, or the first hasNext or next call throws ClassCastException.
     */
    constructor(kind: Int, source: Any) {
        this@ArrayIterator.kind = kind
        this@ArrayIterator.source = source
    }

    constructor(array: Array<Any>) {
        kind = 1
        source = array
    }

    constructor(buffer: v_2) : super() {
        kind = 0
        source = buffer
        // Starting at buffer.c and counting down means hasNext stays true while index > 0.
        index = buffer.c
    }

    override fun hasNext(): Boolean {
        when (kind) {
            0 -> {
                return index > 0
            }

            1 -> {
                return index < (source as Array<*>).size
            }

            2 -> {
                return index < (source as ByteArray).size
            }

            3 -> {
                return index < (source as IntArray).size
            }

            4 -> {
                return index < (source as LongArray).size
            }

            5 -> {
                return index < (source as ShortArray).size
            }

            else -> {
                return index < (source as d_2<*>).b()
            }
        }
    }

    override fun next(): Any? {
        when (kind) {
            0 -> {
                val buffer = source as v_2
                // id is the index before the decrement, so reads run forward. With c = 3, ids 3,
                // 2, 1 read e positions 0, 1, 2.
                val id = index--
                return buffer.e[buffer.c - id]
            }
            1 -> {
                // On overflow, the index is restored, so each further call fails at the same
                // position instead of drifting.
                try {
                    return (source as Array<*>)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    index--
                    throw NoSuchElementException(e.message)
                }
            }
            2 -> {
                if (index >= (source as ByteArray).size) throw NoSuchElementException(index.toString())
                // Signed values are reinterpreted as unsigned; for example, byte -1 is returned as
                // 255u.
                return (source as ByteArray)[index++].toUByte()
            }
            3 -> {
                if (index >= (source as IntArray).size) throw NoSuchElementException(index.toString())
                return (source as IntArray)[index++].toUInt()
            }
            4 -> {
                if (index >= (source as LongArray).size) throw NoSuchElementException(index.toString())
                return (source as LongArray)[index++].toULong()
            }
            5 -> {
                if (index >= (source as ShortArray).size) throw NoSuchElementException(index.toString())
                return (source as ShortArray)[index++].toUShort()
            }
            else -> {
                // This kind checks bounds through hasNext, which uses b() as the size.
                if (hasNext()) {
                    return (source as d_2<*>).get(index++)
                } else {
                    throw NoSuchElementException()
                }
            }
        }
    }
}

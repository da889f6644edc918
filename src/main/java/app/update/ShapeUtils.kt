/*
 * Checks whether all four corner radii share one value, and whether an HTTP method is anything
 * other than GET or HEAD.
 */
package app.update

import geometry.OffsetPacking
import geometry.RoundRect

object ShapeUtils {
    /**
     * Every x and y of all four corners must equal top-left x, so radii (4, 4) everywhere pass,
     * but (4, 6) on any corner fails.
     */
    fun hasUniformCornerRadii(roundRect: RoundRect): Boolean {
        val floatX = roundRect.topLeftRadius

        if (OffsetPacking.x(floatX) != OffsetPacking.y(floatX)) {
            return false
        }
        val floatY = roundRect.topRightRadius
        if (OffsetPacking.x(floatX) != OffsetPacking.x(floatY) || OffsetPacking.x(floatX) != OffsetPacking.y(floatY)) {
            return false
        }
        val floatZ = roundRect.bottomRightRadius
        if (OffsetPacking.x(floatX) != OffsetPacking.x(floatZ) || OffsetPacking.x(floatX) != OffsetPacking.y(floatZ)) {
            return false
        }
        return OffsetPacking.x(floatX) == OffsetPacking.x(roundRect.bottomLeftRadius) && OffsetPacking.x(floatX) == OffsetPacking.y(roundRect.bottomLeftRadius)
    }

    /**
     * The match is exact and case-sensitive, so "get" returns true.
     */
    fun isBodyAllowedMethod(method: String): Boolean {
        return (method == "GET" || method == "HEAD").not()
    }
}

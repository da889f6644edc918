/*
 * Evaluates one of two lambdas picked by arity: arity 0 tests a map entry's value against the time
 * p1, and any other arity draws a gauge into a DrawScope. In the drawing branch, p1 is reused as
 * the packed colour, and p2 is a State holding the fill fraction.
 */
package app.session2

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal class ChartOrExpiryFunction(
    private val p1: Long,
    private val p2: Any,
    private val arity: Int
) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? = when (arity) {
        0 -> {
            val me = p0 as Map.Entry<*, *>
            // Example: p1 = 1,000,000 and value = 300,000 give an elapsed time of 700,000, which
            // is above 600,000, so the result is true.
            val expiry = (me.value as Number).toLong()
            // True for entries recorded more than ten minutes before p1.
            val elapsed = p1 - expiry
            elapsed > 600000L
        }
        else -> {
            val scope = p0 as DrawScope
            val stroke = scope.v(11)
            // The stroke width is subtracted so the centred square keeps its stroke inside the
            // canvas. Example: a 200×100 canvas with stroke 10 gives innerSize 90 and offset (55,
            // 5).
            val innerSize = scope.size.minDimension - stroke
            val offset = Offset(
                (scope.size.width - innerSize) / 2f,
                (scope.size.height - innerSize) / 2f
            )
            val sz = Size(innerSize, innerSize)
            scope.E(AppColors.trackColor, 150f, 240f, offset, sz, Stroke(width = stroke, cap = StrokeCap.Round))
            // The fraction scales the 240-degree track, so 0.5 sweeps 120 degrees.
            val sweep = ((p2 as State<*>).value as Number).toFloat() * 240f
            val color = Color(p1.toULong())
            val brush = Brush.linearGradient(
                listOf(color.copy(alpha = 0.45f), color),
                Offset(0f, 0f),
                Offset(Float.POSITIVE_INFINITY, 0f)
            )
            scope.o0(brush, sweep, offset, sz, Stroke(width = stroke, cap = StrokeCap.Round))
            Unit
        }
    }
}

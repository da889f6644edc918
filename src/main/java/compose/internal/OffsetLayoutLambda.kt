package compose.internal

import kotlin.jvm.internal.Lambda

// Grows the requested size by the offsets, constrains it and lays out with the given placement block.
class OffsetLayoutLambda(layout: e0.w_2, constraints: Long, offsetX: Int, offsetY: Int) : Lambda<Any?>(3), Function3<Int, Int, Function1<*, *>, Any?>
{
  private val layout: e0.w_2

  private val constraints: Long

  private val offsetX: Int

  private val offsetY: Int

  init
  {
    this.layout = layout
    this.constraints = constraints
    this.offsetX = offsetX
    this.offsetY = offsetY
  }

  @Suppress("UNCHECKED_CAST")
  override fun invoke(x: Int, y: Int, placement: Function1<*, *>): Any?
  {
    // The offset is added before constraining. Example: x = 100 with offsetX = 16 passes 116 to
    // D.e_2.h.
    val width = D.e_2.h(x + offsetX, constraints)
    val height = D.e_2.g(y + offsetY, constraints)
    // An empty map is passed, so no extra entries go along with the size.
    return layout.v.T(width, height, emptyMap(), placement as Function1<Any?, Unit>)
  }
}

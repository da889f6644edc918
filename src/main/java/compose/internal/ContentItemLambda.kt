/*
 * Composition callback that calls LazyItemProvider.item for a fixed index and value, with kind
 * chosen by the constructor. Kind 1 passes 0 as flags, while kind 0, which item builds for its
 * scope, passes u0.d_2.Z(1).
 */
package compose.internal

import kotlin.jvm.internal.Lambda

class ContentItemLambda private constructor(kind: Int, provider: LazyItemProvider, index: Int, value: Any?) : Lambda<Unit>(2), Function2<u0.o_2, Int, Unit>
{
  private val kind: Int

  private val provider: LazyItemProvider

  private val index: Int

  private val value: Any?

  init
  {
    this.kind = kind
    this.provider = provider
    this.index = index
    this.value = value
  }

  constructor(index: Int, provider: LazyItemProvider, value: Any?) : this(1, provider, index, value)

  constructor(provider: LazyItemProvider, index: Int, value: Any?, changed: Int) : this(0, provider, index, value)

  override fun invoke(p1: u0.o_2, p2: Int)
  {
    when (this.kind)
    {
      1 ->
      {
        // (p2 and 3) == 2 holds for p2 such as 2 or 6, and only then is p1.C() consulted.
        if (p2 and 3 == 2 && p1.C())
        {
          p1.Q()
        }
        else
        {
          provider.item(index, value, p1, 0)
        }
      }

      else ->
      {
        val changed = u0.d_2.Z(1)
        provider.item(index, value, p1, changed)
      }
    }
  }
}

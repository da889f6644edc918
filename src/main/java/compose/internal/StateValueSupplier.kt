/*
 * Reads source.value on every call and casts it by kind: 0 wraps it in f_2, 1 invokes it expecting
 * a LazyItemProvider, 2 yields a Boolean, and any other kind a q0.h_2. A value of another type
 * throws ClassCastException.
 */
package compose.internal

import compose.internal.f_2
import kotlin.jvm.internal.Lambda
import u0.V_2

class StateValueSupplier(source: V_2<*>, kind: Int) : Lambda<Any?>(0), Function0<Any?>
{
  private val kind: Int

  private val source: V_2<*>

  init
  {
    this.kind = kind
    this.source = source
  }

  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Any?
  {
    when (this.kind)
    {
      0 ->
      {
        return f_2(source.value as Function1<Any?, Unit>)
      }

      1 ->
      {
        return (source.value as Function0<*>).invoke() as LazyItemProvider
      }

      2 ->
      {
        val value = source.value as Boolean
        return value
      }

      else ->
      {
        return source.value as q0.h_2
      }
    }
  }
}

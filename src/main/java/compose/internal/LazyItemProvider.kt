/*
 * Supplies per-index keys, content types and composition for a lazy list, reading intervals from
 * itemProvider and precomputed keys from keyedItems. item composes one entry and stores a
 * ContentItemLambda on the scope, which calls item again with the same index and key.
 */
package compose.internal

import E0.C_2
import compose.internal.b_2
import compose.internal.f_2
import compose.internal.v_2
import app.update.V6_2

class LazyItemProvider(slots: v_2, itemProvider: f_2, content: b_2, keyedItems: C_2) {
  val slots: v_2

  val itemProvider: f_2

  val content: b_2

  val keyedItems: C_2


  init
  {
    this.slots = slots
    this.itemProvider = itemProvider
    this.content = content
    this.keyedItems = keyedItems
  }

  // Composes the item at the given index under its key.
  fun item(index: Int, key: Any?, composer: u0.o_2, changed: Int)
  {
    composer.X(-462424778)
    // Each argument adds one of two bits: with changed 0 and all three checks false, dirty is 2 or
    // 16 or 128 = 146, which passes the 0x93 mask test below.
    val dirty = (if (composer.d(index)) 4 else 2) or changed or (if (composer.h(key)) 32 else 16) or (if (composer.f(this)) 256 else 128)
    if (dirty and 0x93 == 146 && composer.C())
    {
      composer.Q()
    }
    else
    {
      // The shifts swap the index and key bit pairs to match V6_2.a's argument order; for dirty
      // 146 the flags become 2 or 0xc00 or 16 = 3090.
      V6_2.a(key, index, slots.r, C0.k.b(-824725566, c0.k(this, index, 1), composer), composer, dirty shr 3 and 0xe or 0xc00 or (dirty shl 3 and 0x70))
    }
    val scope = composer.u()
    if (scope != null)
    {
      scope.d = ContentItemLambda(this, index, key, changed)
    }
  }


  @Suppress("UNCHECKED_CAST")
  fun contentType(index: Int): Any?
  {
    val interval = itemProvider.a.g(index)
    val localIndex = index - interval.a
    return (interval.c.w as Function1<Int, Any?>).invoke(localIndex)
  }

  fun itemCount(): Int
  {
    return itemProvider.a.v
  }

  @Suppress("UNCHECKED_CAST")
  fun key(index: Int): Any
  {
    val keys = keyedItems
    // Stored keys start at index keys.v: with v 10 and three entries, index 11 reads entry 1,
    // while index 13 or a null entry falls back to the interval's key factory and then to
    // e0.e_2(index).
    val keyIndex = index - keys.v
    var key: Any?
    if (keyIndex >= 0)
    {
      val keyArray = keys.x as Array<*>
      key = if (keyIndex <= keyArray.size - 1) keyArray[keyIndex] else null
    }
    else
    {
      key = null
    }
    if (key == null)
    {
      val interval = itemProvider.a.g(index)
      val localIndex = index - interval.a
      val keyFactory = interval.c.v
      if (keyFactory != null)
      {
        val intervalKey = (keyFactory as Function1<Int, Any?>).invoke(localIndex)
        if (intervalKey != null)
        {
          return intervalKey
        }
      }
      key = e0.e_2(index)
    }
    return key
  }

  /**
   * Only itemProvider takes part in equality and hashing; slots, content and keyedItems are
   * ignored.
   */
  override fun equals(other: Any?): Boolean
  {
    if (this === other)
    {
      return true
    }
    if (other !is LazyItemProvider)
    {
      return false
    }
    return itemProvider == other.itemProvider
  }

  override fun hashCode(): Int
  {
    return itemProvider.hashCode()
  }

}

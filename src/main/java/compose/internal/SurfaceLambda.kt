/*
 * Holds the arguments of one of three composable calls so that invoke can replay them, dispatching
 * on kind. The private constructor stores everything untyped, and the three public constructors
 * fix kind and argument types, which is what lets invoke's casts succeed. invoke ignores its Int
 * argument and rebuilds flags from the stored changedFlags.
 */
package compose.internal

import N0.Q_2
import c0.Z_2
import compose.internal.v_2
import app.update.N6_2
import app.update.O6_2
import kotlin.jvm.internal.Lambda
import r0.W_2

class SurfaceLambda private constructor(
  kind: Int,
  modifier: G0.o_2,
  owner: Any,
  composer: Z_2,
  state: Any,
  enabled: Boolean,
  extra: Any,
  content: Any,
  contentLambda: Function<*>,
  changedFlags: Int,
  changedFlags2: Int,
) : Lambda<Unit>(2), Function2<u0.o_2, Int, Unit>
{
  private val kind: Int

  private val modifier: G0.o_2

  private val owner: Any

  private val composer: Z_2

  private val state: Any

  private val enabled: Boolean

  private val extra: Any

  private val content: Any

  private val contentLambda: Function<*>

  private val changedFlags: Int

  private val changedFlags2: Int

  init
  {
    this.kind = kind
    this.modifier = modifier
    this.owner = owner
    this.composer = composer
    this.state = state
    this.enabled = enabled
    this.extra = extra
    this.content = content
    this.contentLambda = contentLambda
    this.changedFlags = changedFlags
    this.changedFlags2 = changedFlags2
  }

  /**
   * Sets kind 1, which invoke replays through O6_2.a.
   */
  constructor(
    modifier: G0.o_2,
    owner: v_2,
    composer: Z_2,
    state: a0.m_2,
    enabled: Boolean,
    extra: G0.e_2,
    content: c0.g,
    contentLambda: Function1<*, *>,
    changedFlags: Int,
    changedFlags2: Int,
  ) : this(1, modifier, owner, composer, state, enabled, extra, content, contentLambda, changedFlags, changedFlags2)

  /**
   * Sets kind 0: the types match the kind 1 constructor, but content and extra come before state
   * and enabled, so argument order decides which path runs.
   */
  constructor(
    modifier: G0.o_2,
    owner: v_2,
    composer: Z_2,
    content: c0.g,
    extra: G0.e_2,
    state: a0.m_2,
    enabled: Boolean,
    contentLambda: Function1<*, *>,
    changedFlags: Int,
    changedFlags2: Int,
  ) : this(0, modifier, owner, composer, state, enabled, extra, content, contentLambda, changedFlags, changedFlags2)

  /**
   * Sets kind 2, where owner must be a Function0 and the other arguments feed W_2.f.
   */
  constructor(
    owner: Function0<*>,
    modifier: G0.o_2,
    enabled: Boolean,
    content: Q_2,
    extra: r0.l_2,
    state: Y.w_2,
    composer: Z_2,
    contentLambda: C0.e_2,
    changedFlags: Int,
    changedFlags2: Int,
  ) : this(2, modifier, owner, composer, state, enabled, extra, content, contentLambda, changedFlags, changedFlags2)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: u0.o_2, p2: Int)
  {
    when (this.kind)
    {
      0 ->
      {
        // changedFlags or 1 sets the lowest bit before the value is passed through Z; for example,
        // changedFlags 6 becomes 7.
        val changed = u0.d_2.Z(changedFlags or 1)
        N6_2.a(changed, changedFlags2, extra as G0.e_2, modifier, contentLambda as Function1<Any?, Unit>, state as a0.m_2, content as c0.g, composer, owner as v_2, p1, enabled)
      }

      1 ->
      {
        val changed = u0.d_2.Z(changedFlags or 1)
        // Only kind 1 also passes changedFlags2 through Z; kinds 0 and 2 hand it on unchanged.
        val changed2 = u0.d_2.Z(changedFlags2)
        O6_2.a(changed, changed2, extra as G0.e_2, modifier, contentLambda as Function1<Any?, Unit>, state as a0.m_2, content as c0.g, composer, owner as v_2, p1, enabled)
      }

      else ->
      {
        val changed = u0.d_2.Z(changedFlags or 1)
        W_2.f(owner as Function0<Unit>, modifier, enabled, content as Q_2, extra as r0.l_2, state as Y.w_2, composer, contentLambda as C0.e_2, p1, changed, changedFlags2)
      }
    }
  }
}

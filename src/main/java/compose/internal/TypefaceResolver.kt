/*
 * Four-argument callback whose kind picks between replaying a composable content block and
 * resolving a typeface. The font constructor argument is stored as content and cast to C0.e_2 or
 * w1.c_2 accordingly.
 */
package compose.internal

import android.graphics.Typeface
import compose.internal.b_2
import kotlin.jvm.internal.Lambda
import u0.K0_2

class TypefaceResolver(kind: Int, font: Any) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?>
{
  private val kind: Int

  private val content: Any

  init
  {
    this.kind = kind
    this.content = font
  }

  override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any?
  {
    when (this.kind)
    {
      0 ->
      {
        val scope = p1 as b_2
        (p2 as Number).toInt()
        val composer = p3 as u0.o_2
        var changed = (p4 as Number).toInt()
        // When bits 2 and 4 of changed are both clear, one of them is set from composer.f(scope):
        // 4 if true, else 2.
        if (changed and 6 == 0)
        {
          changed = changed or (if (composer.f(scope)) 4 else 2)
        }
        // 0x83 is 131, so the test needs bits 2 and 128 set and bit 1 clear. For example, changed
        // 128 with f false becomes 130 and reaches composer.C(), while changed 2 goes straight to
        // content.
        if (changed and 0x83 == 130 && composer.C())
        {
          composer.Q()
        }
        else
        {
          (content as C0.e_2).invoke(scope, composer, changed and 0xe)
        }
        return Unit
      }

      else ->
      {
        val fontFamily = p1 as t1.q_2
        val fontWeight = p2 as t1.k
        val fontStyle = (p3 as t1.i_2).a
        val synthesis = p4 as t1.j_2
        val paragraph = content as w1.c_2
        val result = (paragraph.y as t1.e_2).b(fontFamily, fontWeight, fontStyle, synthesis.a)
        val typeface: Typeface
        // Results that are not yet final are tracked on the paragraph so it can be re-resolved later.
        if (result !is t1.s_2)
        {
          // The tracker receives the previous paragraph.D before it is replaced.
          val tracker = K0_2(result, paragraph.D)
          paragraph.D = tracker
          typeface = tracker.b as Typeface
        }
        else
        {
          typeface = result.u as Typeface
        }
        return typeface
      }
    }
  }
}

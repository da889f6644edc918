/*
 * Applies one of five splash animation effects, chosen by kind, to a Compose graphics layer or
 * content draw scope. p1 must be the scope type that kind expects, or the cast throws. Kind 2
 * clips drawing; every other kind sets layer properties from the frame.
 */
package app.session2

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect

class EffectLambda(private val frame: SplashFrame, private val kind: Int) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> (p1 as GraphicsLayerScope).let { g ->
                //washInAlpha
                g.alpha = frame.washAlphaIn
            }
            1 -> (p1 as GraphicsLayerScope).let { o ->
                //cornersPopY
                o.scaleY = frame.cornersPop
                // Offset scales with density: a cornersOffset of 1 on a density-2 screen gives
                // 165.9 × 2 = 331.8 px.
                o.translationY = o.density * 165.9f * frame.cornersOffset
                o.transformOrigin = TransformOrigin(0.5f, 0.7865f)
            }
            2 -> (p1 as ContentDrawScope).let { scope ->
                // Reveals the content from the left as the stroke progresses
                if (frame.checkStroke > 0f) {
                    scope.clipRect(
                        left = 0f,
                        top = 0f,
                        right = (0.3309f + 0.2136f * frame.checkStroke) * scope.size.width,
                        bottom = scope.size.height
                    ) {
                        scope.drawContent()
                    }
                }
            }
            3 -> (p1 as GraphicsLayerScope).let { j ->
                //eyeSquashY
                j.scaleY = frame.eyeSquash
                j.transformOrigin = TransformOrigin(0.526f, 0.4154f)
            }
            else -> (p1 as GraphicsLayerScope).let { kotlin.run {
                kotlin.run {
                    it.alpha = frame.wordmarkFade
                    // A wordmarkFade of 0 places the wordmark 140 × density px down, and 1 leaves
                    // it at 132 × density px, so it rises 8 units while fading in.
                    it.translationY = it.density * ((1f - frame.wordmarkFade) * 8f + 132f)
                }
            } }
        }
    }
}

/*
 * Decides once whether the brand splash plays and then animates it frame by frame. The visibility
 * state records its decision with ColdStartTiming. BrandSplashScreen then turns elapsed time into
 * a frame, applies that frame's alpha, scale and offset to the background, ring and logo, reports
 * the end to ColdStartTiming and calls onFinished.
 */
package com.elteto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

/** Whether the brand splash still shows; it starts as [play] and is decided once per screen state. */
@Composable
internal fun rememberPekpikSplashVisibility(play: Boolean): MutableState<Boolean> =
    rememberSaveable {
        // rememberSaveable runs this block only when no saved value exists. A restored screen
        // therefore keeps its earlier choice and does not call splashDecided again.
        ColdStartTiming.splashDecided(play)
        mutableStateOf(play)
    }

/** The Pekpik logo with its ring, played frame by frame from [pekpikSplashFrame]; calls [onFinished] after the last frame. */
@Composable
internal fun BrandSplashScreen(onFinished: () -> Unit) {
    // Starts from the frame at zero elapsed time, so the first draw happens before any animation
    // frame arrives.
    var frame by remember { mutableStateOf(pekpikSplashFrame(0L)) }
    LaunchedEffect(Unit) {
        ColdStartTiming.animationStarted()
        // The first frame's time becomes the zero point, so elapsed time starts at 0 rather than
        // at the system clock.
        val start = withFrameMillis { it }
        while (!frame.finished) {
            // Each display frame computes the frame for the elapsed time. A frame 250 ms after
            // start calls pekpikSplashFrame(250).
            frame = withFrameMillis { pekpikSplashFrame(it - start) }
        }
        ColdStartTiming.animationFinished()
        // If the splash leaves composition early, the effect is cancelled and neither
        // animationFinished nor onFinished runs.
        onFinished()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("elteto.splash")
            .graphicsLayer { alpha = frame.exitAlpha }
            .background(colorResource(R.color.launch_background)),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(168.dp)
                .graphicsLayer {
                    alpha = frame.ringAlpha
                    scaleX = frame.ringScale
                    scaleY = frame.ringScale
                }
                .border(4.dp, colorResource(R.color.brand_ink), CircleShape),
        )
        EltetoBrandLogo(
            modifier = Modifier
                .size(120.dp)
                .graphicsLayer {
                    alpha = frame.logoAlpha
                    scaleX = frame.logoScale
                    scaleY = frame.logoScale
                    // The offset scales with the logo's drawn height, so a fraction of 0.1 on the
                    // 120 dp logo moves it by 12 dp.
                    translationY = frame.logoYFraction * size.height
                },
        )
    }
}

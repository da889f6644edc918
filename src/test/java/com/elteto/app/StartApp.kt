package com.elteto.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.network.BuildConfig
import com.elteto.testing.BackendStandIn
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.texts
import java.io.File
import java.net.URI
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.keystore.AndroidKeyStoreProvider

/**
 * The start command (README): runs the app as Android starts it, EltetoApplication from the
 * manifest and MainActivity from the launcher intent, with the backend stand-in listening where
 * the app's base-URL setting points. Each screen it reaches is saved as target/start/screen-N.png
 * and its texts are printed. Kept out of the test run; run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h840dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val out = File("target/start").apply { deleteRecursively(); mkdirs() }
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port, echo = true).use {
            AndroidKeyStoreProvider.install()
            val context = ApplicationProvider.getApplicationContext<EltetoApplication>()
            // The device is on a validated Wi-Fi network, as a phone would be.
            onValidatedWifi(context)
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            ActivityScenario.launch<MainActivity>(launch).use { scenario ->
                var shown = emptyList<String>()
                repeat(300) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(30)
                    scenario.onActivity { activity ->
                        val texts = screenTexts(activity)
                        if (texts.isNotEmpty() && texts != shown) {
                            shown = texts
                            val decor = activity.window.decorView
                            val png = File(out, "screen-${out.list()!!.size + 1}.png")
                            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                            decor.draw(Canvas(bitmap))
                            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                            println("== ${png.path}\n" + texts.joinToString("\n"))
                        }
                    }
                }
            }
        }
    }
}

/** The root node of the activity's Compose screen, once its pending layout is done (a draw would do it). */
@OptIn(ExperimentalComposeUiApi::class)
internal fun semanticsRoot(activity: Activity): SemanticsNode {
    val content = activity.requireViewById<ViewGroup>(android.R.id.content)
    val root = (content.getChildAt(0) as ComposeView).getChildAt(0) as ViewRootForTest
    root.measureAndLayoutForTest()
    return root.semanticsOwner.unmergedRootSemanticsNode
}

/** The texts of the activity's Compose screen, in semantics order. */
internal fun screenTexts(activity: Activity): List<String> = texts(semanticsRoot(activity))

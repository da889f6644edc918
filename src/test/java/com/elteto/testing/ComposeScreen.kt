package com.elteto.testing

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The texts under [node], in semantics order. */
fun texts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

fun ComposeTestRule.tagShown(tag: String) = onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.textShown(value: String, substring: Boolean = true) =
    onAllNodesWithText(value, substring = substring).fetchSemanticsNodes().isNotEmpty()

/** Idles the main looper until [done], running [eachRound] between checks; on timeout names the screen's texts. */
fun ComposeTestRule.waitFor(eachRound: () -> Unit = {}, done: ComposeTestRule.() -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) {
            "timed out on: " + onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).flatMap(::texts)
        }
        eachRound()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * Waits for the node tagged [tag] to be shown and enabled, then taps it (scrolled into view unless [scroll] is false)
 * through its click action, as an accessibility service does: a touch lands where the node was, and a screen that
 * moves as its data arrives can take the node from under it between press and release.
 */
fun ComposeTestRule.tapTag(tag: String, scroll: Boolean = true) {
    waitFor { onAllNodes(hasTestTag(tag) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag(tag).apply { if (scroll) performScrollTo() }.performSemanticsAction(SemanticsActions.OnClick)
}

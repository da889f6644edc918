package com.elteto.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setTestTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors

// The main shell route with its bottom tab bar and body, and small helpers for tab test
// tags, icons, labels, external links and the notification permission request.

@Composable
private fun MainShellRoute(
    selectedTab: HomeTab,
    onTabSelected: (HomeTab) -> Unit,
    homeContent: @Composable () -> Unit,
    serversContent: @Composable () -> Unit,
    speedContent: @Composable () -> Unit,
    accountContent: @Composable () -> Unit,
) {
    // Each label is resolved once here and passed down as a plain string. Keep the argument order
    // the same in all four calls.
    val homeLabel = localizedString(
        "Connect",
        "\u0627\u062A\u0635\u0627\u0644",
        "\u8FDE\u63A5",
        "\u0627\u062A\u0635\u0627\u0644",
        "Ba\u011Flan",
    )
    val serversLabel = localizedString(
        "Servers",
        "\u0627\u0644\u062E\u0648\u0627\u062F\u0645",
        "\u670D\u52A1\u5668",
        "\u0633\u0631\u0648\u0631\u0647\u0627",
        "Sunucular",
    )
    val speedLabel = localizedString(
        "Speed",
        "\u0627\u0644\u0633\u0631\u0639\u0629",
        "\u6D4B\u901F",
        "\u0633\u0631\u0639\u062A",
        "H\u0131z",
    )
    val accountLabel = localizedString(
        "Account",
        "\u0627\u0644\u062D\u0633\u0627\u0628",
        "\u8D26\u6237",
        "\u062D\u0633\u0627\u0628",
        "Hesap",
    )

    Scaffold(
        containerColor = EltetoColors.bgPrimary,
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(
                        WindowInsets.navigationBars
                            .union(WindowInsets.displayCutout)
                            .only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal),
                    )
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(30.dp),
                    color = EltetoColors.bgCard,
                    shadowElevation = 12.dp,
                    border = BorderStroke(1.dp, EltetoColors.borderDefault),
                ) {
                    MainShellBottomBar(
                        selectedTab = selectedTab,
                        onTabSelected = onTabSelected,
                        homeLabel = homeLabel,
                        serversLabel = serversLabel,
                        speedLabel = speedLabel,
                        accountLabel = accountLabel,
                    )
                }
            }
        },
    ) { innerPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            MainShellBody(
                selectedTab = selectedTab,
                homeContent = homeContent,
                serversContent = serversContent,
                speedContent = speedContent,
                accountContent = accountContent,
            )
        }
    }
}

private fun Modifier.enableUiAutomationTags(): Modifier =
    semantics(mergeDescendants = false) {
        // This exposes testTag values as resource ids to UI Automator. mergeDescendants = false
        // keeps each child's semantics separate.
        setTestTagsAsResourceId(true)
    }

/**
 * Test tags are fixed ids that do not depend on the localized label, so lookups work in every
 * language. Renaming one breaks any lookup by that id.
 */
private fun Modifier.homeTabTestTag(tab: HomeTab): Modifier =
    when (tab) {
        HomeTab.HOME -> testTag("elteto.tab.connect")
        HomeTab.SERVERS -> testTag("elteto.tab.servers")
        HomeTab.SPEED -> testTag("elteto.tab.speed")
        HomeTab.ACCOUNT -> testTag("elteto.tab.account")
    }

/**
 * These exhaustive whens over HomeTab fail to compile when a tab is added, until it gets an icon,
 * label and tag.
 */
private fun HomeTab.icon(): ImageVector = when (this) {
    HomeTab.HOME -> Icons.Outlined.Security
    HomeTab.SERVERS -> Icons.Outlined.Public
    HomeTab.SPEED -> Icons.Outlined.Speed
    HomeTab.ACCOUNT -> Icons.Outlined.PersonOutline
}

private fun HomeTab.localizedLabel(
    homeLabel: String,
    serversLabel: String,
    speedLabel: String,
    accountLabel: String,
): String = when (this) {
    HomeTab.HOME -> homeLabel
    HomeTab.SERVERS -> serversLabel
    HomeTab.SPEED -> speedLabel
    HomeTab.ACCOUNT -> accountLabel
}

private fun openAppExternalUrl(context: Context, url: String) {
    // Any exception from building or starting the intent is swallowed, for example when no app can
    // handle the URL, so the tap then does nothing.
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Needed when context is not an Activity, since starting an activity from another
            // context without this flag throws.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

internal fun shouldOpenStorePaywall(enablePlayPaywall: Boolean, distributionChannel: String): Boolean {
    // Only the "direct" channel skips the store paywall, in any letter case: (true, "DIRECT")
    // gives false, (true, "play") gives true, and (false, any channel) gives false.
    return enablePlayPaywall && !distributionChannel.equals("direct", ignoreCase = true)
}

private fun requestPostNotificationsPermission(launcher: ActivityResultLauncher<String>) {
    // This only starts the system prompt. The grant result arrives through the launcher's
    // registered callback.
    launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
}

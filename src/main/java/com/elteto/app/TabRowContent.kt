/*
 * Draws a full-width row of tappable tabs, one per HomeTab entry in declaration order, each styled
 * by whether it equals selectedTab. A click only reports the tab through onTabSelected, so the
 * caller owns the selection and must pass the new selectedTab back for the highlight to move. The
 * visible label and the icon's content description both come from localizedLabel, which maps the
 * tab to one of the four strings passed in.
 */
package com.elteto.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors

@Composable
internal fun TabRowContent(
    selectedTab: HomeTab,
    onTabSelected: (HomeTab) -> Unit,
    homeLabel: String,
    serversLabel: String,
    speedLabel: String,
    accountLabel: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With the four entries, each tab gets (row width − 20.dp of horizontal padding − 18.dp of
        // gaps) / 4, since there are three 6.dp gaps between four tabs.
        HomeTab.entries.forEach { tab ->
            val selected = selectedTab == tab
            Surface(
                onClick = { onTabSelected(tab) },
                modifier = Modifier
                    .weight(1f)
                    .homeTabTestTag(tab),
                shape = RoundedCornerShape(22.dp),
                color = if (selected) EltetoColors.AccentPrimary.copy(alpha = 0.22f) else Color.Transparent,
                border = if (selected) BorderStroke(1.dp, EltetoColors.AccentPrimary.copy(alpha = 0.32f)) else null
            ) {
                // The fixed 62.dp height keeps all tabs the same height whatever their icon and
                // label need.
                Column(
                    modifier = Modifier
                        .height(62.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(
                        imageVector = tab.icon(),
                        contentDescription = tab.localizedLabel(homeLabel, serversLabel, speedLabel, accountLabel),
                        modifier = Modifier.size(20.dp),
                        tint = if (selected) EltetoColors.TextPrimary else EltetoColors.TextMuted
                    )
                    Text(
                        text = tab.localizedLabel(homeLabel, serversLabel, speedLabel, accountLabel),
                        color = if (selected) EltetoColors.TextPrimary else EltetoColors.TextMuted,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

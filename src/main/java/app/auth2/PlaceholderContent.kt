/*
 * Keeps two composable lambdas as single shared values. One renders nothing for any NoticeAction,
 * and the other draws a 16 dp icon with no content description inside a row.
 */
package app.auth2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.NoticeAction
import com.google.android.gms.internal.measurement.B1_2

/** Shared stateless composable lambdas. */
object PlaceholderContent {
    val noOpInstance: @Composable (NoticeAction) -> Unit = {}
    val textButtonInstance: @Composable RowScope.() -> Unit = {
        Icon(B1_2.a(), contentDescription = null, modifier = Modifier.size(16.dp))
    }
}

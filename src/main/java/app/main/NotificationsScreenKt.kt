/*
 * Shows the notifications list and, when an item is opened, its detail dialog, both driven by a
 * PullRefreshViewModel built from the given dependencies. The screen collects the model's list,
 * detail, loading and error flows as Compose state and hands list rendering to notificationList.
 * It turns the open detail's links into an AppExternalRoute for the dialog body. Dismissing the
 * dialog goes through viewModel.dismissDetail, so the detail state stays owned by the model.
 */
package app.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billing.SyncManager
import app.bootstrap.BootstrapResolver
import app.fallback.ItemsFlowView
import app.fallback.SystemStatus
import app.session2.AppExternalRoute
import app.session2.EntrySource
import app.session2.ExternalRouteParser
import app.session2.GrowthReactivation
import app.session2.NotificationDetailBody
import app.session2.NotificationDetailConfirmButton
import app.session2.NotificationDetailDismissButton
import app.session2.NotificationDetailTitle
import app.session2.PullRefreshViewModel
import app.session2.ViewModelFactory2
import app.session2.notificationList
import app.theme.AppColors
import app.theme.AppSpacing

@Composable
fun NotificationsScreen(
    repository: SyncManager,
    onBack: () -> Unit,
    onOpenExternalRoute: (AppExternalRoute) -> Unit,
    modifier: Modifier = Modifier,
    systemStatus: SystemStatus,
    bootstrapResolver: BootstrapResolver,
    onReadAuthority: () -> Unit,
    onLanguage: () -> Unit,
    itemsView: ItemsFlowView,
) {
    // Keyed only on repository, so changes to the other arguments do not build a new factory. The
    // viewModel call also uses the factory only when no model of this type exists yet in the
    // current store.
    val factory = remember(repository) {
        ViewModelFactory2(
            repository = repository,
            systemStatus = systemStatus,
            bootstrapResolver = bootstrapResolver,
            onReadAuthority = onReadAuthority,
            onLanguage = onLanguage,
            itemsView = itemsView,
        )
    }
    val viewModel: PullRefreshViewModel = viewModel(factory = factory)
    val notifications by viewModel.notifications.collectAsState()
    val details by viewModel.details.collectAsState()
    val detailLoading by viewModel.detailLoading.collectAsState()
    val detailError by viewModel.detailError.collectAsState()

    // The background is applied before both paddings, so its color also fills the padded margins.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("elteto.screen.notifications")
            .background(AppColors.background)
            .padding(horizontal = AppSpacing.screenPadding)
            .padding(top = AppSpacing.itemSpacing, bottom = AppSpacing.bottomPadding),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.itemSpacing),
    ) {
        notificationList(detailError, viewModel, onBack, notifications, detailLoading)
    }

    // The dialog shows only while details is non-null; clearing it in the model removes the
    // dialog.
    details?.let { detail ->
        val route = remember(detail) {
            // Links are tried in the order ctaDeeplink, deeplink, ctaUrl, taking the first that
            // ExternalRouteParser.parse turns into a route. For example, if parse returns null for
            // the first two, ctaUrl decides. GrowthReactivation routes are re-tagged with an
            // in-app-message entry source, and the result is recomputed only when detail changes.
            listOf(detail.ctaDeeplink, detail.deeplink, detail.ctaUrl)
                .firstNotNullOfOrNull(ExternalRouteParser::parse)
                ?.let { parsed ->
                    if (parsed is GrowthReactivation) {
                        parsed.copy(entrySource = EntrySource.IN_APP_MESSAGE)
                    } else {
                        parsed
                    }
                }
        }
        AlertDialog(
            onDismissRequest = viewModel::dismissDetail,
            confirmButton = { NotificationDetailConfirmButton(viewModel, detail) },
            dismissButton = { NotificationDetailDismissButton(viewModel) },
            title = { NotificationDetailTitle(detail) },
            text = { NotificationDetailBody(detail, route, onOpenExternalRoute, viewModel) },
            containerColor = AppColors.surface,
        )
    }
}

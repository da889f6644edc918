/*
 * Resolves a recent-connection entry to a current server and applies it as the selection. A
 * non-shared entry that looks unavailable first triggers a server-list refresh; if the refreshed
 * list no longer has it, the entry is removed. A locked server is passed to onSuccess when it
 * requires an upgrade; otherwise its lockReason is shown. A selectable server updates the
 * repository and preferences, and its id is passed to onFailure.
 */
package app.servers

import app.billing.ServerHandlerAdapter
import net.alletec.Failure
import java.io.IOException
import java.util.concurrent.CancellationException

private suspend fun refreshNodeTask(
    viewModel: ServerListViewModel,
    entry: RecentConnectionUiModel,
    epoch: Any,
    onSuccess: ServerHandlerAdapter,
    onFailure: (String) -> Unit,
) {
    val deps = viewModel.deps
    val uiState = viewModel.uiState
    try {
        // Every suspension point is followed by a check that the selection is still current.
        if (!viewModel.matchesSelection(entry, epoch)) return
        val recentEntry = entry.entry
        var match = viewModel.findServer(recentEntry)
        if (!recentEntry.isShared && viewModel.isUnavailable(recentEntry)) {
            // A fresh object for each refresh, so this run's pending token differs from any token
            // stored by a later refresh.
            val token = Any()
            viewModel.pendingToken = token
            uiState.value = uiState.value.copy(isRefreshing = true, message = "节点已下线")
            // An offline state or a thrown error becomes a Failure value. Only cancellation
            // escapes, and the pending token is cleared first.
            val refreshed = try {
                if (!deps.networkAvailable.value) throw IOException("No internet connection")
                deps.serverRepository.acquireInstance()
            } catch (error: CancellationException) {
                viewModel.clearPending(token)
                throw error
            } catch (error: Throwable) { Failure(error) }
            viewModel.clearPending(token)
            if (!viewModel.matchesSelection(entry, epoch)) return
            if (refreshed is Failure) {
                uiState.value = uiState.value.copy(
                    message = if (viewModel.servers.isEmpty()) "无法加载服务器列表。请检查网络后重试。" else "线路更新失败，显示的是上次的列表",
                )
                return
            }
            // Looked up again because the refresh may have replaced the server list that the first
            // lookup used.
            match = viewModel.findServer(recentEntry)
            if (match == null) {
                deps.removeRecentConnection(entry.owner, recentEntry)
                if (viewModel.isSelectionValid(entry.owner, epoch)) {
                    uiState.value = uiState.value.copy(message = "节点已下线")
                    viewModel.updateUiState()
                }
                return
            }
        }
        if (!viewModel.matchesSelection(entry, epoch)) return
        // A shared entry with no match means the region has no free node. The flag is set along
        // with the message so the UI can show that state.
        if (match == null && recentEntry.isShared) {
            uiState.value = uiState.value.copy(message = "该地区暂无可用免费节点", noFreeNodesInRegion = true)
            return
        }
        // A non-shared entry that still has no match ends here without any message.
        match ?: return
        if (!match.isSelectable) {
            if (match.requiresUpgrade) {
                onSuccess.invoke(match)
            } else {
                uiState.value = uiState.value.copy(message = match.lockReason)
            }
            return
        }
        // The two kinds are stored in opposite places. A non-shared server clears the repository
        // id and records its id in preferences. A shared server clears the preference entry and
        // sets the repository id.
        if (!match.isShared) {
            deps.serverRepository.clearServerId()
            deps.appPreferencesStore.removeEntry(match.id)
        } else {
            deps.appPreferencesStore.removeEntry(null)
            if (!viewModel.matchesSelection(entry, epoch)) return
            deps.serverRepository.setServerId(match.id)
        }
        if (!viewModel.matchesSelection(entry, epoch)) return
        uiState.value = uiState.value.copy(noFreeNodesInRegion = false)
        onFailure(match.id)
    } catch (error: CancellationException) {
        throw error
    } catch (_: Throwable) {
        if (viewModel.matchesSelection(entry, epoch)) {
            uiState.value = uiState.value.copy(message = "无法使用该历史节点，请稍后再试。")
        }
    }
}

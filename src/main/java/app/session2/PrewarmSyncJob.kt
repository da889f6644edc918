/*
 * Warms the preferences and runs one sync. Then, if the flag is set, it publishes ReadyState and
 * clears the flag.
 */
package app.session2

import kotlinx.coroutines.flow.MutableStateFlow

/** 启动预热任务：先预热偏好存储，再执行一次同步；若标记为 true，则写入就绪状态并清除标记 */
private class PrewarmSyncJob(
    private val host: AppContainer,
    private val flagFlow: MutableStateFlow<Boolean>,
    private val stateFlow: MutableStateFlow<Any?>
) {
    suspend fun run() {
        val preferences = host.preferencesHolder.value
        preferences.warmUp()
        host.lifecycle.syncOnce(true)
        // The flag is read only after the sync has finished.
        if (flagFlow.value) {
            stateFlow.value = ReadyState
            flagFlow.value = false
        }
    }
}

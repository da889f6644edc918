/*
 * Waits up to 15 seconds for auth state to settle. It then records the user key, runs the email
 * sync loop for signed-in users, fetches the account and refreshes status. If the state does not
 * settle, or the user is logged out, it only waits for login. Failures in the sync, fetch and
 * refresh are caught and dropped so that later steps still run.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

/** 等待认证状态就绪（最长 15 秒）后，按已登录 / 游客 / 已登出分别执行同步 */
private class ReferralBindingLoop(
    private val owner: PurchaseSync
) {
    suspend fun run(scope: CoroutineScope) {
        val hasStableState = owner.authService.runInitialWait(15_000L)
        if (!hasStableState) {
            owner.syncService.awaitLogin()
            return
        }
        val accountState = owner.authService.state.value
        val isLoggedIn = accountState is AuthenticatedState
        when (accountState) {
            is AuthenticatedState, is GuestState -> Unit
            LoggedOutState -> {
                owner.lastUserId = null
                owner.syncService.awaitLogin()
                return
            }
        }
        val userId = owner.sessionKeyOf(accountState)
        // The key is saved before the account fetch, whose result is checked against
        // currentUserKey.
        owner.lastUserId = userId
        if (isLoggedIn) {
            val email = (accountState as AuthenticatedState).email
            runCatching { owner.syncService.runSyncLoop(email) }
        }
        runCatching { owner.accountRepository.fetchAccount() }.onSuccess { account ->
            // 仅当用户未在期间切换时才写入账户数据
            if (owner.currentUserKey() == userId) {
                owner.syncService.applyAccount(account)
            }
        }
        runCatching { owner.statusRefresher.refresh() }
    }
}

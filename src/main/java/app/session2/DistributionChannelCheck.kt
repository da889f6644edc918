package app.session2

import kotlinx.coroutines.flow.first

suspend fun distributionChannelCheck(appContainer: AppContainer): Boolean {
    val distributionChannel = "direct"
    // Both flows are read before the result is combined.
    val delayed = appContainer.appPreferences.delayedFlow.first()
    val staged = appContainer.appPreferences.stageFlow.first()
    // The channel is fixed to "direct", so the result depends only on both preference flags.
    return distributionChannel.equals("direct", ignoreCase = true) &&
        delayed &&
        staged
}

/*
 * Wraps a view model, a coroutine scope and many Compose states into a one-argument callback that
 * opens a paywall flow through showPaywall. The private kind field picks the behaviour. The two
 * public constructors differ only in parameter order, and each fixes kind, so the constructor a
 * caller picks decides how invoke reads its argument. Kind 0 expects an EntryReason and acts only
 * while connectionState holds NavigationRoute.Default. Kind 1 expects a nullable String and always
 * calls showPaywall, using null or non-null to pick the entry reason and prompt type.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.main.showPaywall
import kotlinx.coroutines.CoroutineScope

/**
 * Because the class implements (Any?) -> Unit, an instance can be passed wherever a
 * single-argument lambda is expected, with invoke as the body.
 */
class ConnectScreenState private constructor(
    val kind: Int,
    val scope: GrowthViewModel,
    val coroutineScope: CoroutineScope,
    val connectionState: MutableState<*>,
    val loading: MutableState<*>,
    val errorMessage: MutableState<*>,
    val statusText: MutableState<*>,
    val title: MutableState<*>,
    val subtitle: MutableState<*>,
    val detail: MutableState<*>,
    val icon: MutableState<*>,
    val action: MutableState<*>,
    val secondaryAction: MutableState<*>,
    val theme: AppContainer,
    val trafficState: MutableState<*>,
    val warning: MutableState<*>,
    val retryAction: MutableState<*>,
) : (Any?) -> Unit {
    /**
     * Fixes kind to 1, so invoke casts its argument to String?. The parameters start with the view
     * model, which lets overload resolution tell this constructor apart from the next one.
     */
    constructor(
        scope: GrowthViewModel,
        coroutineScope: CoroutineScope,
        connectionState: MutableState<*>,
        loading: MutableState<*>,
        errorMessage: MutableState<*>,
        statusText: MutableState<*>,
        title: MutableState<*>,
        subtitle: MutableState<*>,
        detail: MutableState<*>,
        icon: MutableState<*>,
        action: MutableState<*>,
        secondaryAction: MutableState<*>,
        theme: AppContainer,
        trafficState: MutableState<*>,
        warning: MutableState<*>,
        retryAction: MutableState<*>,
    ) : this(
        1, scope, coroutineScope, connectionState, loading, errorMessage, statusText,
        title, subtitle, detail, icon, action, secondaryAction, theme, trafficState,
        warning, retryAction,
    )

    /**
     * Fixes kind to 0. connectionState comes first here and trafficState comes before theme, so
     * swapping the positional arguments between the two public constructors changes which kind is
     * built.
     */
    constructor(
        connectionState: MutableState<*>,
        scope: GrowthViewModel,
        coroutineScope: CoroutineScope,
        loading: MutableState<*>,
        errorMessage: MutableState<*>,
        statusText: MutableState<*>,
        title: MutableState<*>,
        subtitle: MutableState<*>,
        detail: MutableState<*>,
        icon: MutableState<*>,
        action: MutableState<*>,
        secondaryAction: MutableState<*>,
        trafficState: MutableState<*>,
        theme: AppContainer,
        warning: MutableState<*>,
        retryAction: MutableState<*>,
    ) : this(
        0, scope, coroutineScope, connectionState, loading, errorMessage, statusText,
        title, subtitle, detail, icon, action, secondaryAction, theme, trafficState,
        warning, retryAction,
    )

    /**
     * The cast in each branch throws ClassCastException if the argument has the wrong type, for
     * example a String reaching a kind-0 instance.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val entryReason = p1 as EntryReason
                // On any other route, a kind-0 invoke does nothing.
                if (connectionState.value == NavigationRoute.Default) {
                    // This call passes 17 arguments in a different order from the 19-argument call
                    // below, with trafficState before theme and connectionState near the end. Each
                    // call must match its own showPaywall signature.
                    showPaywall(
                        scope,
                        coroutineScope,
                        loading,
                        errorMessage,
                        statusText,
                        title,
                        subtitle,
                        detail,
                        icon,
                        action,
                        secondaryAction,
                        trafficState,
                        theme,
                        connectionState,
                        warning,
                        retryAction,
                        entryReason,
                    )
                }
            }

            else -> {
                // A null argument maps to EntryReason.TRAFFIC_EXHAUSTED and
                // ConnectPromptType.TRAFFIC_EXHAUSTED. A non-null string maps to
                // EntryReason.DEFAULT and ConnectPromptType.LOCKED_SERVER and is also passed on as
                // the last argument.
                val micropay = p1 as String?
                val entryReasonOverride =
                    if (micropay == null) EntryReason.TRAFFIC_EXHAUSTED else EntryReason.DEFAULT
                val locked = if (micropay == null) ConnectPromptType.TRAFFIC_EXHAUSTED else ConnectPromptType.LOCKED_SERVER
                showPaywall(
                    scope,
                    coroutineScope,
                    connectionState,
                    loading,
                    errorMessage,
                    statusText,
                    title,
                    subtitle,
                    detail,
                    icon,
                    action,
                    secondaryAction,
                    theme,
                    trafficState,
                    warning,
                    retryAction,
                    entryReasonOverride,
                    locked,
                    micropay,
                )
            }
        }
    }
}

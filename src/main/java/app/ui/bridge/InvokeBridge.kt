package app.ui.bridge

import w0.EventSink

/**
 * Bound function reference that forwards each [Event] to the receiving [EventSink].
 */
class InvokeBridge(
    arity: Int,
    flags: Int,
    owner: Class<*>?,
    receiver: Any?,
    name: String?,
    signature: String?
) : kotlin.jvm.internal.a_2(arity, flags, owner, receiver, name, signature), (Event) -> Unit {
    /**
     * Throws ClassCastException if the bound receiver is not an EventSink.
     */
    override fun invoke(arg: Event) {
        (receiver as EventSink).onEvent(arg)
    }
}

package app.vpn

// Logs a failed stop or recovery step; kind selects the message.
class FailureCallback(
    private val owner: DefaultVpnController,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // value must be non-null. Kind 1 needs an Exception and the other kinds any Throwable;
        // otherwise the cast throws.
        when (kind) {
            0 -> owner.logDebug("disconnect preparation failed: ${(value as Throwable).message}")
            1 -> owner.logDebug("traffic observation failed: ${(value as Exception).message}")
            else -> owner.logDebug("recovery terminal persistence failed: ${(value as Throwable).message}")
        }
    }
}

/*
 * Builds a libbox CommandClient wrapped in RuntimeCommandClient, always registering command 1,
 * adding command 0 only when not segmented, with a one-second status interval.
 */
package app.vpn

import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions

object NativeCommandClientFactory {
    fun nativeCommandClient(handler: CommandClientHandler, segmented: Boolean): RuntimeCommandClient {
        val options = CommandClientOptions().apply {
            addCommand(1)
            if (!segmented) {
                addCommand(0)
            }
            // One second, in nanoseconds.
            setStatusInterval(1_000_000_000L)
        }
        return RuntimeCommandClient(CommandClient(handler, options), 0)
    }
}

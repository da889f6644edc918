package app.util.threading

import java.util.concurrent.ThreadFactory

/** Creates threads with a fixed name and the given daemon flag. */
class NamedThreadFactory(
    private val threadName: String,
    private val daemon: Boolean
) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        // Every thread from this factory gets the same name.
        val thread = Thread(runnable, threadName)
        thread.isDaemon = daemon
        return thread
    }
}

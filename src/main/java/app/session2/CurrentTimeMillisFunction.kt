/*
 * Exposes System.currentTimeMillis through one shared Function0 instance that can be passed as a
 * clock.
 */
package app.session2

internal class CurrentTimeMillisFunction private constructor() : kotlin.jvm.functions.Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()

    companion object {
        val CURRENT_TIME = CurrentTimeMillisFunction()
    }
}

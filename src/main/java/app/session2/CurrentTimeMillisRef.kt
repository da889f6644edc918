/*
 * Supplies the current wall-clock time in milliseconds as a function object.
 */
package app.session2

object CurrentTimeMillisRef : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()
}

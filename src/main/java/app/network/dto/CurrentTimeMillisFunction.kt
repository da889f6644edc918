/*
 * Wraps System.currentTimeMillis as a ()->Long, with one shared instance in clock.
 */
package app.network.dto

class CurrentTimeMillisFunction : ()->Long
{
    override operator fun invoke(): Long = System.currentTimeMillis()

    companion object
    {
         val clock = CurrentTimeMillisFunction()
    }
}

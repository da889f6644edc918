/*
 * Clock function that returns the current epoch milliseconds from the system wall clock.
 */
package app.storage

object CurrentTimeMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}

/*
 * Exposes System.currentTimeMillis as a function value returning epoch milliseconds.
 */
package app.session2

internal val CURRENT_TIME_MILLIS: () -> Long = System::currentTimeMillis

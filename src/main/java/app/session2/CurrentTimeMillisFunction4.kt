/*
 * Default clock source, returning wall-clock time in epoch milliseconds.
 */
package app.session2

val currentTimeMillisFunction: () -> Long = System::currentTimeMillis

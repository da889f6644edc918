/*
 * Exposes System.currentTimeMillis as a Function0<Long>, so each invoke returns the current
 * milliseconds.
 */
package app.session2

object CurrentTimeMillisFunction3 : Function0<Long> by System::currentTimeMillis

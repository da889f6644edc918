/*
 * Holds one constant: a five-second minimum interval for foreground config.
 */
package com.elteto.app

const val FOREGROUND_CONFIG_MIN_INTERVAL_MILLIS = 5_000L

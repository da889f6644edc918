/*
 * Declares a compile-time string constant for the client product name.
 */
package com.elteto.core.network

const val ELTETO_CLIENT_PRODUCT = "elteto"

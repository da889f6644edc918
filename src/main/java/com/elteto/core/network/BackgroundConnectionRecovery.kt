/*
 * Declares a singleton object with an empty body, so it holds no state and offers no methods.
 */
package com.elteto.core.network

object BackgroundConnectionRecovery

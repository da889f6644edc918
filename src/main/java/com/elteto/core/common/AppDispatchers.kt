/*
 * Groups the coroutine dispatchers into one replaceable value, defaulting to the standard IO,
 * Default and Main dispatchers.
 */
package com.elteto.core.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class AppDispatchers(
    val io: CoroutineDispatcher = Dispatchers.IO,
    val default: CoroutineDispatcher = Dispatchers.Default,
    val main: CoroutineDispatcher = Dispatchers.Main,
)

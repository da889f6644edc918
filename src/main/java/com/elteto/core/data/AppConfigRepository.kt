/*
 * Declares a suspending refresh that yields the current app configuration.
 */
package com.elteto.core.data

import com.elteto.core.model.AppConfig

interface AppConfigRepository {
    suspend fun refresh(): AppConfig
}

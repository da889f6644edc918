/*
 * Declares a suspending operation that persists an AppConfig.
 */
package com.elteto.core.storage

import com.elteto.core.model.AppConfig

public interface RemoteConfigStateStore {
    public suspend fun saveAppConfig(appConfig: AppConfig)
}

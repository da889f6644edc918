/*
 * Contract with two suspending calls, one that fetches the profile and one that deletes the
 * account.
 */
package com.elteto.core.data

import com.elteto.core.model.ProfileInfo

interface ProfileRepository {
    suspend fun fetchProfile(): ProfileInfo
    suspend fun deleteAccount()
}

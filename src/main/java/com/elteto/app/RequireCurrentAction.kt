/*
 * Wraps a job, request session snapshot and view model as a reusable no-argument callback that
 * runs requireCurrent on them.
 */
package com.elteto.app

import com.elteto.core.network.RequestSessionSnapshot
import kotlinx.coroutines.Job

private class RequireCurrentAction(
    private val job: Job,
    private val requestSession: RequestSessionSnapshot,
    private val viewModel: AccountViewModel,
) : () -> Unit {
    override fun invoke() {
        requireCurrent(job, requestSession, viewModel)
    }
}

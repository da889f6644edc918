/*
 * Asks the runner's service to replace the dedicated node IP for key.
 */
package app.billing

private suspend fun CallRunner.sendCoroutine(key: String) = service.replaceDedicatedNodeIp(key)

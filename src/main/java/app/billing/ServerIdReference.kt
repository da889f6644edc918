/*
 * Holds NodeStatusDto::serverId as a value usable as a selector function.
 */
package app.billing

val serverIdReference = NodeStatusDto::serverId

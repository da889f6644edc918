/*
 * Holds GroupedServer::isOnline as a value usable wherever a function is expected.
 */
package app.billing

import app.model.GroupedServer
import app.model.isOnline

val isOnlineReference = GroupedServer::isOnline

/*
 * Serializable reliability level and notice fields; each defaults to null or false, so any may be
 * absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
public data class ServerDisplayReliability(
  val level: String? = null,
  val noticeRequired: Boolean = false,
  val noticeCode: String? = null,
  val title: String? = null,
  val message: String? = null,
)

package com.elteto.app

import android.content.Context
import com.elteto.core.network.RecentApiRequests
import io.sentry.Attachment
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.Message
import io.sentry.protocol.User
import java.io.File
import kotlin.random.Random

/**
 * Single Sentry initialization point: fatal/ANR crash monitoring gated by
 * [CrashReportingState], categorized non-fatal events, text redaction through
 * [DiagnosticsRedaction] for message/exception text/breadcrumbs/extras,
 * per-fingerprint and daily rate limits, and envelope delivery through
 * [DomainRoutingTransportFactory].
 */
internal object SentryCrashReporter {
  private const val TAG_CATEGORY = "category"

  @Volatile
  private var initialized = false
  private var cacheDir: String? = null
  private lateinit var state: CrashReportingState

  /**
   * Initializes Sentry at most once per process. [currentApiBaseUrl] is used for
   * the DSN and handed to [DomainRoutingTransportFactory].
   */
  fun start(
    context: Context,
    state: CrashReportingState,
    sentryInstallId: String,
    currentApiBaseUrl: () -> String,
  ) {
    // Later calls are no-ops; the flag is set only after init and setUser have run.
    if (initialized) return
    // Assigned before init because beforeSend defaults to this.state, and reading an unset
    // lateinit throws.
    this.state = state
    SentryAndroid.init(context) { options ->
      options.dsn = TelemetryPolicy.crashDsn(currentApiBaseUrl())
      options.release = TelemetryPolicy.release("2.2.11", BuildConfig.VERSION_CODE)
      options.dist = "20211"
      options.environment = TelemetryPolicy.environment("release")
      options.isSendDefaultPii = false
      options.isEnableAutoSessionTracking = false
      options.isAttachScreenshot = false
      options.isAttachViewHierarchy = false
      // All automatic breadcrumbs are disabled.
      options.isEnableActivityLifecycleBreadcrumbs = false
      options.isEnableAppLifecycleBreadcrumbs = false
      options.isEnableSystemEventBreadcrumbs = false
      options.isEnableAppComponentBreadcrumbs = false
      options.isEnableNetworkEventBreadcrumbs = false
      options.isEnableUserInteractionBreadcrumbs = false
      // Performance tracing/profiling is disabled.
      options.isEnableUserInteractionTracing = false
      options.isEnableAutoActivityLifecycleTracing = false
      options.isEnableFramesTracking = false
      options.isEnableAppStartProfiling = false
      options.tracesSampleRate = null
      options.profilesSampleRate = null
      options.maxBreadcrumbs = 50
      options.isAnrEnabled = true
      options.isSendClientReports = false
      options.maxCacheItems = 30
      options.setTransportFactory(DomainRoutingTransportFactory(currentApiBaseUrl))
      options.beforeBreadcrumb =
        SentryOptions.BeforeBreadcrumbCallback { breadcrumb, _ ->
          breadcrumb.message = breadcrumb.message?.let(DiagnosticsRedaction::redactText)
          breadcrumb
        }
      options.beforeSend = SentryOptions.BeforeSendCallback { event, hint -> beforeSend(event, hint) }
      // Kept so shutdownAndClear can delete the SDK's on-disk queue after closing.
      cacheDir = options.cacheDirPath
    }
    // Opaque install identifier only.
    Sentry.setUser(User().apply { id = sentryInstallId })
    initialized = true
  }

  /** Closes the SDK and clears everything it buffered on disk. */
  fun shutdownAndClear() {
    if (!initialized) return
    Sentry.close()
    initialized = false
    // The cache is deleted only after close; cacheDir stays set until the next start overwrites
    // it.
    cacheDir?.let { File(it).deleteRecursively() }
  }

  /** Captures [throwable] tagged with the given non-fatal [category]. */
  fun captureNonFatal(category: NonFatalCategory, throwable: Throwable) {
    // Before start or after shutdown, throwables are dropped without reaching Sentry.
    if (!initialized) return
    Sentry.captureException(throwable) { scope -> scope.setTag(TAG_CATEGORY, category.wireValue) }
  }

  /**
   * The VPN process exited abnormally. A synthetic event without a throwable,
   * sent via `Sentry.captureEvent` with the optional [tail] attached as
   * tunnel_tail.log. The fingerprint groups repeats of the same [reason] into
   * one issue while keeping distinct reasons separate.
   */
  fun captureTunnelExit(reason: String, tail: String?) {
    if (!initialized) return
    val event = SentryEvent()
    event.level = SentryLevel.ERROR
    val message = Message()
    message.message = "tunnel_abnormal_exit vpn_proc $reason"
    event.message = message
    event.setTag(TAG_CATEGORY, NonFatalCategory.TUNNEL_ABNORMAL_EXIT.wireValue)
    // For reason "x" the fingerprint is [tunnel_abnormal_exit, x].
    event.fingerprints = listOf("tunnel_abnormal_exit", reason)
    val hint = Hint()
    // A null or empty tail sends the event with no attachment.
    if (!tail.isNullOrEmpty()) {
      hint.addAttachment(Attachment(tail.toByteArray(Charsets.UTF_8), "tunnel_tail.log", "text/plain"))
    }
    Sentry.captureEvent(event, hint)
  }

  internal fun beforeSend(
    event: SentryEvent,
    hint: Hint,
    state: CrashReportingState = this.state,
  ): SentryEvent? {
    // Checked first, so events rejected here consume no rate-limit budget.
    if (!state.crashReportingAllowed) return null
    val appHang = isAppHang(event)
    // App hangs and non-crash events are only sent with a known category, and
    // then only within the error sample rate.
    if (appHang || !event.isCrashed) {
      // App hangs always get the APP_HANG category; other non-crash events without a category tag
      // are dropped here.
      val category = if (appHang) NonFatalCategory.APP_HANG.wireValue else event.getTag(TAG_CATEGORY) ?: return null
      // Tags that match no NonFatalCategory wire value are dropped.
      if (NonFatalCategory.entries.none { it.wireValue == category }) return null
      event.setTag(TAG_CATEGORY, category)
      // nextDouble lies in [0, 1): a rate of 0.25 keeps about a quarter, 0 drops all, 1 keeps all.
      // Crashes skip sampling.
      if (Random.nextDouble() >= state.errorSampleRate) return null
    }
    redact(event)
    // Only the rotated log tails may be transmitted as attachments.
    hint.replaceAttachments(
      hint.attachments.filter { it.filename == "app_tail.log" || it.filename == "tunnel_tail.log" },
    )
    // Fixed and diagnostic tags are written after redact(), which never touches tags.
    event.setTag("product", "elteto")
    event.setTag("platform", "android")
    event.setTag("channel", state.channel)
    event.setTag("proc", "app")
    state.apiIndex?.let { event.setTag("api_idx", it.toString()) }
    event.setTag("conn_state", state.connectionState)
    event.setTag("consent_v", state.consentVersion.toString())
    // last_rid carries the most recent request's correlation id.
    val recent = RecentApiRequests.snapshot()
    recent.lastOrNull()?.let { event.setTag("last_rid", it.rid) }
    if (recent.isNotEmpty()) {
      val payload = mapOf(
        "requests" to recent.map {
          mapOf("rid" to it.rid, "route" to it.route, "status" to it.status, "t" to it.epochMillis)
        },
      )
      event.contexts.put("recent_requests", payload)
    }
    // Rate limits run last, so earlier rejections cost nothing. The fingerprint slot is consumed
    // even if the daily limit then rejects.
    if (!state.tryConsumeFingerprint(crashFingerprint(event))) return null
    if (!state.tryConsumeDailyCrash()) return null
    return event
  }

  private fun isAppHang(event: SentryEvent): Boolean =
    event.exceptions.orEmpty().any {
      // Mechanism types containing ANR or AppExitInfo, in any letter case, mark the event as an
      // app hang.
      it.mechanism?.type.orEmpty().let { type -> type.contains("ANR", true) || type.contains("AppExitInfo", true) }
    }

  /**
   * Applies [DiagnosticsRedaction.redactText] to every free-text surface a
   * Sentry event carries, and drops extras/breadcrumb data whose keys
   * [DiagnosticsRedaction.isDroppedKey] rejects.
   */
  private fun redact(event: SentryEvent) {
    event.message?.let {
      // The formatted form and template params would otherwise still carry
      // the unredacted text.
      it.message = it.message?.let(DiagnosticsRedaction::redactText)
      it.formatted = it.formatted?.let(DiagnosticsRedaction::redactText)
      it.params = it.params?.map { param -> DiagnosticsRedaction.redactText(param) }
    }
    event.exceptions?.forEach { ex -> ex.value = ex.value?.let(DiagnosticsRedaction::redactText) }
    event.breadcrumbs?.forEach { crumb ->
      crumb.message = crumb.message?.let(DiagnosticsRedaction::redactText)
      // Keys are copied first because entries are removed while iterating.
      crumb.data.keys.toList().forEach { key ->
        if (DiagnosticsRedaction.isDroppedKey(key)) {
          crumb.data.remove(key)
        } else {
          (crumb.data[key] as? String)?.let { crumb.data[key] = DiagnosticsRedaction.redactText(it, key) }
        }
      }
    }
    // Copied for the same reason: extras are removed inside the loop.
    event.extras?.keys?.toList()?.forEach { key ->
      if (DiagnosticsRedaction.isDroppedKey(key)) {
        event.removeExtra(key)
      } else {
        (event.getExtra(key) as? String)?.let { event.setExtra(key, DiagnosticsRedaction.redactText(it, key)) }
      }
    }
    // Device name and request/server_name fields are cleared outright rather
    // than scrubbed.
    event.contexts.device?.name = null
    event.request = null
    event.serverName = null
    // The user keeps its id but loses any ip_address the SDK attached.
    event.user?.let { u -> u.ipAddress = null }
  }

  private fun crashFingerprint(event: SentryEvent): String {
    val exception = event.exceptions?.lastOrNull()
    // Top (last) frame of the last exception only.
    val topFrame = exception?.stacktrace?.frames?.lastOrNull()
    // Without an exception type, the message text is used, else the generic "event" bucket.
    val eventKind = exception?.type ?: event.message?.message ?: "event"
    return listOf(
      eventKind,
      topFrame?.module.orEmpty(),
      topFrame?.function.orEmpty(),
      topFrame?.lineno?.toString().orEmpty(),
    ).joinToString("|")
  }
}

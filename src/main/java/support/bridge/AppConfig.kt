/*
 * Adapts one untyped delegate object to many unrelated interfaces: billing through a Stripe-backed
 * API, Sentry cache and thread capture, camera capture-session failures, analytics listener
 * registration, a multi-value map, a selection handle and a hand-built Parcel request. Each method
 * casts the single delegate field to the type it needs and forwards to it. Which methods can run
 * therefore depends on what the constructor received, and a method whose cast does not match
 * throws ClassCastException. The int constructor picks the delegate from a small code table, and
 * the companion builds instances from camera characteristics. Apart from the delegate there is no
 * shared state.
 */
package support.bridge

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Log
import android.util.Pair
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import app.billing.BillingRepository
import app.model.DirectCheckoutOption
import app.model.DirectCheckoutPlan
import app.model.DirectCheckoutVariant
import app.model.RouteHelper
import app.network.dto.DirectCheckoutSessionRequestDto
import app.network.dto.DirectCheckoutSessionResponseDto
import app.network.dto.DirectPlanDto
import app.network.dto.DirectPlanListResponseDto
import app.network.dto.ErrorUtils
import app.network.dto.PortalSessionRequest
import app.network.dto.StripeBillingApi
import app.network.dto.StripeCheckoutOptionDto
import b2.t_2
import com.google.android.gms.internal.measurement.h0_2
import app.session2.Dj
import app.session2.Kk
import g2.h_2
import app.auth.k0_2
import i0.K_2
import io.sentry.G1_2
import io.sentry.I1_2
import io.sentry.L0_2
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.q0_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Currency
import java.util.HashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import app.update.Q4_2
import m0.L_2
import o1.G_2
import q4.H1_2
import q4.L1_2
import q4.R0_2
import q4.Y_2
import t.J_2
import t.r_2
import u1.x_2
import U.B_2
import U.E_2
import U.H_2
import X6.i_2
import X6.j_2

class AppConfig : R3.g, BillingRepository, q0_2, I1_2, io.sentry.cache.tape.d_2, i_2, L1_2, Y_2, t5.b_2, F.c_2 {
    /**
     * Only the constructors set this field; no method here reassigns it. It is null after the
     * no-argument constructor, so every cast to a non-null type below fails on such an instance.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Leaves delegate null. Only methods that never read the delegate, such as onSuccess and
     * releaseResources, can be called on this instance.
     */
    constructor() {
    }

    constructor(dispatchFilter: Any?) {
        this.delegate = dispatchFilter
    }

    /**
     * Chooses the delegate by code. 20 gives an empty LinkedHashSet, 27 a new B_2 (what putValue,
     * removeValue and removeScope cast to), and 28 or 29 the result of w.a_2.a.b for the quirk
     * class, which may be null. Any other value, for example 0, gives a ConcurrentHashMap with
     * initial capacity 16, the shape getCachedValue expects.
     */
    constructor(i: Int) : this(when (i) {
            20 -> LinkedHashSet<Any?>()
            27 -> {
                H_2.a
                B_2()
            }
            28 -> w.a_2.a.b(SmallDisplaySizeQuirk::class.java) as SmallDisplaySizeQuirk?
            29 -> w.a_2.a.b(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
            else -> ConcurrentHashMap<Any?, Any?>(16)
        })

    companion object {
        // Falls back to v.d_2.a below API 33 or when the characteristics report no dynamic range
        // profiles. Otherwise it wraps the profiles in v.c_2 and uses that as the new instance's
        // delegate.
        @JvmStatic
        fun fromCharacteristics(characteristics: u.g): AppConfig {
            val sdkInt = Build.VERSION.SDK_INT
            var result: AppConfig? = null
            if (sdkInt >= 33) {
                // REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES exists only from API 33, so this read
                // must stay inside the version check.
                val dynamicRange = characteristics.a(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?

                if (dynamicRange != null) {
                        Q4_2.e("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.", sdkInt >= 33)
                    result = AppConfig(v.c_2(dynamicRange))
                }
            }

            if (result == null) {
                return v.d_2.a
            }
           return result
        }
    }

    /**
     * Only a null or empty origin is accepted: the bundle goes to the R0_2 service's w with
     * "auto", "_err", both flags true and the current wall-clock time in milliseconds. A non-empty
     * origin throws IllegalStateException. The cast on the next lines runs first, so even the
     * throwing path needs an R0_2 delegate.
     */
    override fun a(origin: String?, bundle: Bundle?, label: String?) {
        val empty = TextUtils.isEmpty(origin)
        val service = this.delegate as R0_2
        if (!empty) {
                throw IllegalStateException("Unexpected call on client side")
        } else {
            service.w("auto", "_err", bundle, true, true, System.currentTimeMillis())
        }
    }

    /**
     * Converts the API plan list into DirectCheckoutPlan values, dropping bad data instead of
     * failing. A plan with a null or blank id is skipped, and unusable variant names or checkout
     * options are discarded silently. A plan survives even when none of its options do, ending up
     * with an empty option list. The API order is kept for plans and, after de-duplication, for
     * options.
     */
    override suspend fun fetchProducts(): Any {
        val plansResponse = (this.delegate as StripeBillingApi).fetchPlans() as DirectPlanListResponseDto
        val checkoutPlans = ArrayList<DirectCheckoutPlan>()

        for (plan in plansResponse.plans as List<DirectPlanDto>) {
           var result: DirectCheckoutPlan? = null
            val planId = plan.id
                if (planId != null) {
                    // An id of only spaces, such as "  ", trims to empty and is treated like a
                    // missing id, so that plan yields no result.
                    var trimmedId: String? = planId.trim()
                    if (trimmedId != null) {
                        if (trimmedId.length <= 0) {
                                trimmedId = null
                        }
                        if (trimmedId != null) {
                            val variants = ArrayList<DirectCheckoutVariant>()
                            // Names that RouteHelper.normalize maps to null are dropped. The
                            // remaining names form the set that each option's own variant must
                            // belong to.
                            for (variantName in plan.stripeCheckoutVariants as List<String>) {
                                val wireValue = RouteHelper.normalize(variantName)
                                var variant: DirectCheckoutVariant? = null
                                if (wireValue != null) {
                                    variant = DirectCheckoutVariant(wireValue)
                                }
                                if (variant != null) {
                                    variants.add(variant)
                                }
                            }

                            val allowedVariants = variants.toSet()
                            val options = ArrayList<DirectCheckoutOption>()
                            for (option in plan.stripeCheckoutOptions as List<StripeCheckoutOptionDto>) {
                                val normalizedVariant = RouteHelper.normalize(option.checkoutVariant)
                                // Returns null as soon as any field fails, so one bad option is
                                // skipped without affecting its siblings. The checks run in this
                                // order: allowed variant, non-negative amount, three-letter
                                // currency, supported interval, positive count, variant and
                                // interval match, real ISO currency, then usable fraction digits.
                                val buildOption = l2@ {
                                    if (normalizedVariant == null) {
                                            return@l2 null
                                        }
                                    val variant = DirectCheckoutVariant(normalizedVariant).takeIf {
                                            allowedVariants.contains(it)
                                        } ?: return@l2 null
                                    val variantName = variant.wireValue
                                    val unitAmount = option.unitAmount?.takeIf {
                                            it >= 0L
                                        } ?: return@l2 null
                                    val currencyValue = option.currency ?: return@l2 null
                                    val trimmedCurrency = currencyValue.trim()
                                    // Only the length is checked here: "usd " becomes "USD" and
                                    // passes, while "US" or "USDT" drop the option. Whether the
                                    // code names a real currency is settled by
                                    // Currency.getInstance below.
                                    val currencyCode = trimmedCurrency.uppercase().takeIf {
                                            it.length == 3
                                        } ?: return@l2 null
                                    val billingInterval = option.billingInterval ?: return@l2 null
                                    val trimmedInterval = billingInterval.trim()
                                    val interval = trimmedInterval.lowercase().takeIf {

                                            it == "month" || it == "year" || it == "one_time"
                                        } ?: return@l2 null
                                    val intervalCount =
                                        option.intervalCount?.takeIf {

                                                it > 0
                                            } ?: return@l2 null
                                    // Each variant accepts only matching billing periods.
                                    // card_subscription takes any monthly count, so month with
                                    // count 6 passes. card_subscription_quarterly needs month with
                                    // count 3, card_subscription_annual needs year with count 1,
                                    // and alipay_30_day takes any one_time option. An unknown
                                    // variant rejects every option.
                                    val equals =
                                        when (variantName) {
                                            "card_subscription" -> interval ==
                                                    "month"

                                            "card_subscription_monthly" ->
                                                interval == "month" && intervalCount == 1

                                            "card_subscription_quarterly" ->
                                                interval == "month" && intervalCount == 3

                                            "card_subscription_annual" ->
                                                interval == "year" && intervalCount == 1

                                            "alipay_30_day" -> interval == "one_time"

                                            else -> false
                                        }
                                    if (!equals) {
                                            return@l2 null
                                        }
                                    if (unitAmount < 0L) {
                                            return@l2 null
                                        }
                                    val currency =
                                        (try {
                                                Currency.getInstance(
                                                    currencyCode.trim().uppercase()
                                                )
                                            } catch (error: Throwable) {
                                                null
                                            }) ?: return@l2 null
                                    val fractionDigits = currency.defaultFractionDigits
                                    // defaultFractionDigits is -1 for pseudo-currencies such as
                                    // XXX. Values of 7 or more are rejected as well, which keeps
                                    // movePointLeft within 0 to 6 places.
                                    if (fractionDigits < 0 || fractionDigits >= 7) {
                                            return@l2 null
                                        }
                                    // unitAmount is in minor units. 1999 in USD (2 digits) becomes
                                    // 19.99 and the label "USD 19.99", and 500 in JPY (0 digits)
                                    // gives "JPY 500". Trailing zeros are kept, so 1000 in USD
                                    // shows "USD 10.00".
                                    val bigDecimal =
                                        BigDecimal.valueOf(unitAmount).movePointLeft(
                                            fractionDigits
                                        )
                                    // currencyCode here is the normalized input, while the label
                                    // uses the code reported by Currency. For any option that
                                    // reaches this point, both are the same three uppercase
                                    // letters.
                                    DirectCheckoutOption(
                                        intervalCount,
                                        unitAmount,
                                        variantName,
                                        currencyCode,
                                        interval,
                                        currency.currencyCode + " " +
                                            bigDecimal.setScale(fractionDigits).toPlainString()
                                    )
                                }

                                val checkoutOption: DirectCheckoutOption? = buildOption()
                                if (checkoutOption != null) {
                                    options.add(checkoutOption)
                                }
                            }

                            // Keeps only the first option per checkout variant.
                            val seenVariants = HashSet<DirectCheckoutVariant>()
                            val checkoutOptions = ArrayList<DirectCheckoutOption>()
                            for (next in options) {
                                run {
                                    // add returns false for a variant already seen. So a later
                                    // option with the same variant is dropped even if its price or
                                    // interval differs, and the API order decides which one
                                    // survives.
                                    if (seenVariants.add(DirectCheckoutVariant(next.variant))) {
                                        checkoutOptions.add(next)
                                    }}
                            }

                            // A blank name falls back to "Premium". durationDays is preferred over
                            // duration, a null description becomes empty, and a null preselected
                            // counts as false.
                            var planName = plan.name.trim()
                            if (planName.length == 0) {
                                planName = "Premium"
                            }
                            val duration = plan.durationDays ?: plan.duration
                            val description = plan.description ?: ""
                            val preselected: Boolean? = plan.preselected

                            result = DirectCheckoutPlan(
                                trimmedId,
                                planName,
                                duration,
                                checkoutOptions,
                                description,
                                plan.nameI18n,
                                plan.descriptionI18n,
                                plan.features,
                                preselected == true
                            )
                        }
                    }
                }

                // Plans rejected for their id leave result null and are not added.
                result?.let{
                    checkoutPlans.add(it)
                }
        }
          return checkoutPlans
    }

     /**
      * Sends an empty PortalSessionRequest to the portal endpoint and returns whatever
      * ErrorUtils.toProfile makes of the reply. The reply must be a
      * DirectCheckoutSessionResponseDto, or the cast throws.
      */
     override suspend fun loadBillingState() :Any{
        val request = PortalSessionRequest()

        val openStripePortal = (delegate as StripeBillingApi).openStripePortal(request)
        return ErrorUtils.toProfile((openStripePortal
                as DirectCheckoutSessionResponseDto))
    }

    /**
     * Checks both arguments first, then reads the cache directory from the delegate's options. A
     * Kk is returned only when that path is non-null and I1_2.n accepts it with the options'
     * logger. Its sender is built from the options' serializer, logger, flush timeout and queue
     * size. Otherwise an error is logged and null is returned.
     */
    override fun d(scopes: G1_2, options: SentryOptions): Kk? {
        io.sentry.util.b_2.u("Scopes are required", scopes)
        io.sentry.util.b_2.u("SentryOptions is required", options)
        val cacheDirPath = (delegate as io.sentry.android.core.o_2).v.getCacheDirPath()

        if (cacheDirPath != null && I1_2.n(cacheDirPath, options.logger)) {
            val sender = io.sentry.B_2(
                scopes, options.serializer, options.logger, options.flushTimeoutMillis,
                options.maxQueueSize
            )
            val logger = options.logger
            val file = File(cacheDirPath)
            return Kk(logger, cacheDirPath, sender, file)
        }

        options.logger.i(
            io.sentry.h2_2.ERROR,
            "No cache dir path is defined in options."
        )

        return null
    }

     /**
      * Serializes the entity as text in charset f_2.f through the cache's serializer. Closing the
      * writer in finally also closes the caller's stream, even when serialization throws.
      */
     override fun e(comparable: Comparable<*>?, stream: OutputStream?) {
       val entity = comparable as io.sentry.e_2
        val writer: Writer = BufferedWriter(OutputStreamWriter(stream, io.sentry.cache.f_2.f))

        try {
                (delegate as io.sentry.cache.f_2).a.getSerializer().c(
                entity,
                writer
            )
        } finally {
            writer.close()
        }
    }

    override suspend fun g(collector: j_2) {
        val wrapped = t_2(collector, 13)
        (delegate as i_2).g(wrapped)
    }

    /**
     * Each call constructs a new r5.l_2 around the dependency, so callers never share an instance
     * through this method.
     */
    override fun get(): Any{
        val dependency = (delegate as g3.c_2).v as h5.b_2
        return r5.l_2(dependency)
    }

    /**
     * Returns exactly what f2_2.d().c reports for the delegate's fatalLogger; the if only spells
     * out true or false.
     */
    override fun h():Boolean {

        if (io.sentry.f2_2
                .d()
                .c((delegate as SentryAndroidOptions).fatalLogger)
        ) {
                return true
            }

        return false
    }

    /**
     * Reads an [io.sentry.e_2] from the given bytes.
     *
     * @param bs the bytes to read
     * @return the read instance, null if an error occurred.
     */
     override fun i(bs: ByteArray?): Any? {
       val cache = delegate as io.sentry.cache.f_2

        // Returning from inside use closes the reader before the value leaves. Any failure, such
        // as malformed bytes or a failed cast, is logged at ERROR through the cache's logger and
        // turns into null.
        try {
            BufferedReader(
                InputStreamReader(
                    ByteArrayInputStream(bs),
                    io.sentry.cache.f_2.f
                )
            )
                .use { reader ->
                    return  cache.a.getSerializer().a(
                        reader,
                        io.sentry.e_2::class.java
                    )
                            as io.sentry.e_2
                }
        } catch (e: Throwable) {
                cache.a.getLogger()
                .m(io.sentry.h2_2.ERROR, e, "Error reading entity from scope cache")
        }
        return null
    }

    /**
     * sessionKey is passed beside the request body, not inside it. The body carries only planId
     * and variant, and either may be null.
     */
    override suspend fun requestPurchaseStatus(planId: String?, variant: String?, sessionKey: String?): Any {
        val sessionRequest = DirectCheckoutSessionRequestDto(planId, variant)
        val response =
          (delegate as StripeBillingApi).purchaseStripeSession(
                sessionKey,
                sessionRequest
            )
        return ErrorUtils.toProfile(response as DirectCheckoutSessionResponseDto)
    }

    /**
     * Adds value under key without replacing what is there. A first value is stored directly. A
     * second, different object turns the slot into a new E_2 that received both through a, and
     * later values go to that E_2's a. Storing the very same object again leaves the slot as it
     * was; identity, not equals, decides sameness here.
     */
    fun putValue(key: Any?, value: Any?) {
        var newValue = value
        val map = this.delegate as B_2
        // A negative index means the key is absent, and its bitwise complement is the slot to
        // fill: -6 inverts to 5. Both b and c are then written at that slot.
        val index = map.d(key)
        val absent = if (index < 0) 1 else 0
        val existing = if (absent != 0) null else map.c[index]
        if (existing != null) {
            if (existing is E_2) {
                existing.a(newValue)
                newValue = existing
            } else if (existing !== newValue
            ) {
                val set = E_2()
                set.a(existing)
                set.a(newValue)
                newValue = set
            } else {
                newValue = existing
            }
        }

        if (absent != 0) {
            val slot = index.inv()
            map.b[slot] = key
            map.c[slot] = newValue
        } else {
            map.c[index] = newValue
        }
    }

    /**
     * Runs while holding the delegate's lock a, so the state read and any d() call cannot
     * interleave with other code holding that lock. d.q() runs on every failure. The log line and
     * the d() call happen only when r_2.j reports 3, 5 or 6 and the error is not a
     * CancellationException.
     */
    override fun m(e: Throwable) {
        synchronized(((this.delegate as J_2).a)) {
          (this.delegate as J_2).d.q()
            val state = r_2.j(
                (this.delegate as J_2).i
            )
            if (state == 3 || state == 5 || state == 6) {
                if (e !is CancellationException) {
                    C4.b_2.g(
                        "CaptureSession",
                        "Opening session with fail " + r_2.l((this.delegate as J_2).i),
                            e
                    )
                    (this.delegate as J_2).d()
                }
            }
        }
    }

    /**
     * Two-level lookup in the ConcurrentHashMap delegate: descriptor selects an inner map, then
     * key selects the value. A missing descriptor or key yields null rather than an exception.
     */
    fun getCachedValue(descriptor: h7.g, key: l7.o_2): Any? {
        val map = (this.delegate as ConcurrentHashMap<Any?, Any?>)[descriptor] as Map<Any?, Any?>?

        return map?.get(key)
    }

    /**
     * Only casts the result; no state is kept.
     */
    override fun onSuccess(result: Any?) {
       result as Void?
    }

    /**
     * Returns null for an empty map, otherwise one Sentry thread per entry. The current thread is
     * added to the caller's map when missing, so the map is modified. A thread is marked crashed
     * when it is the current thread or its id is in crashedThreadIds. ignoreCurrentThread clears
     * that flag for every thread, not just the current one.
     */
    fun collectThreadInfo(
        map: MutableMap<Thread, Array<StackTraceElement>>,
        crashedThreadIds: ArrayList<Long?>?,
        ignoreCurrentThread: Boolean,
        attachStackTrace: Boolean
    ): ArrayList<io.sentry.protocol.E_2>? {
        val currentThread = Thread.currentThread()

        if (!map.isEmpty()) {

            val threads = ArrayList<io.sentry.protocol.E_2>()

            if (!map.containsKey(currentThread)) {
                map.put(currentThread, currentThread.getStackTrace())
            }

            for ((key, value) in map) {
                // With ignoreCurrentThread false and crashedThreadIds [7], both thread 7 and the
                // calling thread are marked crashed.
                val crashed = (key === currentThread && !ignoreCurrentThread ||
                        crashedThreadIds != null && crashedThreadIds.contains(key.getId()) && !ignoreCurrentThread)
                val sentryThread = io.sentry.protocol.E_2()
                sentryThread.w = key.getName()
                sentryThread.v = key.getPriority()
                sentryThread.u = key.getId()
                sentryThread.A = key.isDaemon()
                sentryThread.x = key.getState().name
                sentryThread.y = crashed

                // A null or empty frame list from the L0_2 delegate leaves the thread with no
                // stack trace, rather than an empty one.
                if (attachStackTrace) {
                    val frames = (this.delegate as L0_2)
                        .o(value, false)
                    if (frames != null && !frames.isEmpty()) {
                        val stackTrace = io.sentry.protocol.C_2(frames)
                        stackTrace.w = true
                        sentryThread.C = stackTrace
                    }

                }

                threads.add(sentryThread)
            }
            return threads
        }

        return null
    }

    /**
     * A NumberKeyListener or an existing i2.e_2 comes back unchanged, and null stays null. Any
     * other listener is wrapped in a new i2.e_2; the e_2 check prevents wrapping a listener twice.
     */
    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        if (listener !is NumberKeyListener) {
             if (listener is i2.e_2) {
                return listener
            } else if (listener == null) {
                return null
            } else {
                return if (listener is NumberKeyListener) listener else i2.e_2(listener)
            }
        }
        return listener
    }

    fun releaseResources() {
    }

    /**
     * The listener is recorded in c first. The code then tries to register the wrapper directly on
     * measurement.f. If f is null, or the call throws one of the listed exceptions, a Y_2 for the
     * wrapper is handed to measurement.a instead. Any other exception propagates, with the
     * listener already recorded.
     */
    fun registerEventListener(eventListener: F4.b_2) {
       val measurement = delegate as com.google.android.gms.internal.measurement.k0_2
        val listeners = measurement.c
        val wrapper: h0_2
        // The duplicate check and the add share one lock, so two threads cannot record the same
        // listener twice. Equality is tested against each Pair's first element.
        synchronized(listeners) {
            for (i in 0 until listeners.size) {
                if (eventListener == (listeners.get(i) as Pair<*, *>).first) {
                    Log.w("FA", "OnEventListener already registered.")
                    return
                }
            }
            wrapper = h0_2(eventListener)
            listeners.add(Pair(eventListener, wrapper))
        }

        if (measurement.f != null) {
            try {
                measurement.f.registerOnMeasurementEventListener(wrapper)
                return
            } catch (e: Exception) {
                when (e) {
                    is RemoteException, is BadParcelableException, is IllegalArgumentException,
                    is IllegalStateException, is NetworkOnMainThreadException, is NullPointerException,
                    is SecurityException, is UnsupportedOperationException ->
                        Log.w("FA", "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
                    else -> throw e
                }
            }
        }

        val registration = com.google.android.gms.internal.measurement.Y_2(measurement, wrapper)
        measurement.a(registration)
    }

    /**
     * Returns true only if value was actually removed. For an E_2 slot the result of j decides,
     * and map.g drops the key when g() reports true afterwards. For a single value, equals
     * decides, unlike putValue, which compares by identity.
     */
    fun removeValue(key: Any?, value: Any?): Boolean {
        val map = delegate as B_2
        val existing = map.e(key)
        if (existing == null) {
            return false
        } else {
            if (existing is E_2) {
                val set = existing
                val removed = set.j(value)
                if (removed && set.g()) {
                    map.g(key)
                }

                return removed
            } else {
                if (existing == value) {
                    map.g(key)
                    return true
                }

                return false
            }
        }
    }

    /**
     * Walks every slot of the B_2 table once. From an E_2 slot it removes scope through j and
     * passes the index to map.h only when g() then reports true. A single value is passed to map.h
     * only when it is identical to scope.
     */
    fun removeScope(scope: Any?) {
        val map = delegate as B_2
        val metadata = map.a
        // Each Long in the metadata array covers eight slots, one byte each. The scan ends at word
        // size - 2, and arrays with fewer than two words are not scanned.
        val lastGroup = metadata.size - 2
        if (lastGroup >= 0) {
            var groupIndex = 0

            while (true) {
                var group = metadata[groupIndex]

                // Skip groups whose eight slots hold no entries.
                if (((group.inv() shl 7) and group and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // Every group except the last yields 8 slots; the last yields 7. With
                    // lastGroup 2, group 0 gives 0 - 2 = -2, inv 1, ushr 31 = 0, so 8. Group 2
                    // gives 0, inv -1, ushr 31 = 1, so 7.
                    val slotCount = 8 - ((groupIndex - lastGroup).inv() ushr 31)
                    for (slot in 0 until slotCount) {
                        // A slot is examined only when its low byte is below 128, meaning its top
                        // bit is clear. Shifting right by 8 moves the next slot's byte into place.
                        // The index is groupIndex * 8 + slot, so slot 3 of group 2 is index 19.
                        if ((255L and group) < 128L) {
                            val index = (groupIndex shl 3) + slot
                            val value = map.c[index]
                            val remove = if (value is E_2) {
                                value.j(scope)
                                value.g()
                            } else {
                                value === scope
                            }

                            if (remove) {
                                map.h(index)
                            }
                        }
                        group = group shr 8
                    }

                    // Only the last group has fewer than 8 slots, so the scan ends here once that
                    // group is processed.
                    if (slotCount != 8) {
                        return
                    }
                }

                if (groupIndex == lastGroup) {
                    return
                }

                ++groupIndex
            }
        }
    }


    override fun v(name: String?, status: Int, error: IOException?, body: ByteArray?, headers: Map<*, *>?) {
        (this.delegate as H1_2).z(name, status, error, body, headers)
    }

    /**
     * Does nothing when the flag already matches. Otherwise a non-null callback v is first removed
     * from h_2.a()'s b under its write lock, then the flag changes. Enabling then passes u and
     * h_2.a().b() to i2.i_2.a.
     */
    fun setEnabled(enabled: Boolean) {
        val watcher = ((this.delegate as k0_2).v as Dj).w as i2.i_2
        if (watcher.w != enabled) {
            if (watcher.v != null) {
                val instance = h_2.a()
                val callback = watcher.v
                Q4_2.d("initCallback cannot be null", callback)
                val lock = instance.a
                // The finally releases the write lock even if removal throws; without it, every
                // later reader or writer of b would block.
                lock.writeLock().lock()


                try {
                    instance.b.remove(callback)
                } finally {
                    lock.writeLock().unlock()
                }
            }

            watcher.w = enabled

            if (enabled) {
                val loadState = h_2.a().b()
                i2.i_2.a(watcher.u, loadState)
            }
        }
    }

    /**
     * Runs the L_2 update with the selection, offset, isCursor flag and option. The handle then
     * becomes Cursor when G_2.b accepts the result and Selection otherwise, and is passed to the
     * delegate's n.
     */
    fun updateSelection(selection: x_2, offset: Long, isCursor: Boolean, option: l3.e_2?) {
        val handle = if (G_2.b(
                L_2.a(
                    this.delegate as L_2,
                    selection,
                    offset,
                    isCursor,
                    false,
                    option,
                    false
                )
            )
        ) K_2.Cursor else K_2.Selection
        (this.delegate as L_2).n(
            handle
        )
    }

    /**
     * Builds the Blockstore service Parcel by hand, in this order: interface token, callback
     * binder, an int flag, then the request. The flag is 0 for a null request, or 1 followed by
     * the request's own parcel form. The parcel is sent with code 13. Parcel fields are read back
     * in the order they were written, so this order must match the receiving side.
     */
    override fun z(client: Any?, taskSource: Any?) {
        val blockstoreClient = client as f4.d_2
        val task = taskSource as u4.i_2
        val callback = f4.g(task, 2)
        val service = blockstoreClient.s() as f4.e_2

        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken("com.google.android.gms.auth.blockstore.internal.IBlockstoreService")
        f4.c_2.a
        parcel.writeStrongBinder(callback)

        val request = delegate as N3.b_2?
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        service.T(parcel, 13)
    }
}

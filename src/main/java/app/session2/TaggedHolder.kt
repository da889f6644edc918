/*
 * Packs many unrelated roles into one class: the integer kind fixed by whichever constructor ran
 * decides what the untyped payload and extra slots hold, and each method casts them back to the
 * types its role expects. Roles shown include a front end over a wrapped Writer for JSON output, a
 * per-node timestamp map driven by a clock function, an encrypted device-id store on
 * SharedPreferences, a secure session store, a RevenueCat login callback that resumes a coroutine,
 * and a node set for kind 4. Only g, get and toString branch on kind; every other method casts
 * without checking, so callers must invoke only the methods matching the kind they built. A
 * companion walks a node tree setting flags and reports FragmentManager logging.
 */
package app.session2

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.device.DeviceKeyStore
import app.model.SessionTokens
import app.repository.SessionHandler
import app.repository.SessionRepository
import app.storage.Environment
import app.storage.EnvironmentNames
import app.storage.NotificationWriteBlock
import app.storage.SecureSessionStore
import app.storage.SessionKeyProvider
import app.storage.SessionUpdateBlock
import app.storage.StorageLambdas
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import io.sentry.ILogger
import java.io.File
import java.io.IOException
import java.io.Writer
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Base64
import java.util.Collections
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Multi-purpose holder; [kind] selects which role an instance plays and how
 * [payload] and [extra] are interpreted.
 */
class TaggedHolder : LogInCallback, X6.i_2<Any?>, g3.b_2<Any?>, io.sentry.k1_2, io.sentry.M_2 {
    /**
     * Set once by each constructor; kinds used here include 0, 5, 9, 10, 11, 14, 15, 16, 22, 24,
     * 25, 28 and 29, plus any value passed to the kind-taking constructors.
     */
    val kind: Int

    /**
     * Both slots start null and are assigned only by constructors in this class; a method called
     * on the wrong kind fails at its cast.
     */
    var payload: Any? = null
    var extra: Any? = null

    /**
     * Sets only the kind; both slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Generic form for kinds whose slot contents are built by the caller, such as kind 3 for g()
     * and kind 7 for get().
     */
    constructor(payload: Any?, kind: Int, extra: Any?) {
        this.kind = kind
        this.payload = payload
        this.extra = extra
    }

    /**
     * Kind 28: the name is stored before the null check on source, but a null source still aborts
     * construction with a NullPointerException.
     */
    constructor(source: q4.i0_2?, name: String?) {
        kind = 28
        payload = name
        Objects.requireNonNull(source)
        extra = source
    }

    /**
     * Kind 29: rejects a null source with NullPointerException before storing it.
     */
    constructor(source: q4.s1_2?) {
        kind = 29
        Objects.requireNonNull(source)
        extra = source
    }

    /**
     * Kind 22: pairs the value from app.main.T3_2.a with a File for app_notifications.json under
     * filesDir; writeNotifications passes this holder on.
     */
    constructor(context: Context) {
        kind = 22
        val json = app.main.T3_2.a(AppLambdas(27))
        payload = json
        extra = File(context.filesDir, "app_notifications.json")
    }

    /**
     * Kind 14: wraps the writer for the overrides b, d, k, p, r, s, u, v, w and x, and keeps the
     * a3.D_2 built from maxDepth in extra for t().
     */
    constructor(writer: Writer, maxDepth: Int) {
        kind = 14
        payload = io.sentry.vendor.gson.stream.c_2(writer)
        extra = a3.D_2(maxDepth, 13)
    }

    /**
     * Kind 25: extra starts as an empty list that register() appends to.
     */
    constructor(baseClass: kotlin.jvm.internal.e_2) {
        kind = 25
        payload = baseClass
        extra = ArrayList<Any?>()
    }

    constructor(handler: SessionHandler, sessionRepository: SessionRepository) {
        kind = 10
        payload = handler
        extra = sessionRepository
    }

    /**
     * Kind 5: extra is built from the initial value by u0.d_2.O, and currentState() later reads it
     * back as u0.c0_2.
     */
    constructor(node: f1.D_2, value: d1.F_2) {
        kind = 5
        payload = node
        extra = u0.d_2.O(value, u0.P_2.z)
    }

    /**
     * Kind 16: each argument goes to io.sentry.util.b_2.u with its message before being stored.
     */
    constructor(header: io.sentry.S1_2?, items: List<*>?) {
        kind = 16
        io.sentry.util.b_2.u("SentryEnvelopeHeader is required.", header)
        payload = header
        io.sentry.util.b_2.u("SentryEnvelope items are required.", items)
        extra = items
    }

    constructor(decision: io.sentry.b3_2, rate: Double?) {
        kind = 15
        payload = decision
        extra = rate
    }

    /**
     * Kind 24: the session file lives under noBackupFilesDir, which Android excludes from
     * automatic backup; the file name and the key alias both pass through
     * EnvironmentNames.scopedName with the same environment.
     */
    constructor(context: Context, environment: Environment) {
        kind = 24
        val json = app.main.T3_2.a(StorageLambdas(6))
        val noBackupFilesDir = context.applicationContext.noBackupFilesDir
        val fileName = EnvironmentNames.scopedName("secure_session.bin", environment)
        val file = File(noBackupFilesDir, fileName)
        val fileSource = FileLambdas(12, file)
        val applicationContext = context.applicationContext
        val keyProvider = SessionKeyProvider(applicationContext, environment, json)
        val keyAlias = EnvironmentNames.scopedName("elteto_session_key", environment)
        val alias = B2.a_2(keyAlias)
        // saveSession() later casts payload back to this store.
        payload = SecureSessionStore(fileSource, keyProvider, alias, json)
        val updateBlock = SessionUpdateBlock(this, null)
        extra = p5.c_2(updateBlock)
    }

    /**
     * Builds the slot contents from the kind alone; any kind not listed, including ones used by
     * other constructors, gets an X5.v_2(23) payload and a null extra.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                payload = app.update.W4_2.d(v6.j_2.NONE, f1.i_2.w)
                // Kind 4: extra is the f1.q0_2 set built with comparator f1.d0_2(1) that add,
                // remove and toString use.
                val comparator = f1.d0_2(1)
                extra = f1.q0_2(comparator)
            }
            // Kinds 6 and 8 start with 16-slot w0.d_2 containers; kind 8 also keeps a
            // ReferenceQueue in extra.
            6 -> {
                payload = w0.d_2(arrayOfNulls<f1.D_2>(16))
            }
            8 -> {
                payload = w0.d_2(arrayOfNulls<Reference<*>>(16))
                extra = ReferenceQueue<Any?>()
            }
            17 -> {
                payload = io.sentry.util.a_2()
                extra = io.sentry.util.a_2()
            }
            18 -> {
                // Kind 18 keeps a list in payload and an AtomicInteger in extra; toString() prints
                // a FragmentManager-style label for this kind.
                payload = ArrayList<Any?>()
                f5.e_2()
                app.runtime.E_2(this)
                extra = AtomicInteger()
                Collections.synchronizedMap(HashMap<Any?, Any?>())
                Collections.synchronizedMap(HashMap<Any?, Any?>())
                Collections.synchronizedMap(HashMap<Any?, Any?>())
                G5.a_2(this)
                CopyOnWriteArrayList<Any?>()
                ArrayDeque<Any?>()
                E.d_2(18, this)
            }
            27 -> {
                // Kind 27: two empty insertion-ordered maps.
                extra = LinkedHashMap<Any?, Any?>()
                payload = LinkedHashMap<Any?, Any?>()
            }
            else -> {
                payload = X5.v_2(23)
            }
        }
    }

    /**
     * Kind 0: the clock is invoked by touch() and activeNodeIds(); its result must be a Number
     * because activeNodeIds() converts it with toLong().
     */
    constructor(clock: () -> Any?) {
        kind = 0
        payload = clock
        extra = LinkedHashMap<Any?, Any?>()
    }

    /**
     * Kind 16 from parts: builds the header with a null third argument and wraps the single item
     * in a list sized for one.
     */
    constructor(eventId: io.sentry.protocol.w_2, sdkVersion: io.sentry.protocol.u_2, item: io.sentry.X1_2) {
        kind = 16
        payload = io.sentry.S1_2(eventId, sdkVersion, null)
        val items = ArrayList<Any?>(1)
        items.add(item)
        extra = items
    }

    /**
     * Kind 9: storeDeviceId() commits the encrypted value to this private SharedPreferences file.
     */
    constructor(context: Context, keyStore: DeviceKeyStore) {
        kind = 9
        payload = keyStore
        extra = context.getSharedPreferences("elteto_device_id_store", Context.MODE_PRIVATE)
    }

    /**
     * Kind 11: installs a watcher built from the view as its text listener, then the shared
     * editable factory.
     */
    constructor(view: AppCompatAutoCompleteTextView) {
        kind = 11
        payload = view
        val watcher = i2.i_2(view)
        extra = watcher
        view.addTextChangedListener(watcher)
        // Lazily create the shared editable factory (double-checked locking).
        if (i2.a_2.b == null) {
            synchronized(i2.a_2.a) {
                if (i2.a_2.b == null) {
                    val factory = i2.a_2()
                    // A failed class lookup is swallowed, so the factory is still published with
                    // i2.a_2.c unchanged; passing false loads the class without running its static
                    // initializers.
                    try {
                        i2.a_2.c = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            i2.a_2::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                    }
                    i2.a_2.b = factory
                }
            }
        }
        // Every kind 11 instance shares the single factory stored in i2.a_2.b.
        view.setEditableFactory(i2.a_2.b)
    }

    /**
     * Requires node.E() to be true: otherwise the message goes to k4.k6_2.b and a
     * NullPointerException is thrown, so the kind 4 set in extra never sees that node.
     */
    fun add(node: f1.D_2) {
        if (!node.E()) {
            k4.k6_2.b("DepthSortedSet.add called on an unattached node")
            throw NullPointerException()
        }
        (extra as f1.q0_2).add(node)
    }

    /**
     * Kind 14: after writer.D() and writer.a(), pushes scope value 3 onto the array writer.v whose
     * fill count is writer.w, doubling it when full (a full 32-slot array grows to 64), then
     * writes character code 123 to writer.u.
     */
    override fun b(): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        writer.D()
        writer.a()
        val size = writer.w
        val stack = writer.v
        if (size == stack.size) {
            writer.v = Arrays.copyOf(stack, size * 2)
        }
        writer.v[writer.w++] = 3
        writer.u.write(123)
        return this
    }

    /**
     * Passes 3, 5 and the closing brace to writer.d; 3 matches the value b() pushes.
     */
    override fun d(): TaggedHolder {
        (payload as io.sentry.vendor.gson.stream.c_2).d(3, 5, '}')
        return this
    }

    /**
     * Always throws; it never returns normally.
     */
    fun throwNoHost() {
        throw IllegalStateException("FragmentManager has not been attached to a host.")
    }

    /**
     * Kind 3 wraps the collector with code 9 and the FlowSource in extra before collecting payload
     * as X6.U_2; every other kind treats extra as a Context and payload as X6.i_2.
     */
    override suspend fun g(collector: X6.j_2<Any?>) {
        when (kind) {
            3 -> {
                val mapped = X6.z_2(collector, 9, extra as FlowSource)
                (payload as X6.U_2<Any?>).g(mapped)
            }
            else -> {
                val mapped = X6.z_2(collector, 11, extra as Context)
                (payload as X6.i_2<Any?>).g(mapped)
            }
        }
    }

    /**
     * Kind 7 builds an f3.f_2 from the Context in payload's v field and the value from extra's
     * get(); every other kind combines J4.c_2(17), G5.a_2(17), l3.a_2.f, payload's value and extra
     * into an l3.i_2.
     */
    override fun get(): Any? {
        when (kind) {
            7 -> {
                val context = (payload as g3.c_2).v as Context
                val clock = (extra as f3.e_2).get()
                return f3.f_2(context, clock as f3.d_2)
            }
            else -> {
                val first = J4.c_2(17)
                val second = G5.a_2(17)
                val config = l3.a_2.f
                val value = (payload as f3.e_2).get()
                return l3.i_2(first, second, config, value as l3.k, extra as u6.a_2)
            }
        }
    }

    /**
     * Valid for kind 5 only, where extra was made by u0.d_2.O; the stored value is cast to d1.F_2.
     */
    fun currentState(): d1.F_2 {
        return (extra as u0.c0_2).value as d1.F_2
    }

    /**
     * Kind 0: records the clock's current value for nodeId, replacing any earlier one while
     * keeping its original position in the map's order; synchronized with activeNodeIds() so both
     * never mutate the map at once.
     */
    @Synchronized
    fun touch(nodeId: String) {
        (extra as LinkedHashMap<String, Any?>)[nodeId] = (payload as () -> Any?)()
    }

    /**
     * Kind 14: rejects a null name, a second name while writer.A still holds one, and a writer
     * whose count w is 0; otherwise stores the name in writer.A without writing anything.
     */
    override fun k(name: String?): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        if (name == null) {
            throw NullPointerException("name == null")
        }
        if (writer.A != null) {
            throw IllegalStateException()
        }
        if (writer.w == 0) {
            throw IllegalStateException("JsonWriter is closed.")
        }
        writer.A = name
        return this
    }

    /** Drops expired entries and returns the remaining node ids. */
    @Synchronized
    fun activeNodeIds(): Set<*> {
        // Reads the clock once so every entry is judged against the same now value; EntryFilters
        // also receives this holder.
        val now = ((payload as () -> Any?)() as Number).toLong()
        val entries = (extra as LinkedHashMap<Any?, Any?>).entries
        val filter = EntryFilters(now, this, 0)
        w6.r_2.y(entries, filter, true)
        // Keys are read after filtering, so only surviving ids reach w6.l_2.h0.
        return w6.l_2.h0((extra as LinkedHashMap<Any?, Any?>).keys)
    }

    /**
     * Same attachment rule as add(); returns whatever the set's remove reports.
     */
    fun remove(node: f1.D_2): Boolean {
        if (!node.E()) {
            k4.k6_2.b("DepthSortedSet.remove called on an unattached node")
            throw NullPointerException()
        }
        return (extra as f1.q0_2).remove(node)
    }

    /**
     * Kind 22: hands this holder and the list to NotificationWriteBlock, run through U6.E_2.I with
     * b7.d_2.w.
     */
    suspend fun writeNotifications(list: List<*>) {
        U6.E_2.I(b7.d_2.w, NotificationWriteBlock(this, list, null))
    }

    /**
     * Kind 24 only; suspends until the SecureSessionStore built in the constructor finishes save.
     */
    suspend fun saveSession(tokens: SessionTokens) {
        (payload as SecureSessionStore).save(tokens)
    }

    /**
     * payload must be the waiting continuation and extra the SubscriptionManager; resuming only
     * while isActive holds keeps a late callback from resuming a continuation that is no longer
     * active.
     */
    override fun onError(error: PurchasesError) {
        val continuation = payload as U6.m_2<Any?>
        if (continuation.isActive) {
            continuation.resumeWithException(l4.t_2.a(error))
        }
    }

    /**
     * Maps the customer info through SubscriptionManager.mapCustomerInfo and resumes with it,
     * under the same isActive guard as onError.
     */
    override fun onReceived(customerInfo: CustomerInfo, created: Boolean) {
        val continuation = payload as U6.m_2<Any?>
        if (continuation.isActive) {
            continuation.resume(SubscriptionManager.mapCustomerInfo(extra as SubscriptionManager, customerInfo))
        }
    }

    /**
     * A non-empty indent sets x to it and y to colon-space; null or empty resets x to null and y
     * to a bare colon.
     */
    override fun p(indent: String?) {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        if (indent != null && indent.isNotEmpty()) {
            writer.x = indent
            writer.y = ": "
            return
        }
        writer.x = null
        writer.y = ":"
    }

    /**
     * Kind 25: appends the pair built by v6.m_2; duplicate classes are not checked.
     */
    fun register(kClass: kotlin.jvm.internal.e_2, serializer: f7.a_2<*>) {
        (extra as ArrayList<Any?>).add(v6.m_2(kClass, serializer))
    }

    /**
     * Non-finite doubles are refused unless writer.z is set, checked after writer.D() but before
     * writer.a(); r(Double.NaN) with z false throws IllegalArgumentException.
     */
    override fun r(value: Double): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        writer.D()
        if (!writer.z && (value.isNaN() || value.isInfinite())) {
            throw IllegalArgumentException("Numeric values must be finite, but was $value")
        }
        writer.a()
        writer.u.append(value.toString())
        return this
    }

    /**
     * Longs are always finite, so no writer.z check is needed; the decimal text goes straight to
     * writer.u.
     */
    override fun s(value: Long): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        writer.D()
        writer.a()
        writer.u.write(value.toString())
        return this
    }

    /**
     * Delegates to the a3.D_2 built from maxDepth in the kind 14 constructor, passing this holder
     * along.
     */
    override fun t(logger: ILogger, value: Any?): TaggedHolder {
        (extra as a3.D_2).h(this, logger, value)
        return this
    }

    /**
     * Kind 18 output starts with 128 characters of capacity, e.g. FragmentManager{1a2b3c in
     * null}}; kinds other than 4 and 18 use the default Any.toString.
     */
    override fun toString(): String {
        return when (kind) {
            4 -> (extra as f1.q0_2).toString()
            18 -> StringBuilder(128).append("FragmentManager{")
                .append(Integer.toHexString(System.identityHashCode(this))).append(" in ").append("null")
                .append("}}").toString()
            else -> super.toString()
        }
    }

    /**
     * Nullable form of x(): null goes to writer.q() and returns before writer.D() and writer.a()
     * run.
     */
    override fun u(value: Boolean?): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        if (value == null) {
            writer.q()
            return this
        }
        writer.D()
        writer.a()
        val text = if (value) "true" else "false"
        writer.u.write(text)
        return this
    }

    /**
     * Checks the text form so any Number subclass is covered: Double.NaN and
     * Float.POSITIVE_INFINITY print as NaN and Infinity and are refused unless writer.z is set.
     */
    override fun v(number: Number?): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        if (number == null) {
            writer.q()
            return this
        }
        writer.D()
        val text = number.toString()
        if (!writer.z && (text == "-Infinity" || text == "Infinity" || text == "NaN")) {
            throw IllegalArgumentException("Numeric values must be finite, but was $number")
        }
        writer.a()
        writer.u.append(text)
        return this
    }

    /**
     * Null goes to writer.q(); otherwise writer.z(value) emits the string after the same D and a
     * calls.
     */
    override fun w(value: String?): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        if (value == null) {
            writer.q()
            return this
        }
        writer.D()
        writer.a()
        writer.z(value)
        return this
    }

    override fun x(value: Boolean): TaggedHolder {
        val writer = payload as io.sentry.vendor.gson.stream.c_2
        writer.D()
        writer.a()
        val text = if (value) "true" else "false"
        writer.u.write(text)
        return this
    }

    /** Encrypts the device id with AES-GCM and stores `ivLength | iv | ciphertext` as Base64. */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
        UnrecoverableKeyException::class, CertificateException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * The cipher generates its own IV during init, so the IV must be stored with the data; one
     * length byte suffices because require keeps it between 12 and 32, else
     * IllegalArgumentException.
     */
    fun storeDeviceId(deviceId: String) {
        val bytes = deviceId.toByteArray(R6.a_2.a)
        val keyStore = payload as DeviceKeyStore
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.secretKey())
        val iv = cipher.iv
        require(iv.size in 12..32)
        val encrypted = cipher.doFinal(bytes)
        // Example: a 12-byte IV and 36 bytes of doFinal output give a 49-byte buffer whose first
        // byte is 12.
        val packed = ByteBuffer.allocate(iv.size + 1 + encrypted.size).put(iv.size.toByte()).put(iv).put(encrypted)
            .array()
        // commit() writes synchronously and returns false on failure, which check turns into
        // IllegalStateException.
        check(
            (extra as SharedPreferences).edit()
                .putString("app_scoped_device_id_encrypted", Base64.getEncoder().encodeToString(packed)).commit()
        ) { "encrypted device identity was not persisted" }
    }

    companion object {
        /** Dispatches global-position callbacks through the node and all of its children. */
        @JvmStatic
        fun markNodesRecursive(node: f1.D_2) {
            // Callbacks run only when state.c is 5, state.e, state.d and a0 are false and F() is
            // true; children are visited either way.
            val state = node.R
            val layoutState = state.c
            if (layoutState == 5 && !state.e && !state.d && !node.a0 && node.F()) {
                // The head's x must carry bit 0x100 before any element is examined, and the walk
                // stops at the first element whose x lacks it.
                var head: G0.n_2? = node.Q.z as G0.n_2
                if ((head!!.x and 0x100) != 0) {
                    while (head != null) {
                        if ((head.w and 0x100) != 0) {
                            var current: G0.n_2? = head
                            var stack: w0.d_2<G0.n_2>? = null
                            // Depth-first walk without recursion: a lone flagged child becomes
                            // current directly, and the stack, created with 16 slots only once a
                            // second flagged child appears, holds the rest.
                            while (current != null) {
                                if (current is f1.p_2) {
                                    // 256 is the same value as the 0x100 mask tested on w and x.
                                    current.W(f1.f_2.t(current, 256))
                                } else if ((current.w and 0x100) != 0 && current is f1.n_2) {
                                    var child: G0.n_2? = current.I
                                    var count = 0
                                    while (child != null) {
                                        if ((child.w and 0x100) != 0) {
                                            // Example with flagged children A, B, C: A becomes
                                            // current, at B both A and B are pushed and current is
                                            // cleared, then C is pushed; count 3 skips continue,
                                            // so the next element comes from f1.f_2.f(stack).
                                            if (++count == 1) {
                                                current = child
                                            } else {
                                                if (stack == null) {
                                                    stack = w0.d_2(arrayOfNulls<G0.n_2>(16))
                                                }
                                                if (current != null) {
                                                    stack.b(current)
                                                    current = null
                                                }
                                                stack.b(child)
                                            }
                                        }
                                        child = child.z
                                    }
                                    // With exactly one flagged child, loop again on it without
                                    // touching the stack.
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                current = f1.f_2.f(stack)
                            }
                        }
                        if ((head.x and 0x100) == 0) {
                            break
                        }
                        head = head.z
                    }
                }
            }
            // Z is cleared on every visited node, whether or not its callbacks ran.
            node.Z = false
            val children = node.v()
            val size = children.w
            // The size guard keeps the do-while from reading index 0 of an empty child list;
            // recursion depth follows tree depth.
            if (size > 0) {
                val content = children.u
                var index = 0
                do {
                    markNodesRecursive(content[index] as f1.D_2)
                } while (++index < size)
            }
        }

        @JvmStatic
        fun isLoggingEnabled(level: Int): Boolean {
            // Forwards to Log.isLoggable with the FragmentManager tag.
            if (Log.isLoggable("FragmentManager", level)) {
                return true
            }
            return false
        }
    }
}

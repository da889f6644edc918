/*
 * Builds an API service on top of three related OkHttp clients and records what it built in two
 * shared registries. createApi assembles a main client with a fixed interceptor chain, derives a
 * client that neither redirects nor retries, then copies that one with yet another pool. A
 * ClientSet of the three acts as Retrofit's call factory. Each call adds one ClientSet to clients
 * and one entry to servicesByInstance, and nothing here removes them.
 */
package app.network.dto

import activity.SessionInterceptor
import app.auth.AuthRetryHandler
import app.auth.TokenRefresher
import converter.JsonConverterFactory
import app.crash.SentryComponent
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import runtime.TaskQueue
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit

object ApiFactory {

    /**
     * Used by both converter layers; ignoreUnknownKeys lets a response carry keys the DTOs don't
     * declare without failing the decode.
     */
    @JvmField
    val sharedClientLazy: Json = Json { ignoreUnknownKeys = true }

    // Every client set handed out, one per created service
    @JvmField
    val clients: MutableList<ClientSet> = Collections.synchronizedList(ArrayList())

    // Maps each service instance (by identity) to the Retrofit that created it
    @JvmField
    val servicesByInstance: MutableMap<ApiService, Retrofit> = Collections.synchronizedMap(IdentityHashMap())

    /**
     * The connectionPool argument only reaches TokenAuthInterceptor; the main client keeps the
     * builder's default pool, and the other two clients get fresh ones.
     */
    @JvmStatic
    fun createApi(
        baseUrlProvider: () -> String?,
        connectionPool: ConnectionPool,
        tokenRefresher: TokenRefresher? = null,
        taskQueue: TaskQueue? = null,
        crashBreadcrumbInterceptor: TokenRefresher? = null,
        sentryComponent: SentryComponent? = null,
        baseUrlResolver: BaseUrlResolver,
        cachedValueHolder: CachedValueHolder,
        toggleState: ToggleState,
        isPrivateDnsActive: Boolean,
        connectionStateProvider: () -> Any? = { null },
        session: AuthSession?,
        connectionServiceProvider: () -> Any?,
        hasActivePermissionProvider: () -> Boolean,
        headerProvider: () -> Any? = { null },
        extraHeaderProvider: () -> Any? = { null },
        authRetryHandler: AuthRetryHandler? = null,
        responseCallback: () -> Any?,
        failureCallback: () -> Any?
    ): ApiService {
        val builder4 = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        // Per-phase limits of 10 s connect and 20 s read or write sit under a 30 s cap on the
        // whole call, so 10 s connecting plus 20 s reading already hits the cap.
        builder4.connectTimeout(10L, unit)
        builder4.readTimeout(20L, unit)
        builder4.writeTimeout(20L, unit)
        builder4.callTimeout(30L, unit)
        // Application interceptors see the request in the order added and the response in reverse,
        // so moving one changes what every later one receives.
        builder4.addInterceptor(FunctionInterceptor(baseUrlProvider, 1))
        if (session != null) {
            builder4.addInterceptor(SessionInterceptor(2, session))
        }
        builder4.addInterceptor(BaseUrlInterceptor(baseUrlResolver, baseUrlProvider))
        builder4.addInterceptor(BaseUrlInterceptor())
        builder4.addInterceptor(FunctionInterceptor())
        builder4.addInterceptor(
            ConnectionGateInterceptor(
                cachedValueHolder,
                toggleState,
                isPrivateDnsActive,
                connectionStateProvider,
                connectionServiceProvider,
                hasActivePermissionProvider
            )
        )
        builder4.addInterceptor(FunctionInterceptor(headerProvider, 0))
        builder4.addInterceptor(FunctionInterceptor(extraHeaderProvider, 5))
        builder4.addInterceptor(ChainInterceptor(0))
        builder4.addInterceptor(
            TokenAuthInterceptor(
                connectionPool,
                tokenRefresher,
                taskQueue,
                crashBreadcrumbInterceptor,
                sentryComponent,
                authRetryHandler
            )
        )
        builder4.addInterceptor(FunctionInterceptor(responseCallback, 4))
        builder4.addInterceptor(FunctionInterceptor(failureCallback, 3))
        val sharedClient = builder4.build()

        // Copy of the shared client that neither follows redirects nor retries, with its own connection pool
        val proxy = sharedClient.newBuilder()
        proxy.followRedirects(false)
        proxy.followSslRedirects(false)
        proxy.retryOnConnectionFailure(false)
        proxy.connectionPool(ConnectionPool())
        // A network interceptor runs only once a connection is in use, after all application
        // interceptors copied from the main client have run.
        proxy.addNetworkInterceptor(ChainInterceptor(1))
        val proxyClient = proxy.build()

        // Keeps the no-redirect, no-retry settings and every interceptor of proxyClient; only the
        // connection pool differs.
        val trustedClient = proxyClient.newBuilder()
        trustedClient.connectionPool(ConnectionPool())
        val trustedHttpClient = trustedClient.build()

        // Retrofit hands every request to this set's newCall, so which of the three clients serves
        // it is decided there.
        val builder = ClientSet(sharedClient, proxyClient, trustedHttpClient)

        // Retrofit rejects a base URL whose path doesn't end in a slash, so build() depends on
        // apiRootOf returning one.
        val baseUrl = ApiServerUrls.apiRootOf("https://api.vendor.example")

        val retrofitInstance = Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory { request -> builder.newCall(request) }
            .addConverterFactory(
                JsonConverterFactory(
                    sharedClientLazy,
                    sharedClientLazy.asConverterFactory("application/json".toMediaType())
                )
            )
            .build()
        clients.add(builder)

        val service = retrofitInstance.create(ApiService::class.java)
        // Keyed by identity, so a lookup needs this exact proxy instance; the synchronized wrapper
        // covers single calls, but iteration needs a lock on the map.
        servicesByInstance[service] = retrofitInstance
        return service
    }
}

/*
 * Declares the server's REST calls for Retrofit and the JSON bodies they exchange. Gson maps the
 * bodies by field name, so the snake_case names are the wire keys. create builds one client whose
 * interceptor adds the stored session token to each request. That client is tied to the server
 * address read at the moment create runs.
 */
package il.lansafen.moked.data

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

data class ImeiLoginRequest(val imei: String)

/**
 * device_id sits outside the constructor and is set after the object is built. Gson leaves null
 * fields out of the body by default.
 */
data class ResponderLoginRequest(val tenant_id: String, val username: String, val password: String) {
    /** The device IMEI (or Android ID); null when it can't be read. */
    var device_id: String? = null
}

/**
 * The answer to either login. A device id registered in more than one tenant answers ambiguous,
 * with those tenants, and no session.
 */
data class LoginResponse(
    val token: String = "",
    val device_id: String = "",
    val tenant_id: String = "",
    val name: String = "",
    val can_dispatch: Boolean = false,
    val ambiguous: Boolean = false,
    val tenants: List<String>? = null,
)

/** One PTT channel with the join secret its audio key derives from. */
data class PttChannelInfo(
    val slug: String = "",
    val name: String = "",
    val color: String? = null,
    val join_secret: String = "",
    val shared: Boolean = false,
    val source_tenant_id: String? = null,
    val source_tenant_name: String? = null,
)

/**
 * A response without a channels key gives an empty list. Every parameter has a default, so Kotlin
 * adds a no-argument constructor, Gson uses it, and missing keys keep their defaults; the same
 * holds for the response classes above.
 */
data class PttChannelsResponse(val channels: List<PttChannelInfo> = emptyList())

/**
 * The server's REST API. Calls carry the session token (see [create]).
 */
interface MokedApi {
    @POST("auth/responder/login")
    suspend fun responderLogin(@Body req: ResponderLoginRequest): LoginResponse

    @POST("auth/responder/imei")
    suspend fun responderImeiLogin(@Body req: ImeiLoginRequest): LoginResponse

    @POST("devices/heartbeat")
    suspend fun heartbeat(@Body req: HeartbeatRequest)

    @POST("events/register")
    suspend fun registerEvent(@Body req: EventRegister): DispatchResponse

    @POST("events/{id}/arrived")
    suspend fun markArrived(@Path("id") eventId: String, @Body req: FinishRequest)

    @POST("events/{id}/finish")
    suspend fun finishEvent(@Path("id") eventId: String, @Body req: FinishRequest)

    @POST("events/{id}/abandon")
    suspend fun abandonEvent(@Path("id") eventId: String, @Body req: FinishRequest)

    /**
     * Takes its Authorization header from the caller, and the interceptor leaves an existing
     * header alone.
     */
    @GET("ptt/channels")
    suspend fun pttChannels(@Header("Authorization") auth: String): PttChannelsResponse

    companion object {
        fun create(tokenStore: TokenStore): MokedApi {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = tokenStore.token
                val req = chain.request()
                chain.proceed(
                    if (token.isNullOrBlank() || req.header("Authorization") != null) req
                    else req.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }.build()
            return Retrofit.Builder()
                .baseUrl(tokenStore.serverUrl.trimEnd('/') + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MokedApi::class.java)
        }
    }
}

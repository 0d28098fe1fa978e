/*
 * Holds the process-wide stores and network clients, each built lazily on first access and then
 * shared. On process start it initialises AppState and registers the EC800 button bridge, before
 * any activity is created.
 */
package il.lansafen.moked

import android.app.Application
import il.lansafen.moked.data.AppState
import il.lansafen.moked.data.Heartbeat
import il.lansafen.moked.data.MokedApi
import il.lansafen.moked.data.MokedSocket
import il.lansafen.moked.data.SecureCreds
import il.lansafen.moked.data.TokenStore
import il.lansafen.moked.screens.Ec800ButtonBridge

class MokedApplication : Application() {
    val tokenStore by lazy { TokenStore(this) }
    val secureCreds by lazy { SecureCreds(this) }
    /** Built on first use, from the server setting as it is then. */
    val api: MokedApi by lazy { MokedApi.create(tokenStore) }
    val socket by lazy { MokedSocket(tokenStore) }
    val heartbeat by lazy { Heartbeat(this) }

    override fun onCreate() {
        super.onCreate()
        AppState.init(this)
        Ec800ButtonBridge.register(this)
    }
}

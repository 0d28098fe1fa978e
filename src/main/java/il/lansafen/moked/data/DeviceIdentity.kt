package il.lansafen.moked.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

// Returns the IMEI when the OS still exposes it (below Android 10) and
// READ_PHONE_STATE is granted; otherwise falls back to the Android ID,
// or null when neither is available.
object DeviceIdentity {

    fun readImei(ctx: Context): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            try {
                val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // API 26 and up read TelephonyManager.imei; older releases only have the
                // deprecated deviceId.
                val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm?.imei else @Suppress("DEPRECATION") tm?.deviceId
                if (!imei.isNullOrBlank()) return imei
            } catch (e: Throwable) {
            }
        }
        // Reached when the IMEI path is skipped, throws, or yields blank; a blank ID or the one
        // excluded constant returns null.
        return runCatching {
            val id = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
            id?.takeIf { it.isNotBlank() && it != "9774d56d682e549c" }
        }.getOrNull()
    }

    fun hasPhoneStatePermission(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
}

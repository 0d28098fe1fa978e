/*
 * Stores the login session and settings as strings in one private preferences file. Each getter
 * reads the current value, and each setter writes at once with apply. isLoggedIn needs only a
 * non-empty token, and clear removes the session keys so isLoggedIn turns false.
 */
package il.lansafen.moked.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session (SharedPreferences "moked_auth") and the server setting.
 */
public class TokenStore {

    /** The server the app talks to until the setting says otherwise. */
    public static final String DEFAULT_SERVER_URL = "https://dispatch.example/api";

    /**
     * The default server URL applies only while this key has never been written.
     */
    private static final String KEY_SERVER_URL = "server_url";

    private final SharedPreferences prefs;

    public TokenStore(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences("moked_auth", Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never written or has been removed.
     */
    private String get(String key) { return prefs.getString(key, null); }

    /**
     * apply updates memory at once and writes the file in the background. A null value removes the
     * key.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }

    public String getToken() { return get("token"); }
    public void setToken(String v) { put("token", v); }

    public String getUsername() { return get("username"); }
    public void setUsername(String v) { put("username", v); }

    public String getTenantId() { return get("tenant_id"); }
    public void setTenantId(String v) { put("tenant_id", v); }

    public String getDeviceId() { return get("device_id"); }
    public void setDeviceId(String v) { put("device_id", v); }

    public String getDisplayName() { return get("display_name"); }
    public void setDisplayName(String v) { put("display_name", v); }

    public boolean getCanDispatch() { return prefs.getBoolean("can_dispatch", false); }
    public void setCanDispatch(boolean v) { prefs.edit().putBoolean("can_dispatch", v).apply(); }

    /** "dispatcher" or "responder". */
    public String getMode() { return get("mode"); }
    public void setMode(String v) { put("mode", v); }

    /** "imei" or "user"; LoginActivity reads the key "auth_method" directly. */
    public String getAuthMethod() { return get("auth_method"); }
    public void setAuthMethod(String v) { put("auth_method", v); }

    /** Base address of the REST API; the live feed and PTT sockets are derived from it. */
    public String getServerUrl() { return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL); }
    public void setServerUrl(String v) { put(KEY_SERVER_URL, v); }

    public boolean isLoggedIn() {
        String token = getToken();
        // An empty token counts as logged out, the same as a missing one.
        return token != null && !token.isEmpty();
    }

    /** Ends the session; the role, auth method and server setting stay. */
    public void clear() {
        // Username and tenant id are also kept, so they stay readable after logout.
        prefs.edit().remove("token").remove("device_id").remove("display_name")
                .remove("can_dispatch").apply();
    }
}

/*
 * Runs the login screen for dispatchers and responders. If a token is already stored and the force
 * extra is absent, onCreate goes straight to MainActivity. Otherwise it builds the form, chooses
 * between IMEI and tenant/username/password login, and tries an automatic login from saved
 * credentials or the device IMEI. Both login paths run on lifecycleScope and write the server's
 * token, tenant, device id, display name and dispatch flag into app.tokenStore. They then hand
 * tenant and token to the PTT controller through wireTenantToPtt, start MainActivity and finish,
 * so tokenStore must be filled before that call. Failures hide the progress indicator and
 * re-enable the button so the user can retry by hand.
 */
package il.lansafen.moked.auth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import il.lansafen.moked.LocaleHelper
import il.lansafen.moked.MainActivity
import il.lansafen.moked.MokedApplication
import il.lansafen.moked.R
import il.lansafen.moked.data.AppState
import il.lansafen.moked.data.DeviceIdentity
import il.lansafen.moked.data.ImeiLoginRequest
import il.lansafen.moked.data.ResponderLoginRequest
import il.lansafen.moked.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Moked Login — dispatcher / responder login.
 *
 * Supports IMEI login (when the device IMEI can be read) and
 * tenant ID + username + password login.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LoginActivity"
        /**
         * When this extra is true, onCreate shows the form even if a token is stored and skips
         * every automatic login attempt.
         */
        const val EXTRA_FORCE = "force_login"
    }

    /**
     * Wrapping here lets the resources and views inflated later resolve strings in the locale
     * LocaleHelper selects.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = applicationContext as MokedApplication
        val force = intent.getBooleanExtra(EXTRA_FORCE, false)

        // This path returns before binding is inflated, so nothing on it may touch binding;
        // wireTenantToPtt and startMain do not.
        if (app.tokenStore.isLoggedIn() && !force) {
            wireTenantToPtt(app)
            startMain(); finish(); return
        }

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Narrow-screen compact mode (< 360dp)
        val smallWidth = resources.configuration.screenWidthDp < 360
        // Narrow screens force responder mode and IMEI auth, but the IMEI check below can still
        // switch authMethod to "user" when no IMEI is readable.
        if (smallWidth) {
            findViewById<View?>(R.id.role_toggle)?.visibility = View.GONE
            binding.authMethodToggle.visibility = View.GONE
            app.tokenStore.mode = "responder"
            app.tokenStore.authMethod = "imei"
        }

        binding.tenantId.setText(app.tokenStore.tenantId ?: "")
        binding.username.setText(app.tokenStore.username ?: "")

        // Role toggle (hidden on narrow screens)
        setRoleSelection(app.tokenStore.mode == "dispatcher")
        // The role lives only in the selected state of these two buttons; attempt reads it and
        // writes tokenStore.mode only when login is pressed.
        binding.btnRoleDispatcher.setOnClickListener { setRoleSelection(true) }
        binding.btnRoleResponder.setOnClickListener  { setRoleSelection(false) }

        binding.rememberMe.isChecked = app.secureCreds.rememberEnabled
        binding.loginBtn.setOnClickListener { attempt(app) }

        // Device-id card — visible + copy-tappable on the login screen
        // without needing to first finish logging in.
        wireDeviceIdCard()

        // Auth method toggle (only when the IMEI can be read)
        val imei = DeviceIdentity.readImei(this)
        if (!imei.isNullOrBlank()) {
            // Default to IMEI-only for new devices; existing users keep last choice.
            if (!prefs().contains("auth_method")) {
                app.tokenStore.authMethod = "imei"
            }
            setAuthMethodSelection(app.tokenStore.authMethod == "imei")
            binding.btnAuthUser.setOnClickListener { setAuthMethodSelection(false); app.tokenStore.authMethod = "user" }
            binding.btnAuthImei.setOnClickListener { setAuthMethodSelection(true); app.tokenStore.authMethod = "imei" }
        } else {
            // No readable IMEI — hide the auth toggle
            binding.authMethodToggle.visibility = View.GONE
            app.tokenStore.authMethod = "user"
            setAuthMethodSelection(false)
        }

        // Autologin priority:
        //   1. Saved credentials
        //   2. IMEI auto-login
        //   3. User must type username + password
        if (!force) {
            // Saved credentials win: the fields are filled and a login starts at once, and the
            // IMEI path is not tried even if that login fails.
            val cached = app.secureCreds.read()
            if (cached != null) {
                binding.tenantId.setText(cached.tenantId)
                binding.username.setText(cached.username)
                binding.password.setText(cached.password)
                attemptResponder(app, cached.tenantId, cached.username, cached.password)
            } else {
                attemptImeiLogin(app)
            }
        }
    }

    /**
     * IMEI auto-login.
     *
     * Sequence:
     *   1. Read the device IMEI (no user interaction)
     *   2. Ask the server to log in by IMEI
     *   3. On success: write token → navigate to MainActivity directly
     *   4. On failure: fall through to the manual credential form
     */
    private fun attemptImeiLogin(app: MokedApplication) {
        // With no readable IMEI this returns without touching the UI, leaving the manual form as
        // it was.
        val imei = DeviceIdentity.readImei(this) ?: return
        if (imei.isBlank()) return
        Log.i(TAG, "IMEI auto-login: imei=$imei")
        binding.progress.visibility = View.VISIBLE
        binding.loginBtn.isEnabled = false
        lifecycleScope.launch {
            try {
                val resp = app.api.responderImeiLogin(ImeiLoginRequest(imei))
                // An ambiguous reply carries no usable session, only a tenants list that is
                // counted for the log; the form is re-enabled and the IMEI selection is kept, with
                // no toast.
                if (resp.ambiguous) {
                    Log.i(TAG, "IMEI ambiguous, ${resp.tenants?.size ?: 0} tenants — falling back")
                    binding.progress.visibility = View.GONE
                    binding.loginBtn.isEnabled = true
                    return@launch
                }
                // A login counts only if both token and device_id are non-blank; either one
                // missing re-enables the form silently.
                if (resp.token.isBlank() || resp.device_id.isBlank()) {
                    Log.w(TAG, "IMEI login partial response — falling back")
                    binding.progress.visibility = View.GONE
                    binding.loginBtn.isEnabled = true
                    return@launch
                }
                // These values are stored before wireTenantToPtt because it reads tenantId and
                // token from tokenStore. Here username gets the server's name, while the password
                // path stores the typed username.
                app.tokenStore.token       = resp.token
                app.tokenStore.username    = resp.name
                app.tokenStore.tenantId    = resp.tenant_id
                app.tokenStore.deviceId    = resp.device_id
                app.tokenStore.displayName = resp.name.ifBlank { imei }
                app.tokenStore.canDispatch = resp.can_dispatch
                Log.i(TAG, "IMEI login OK → tenant=${resp.tenant_id} name=${resp.name}")
                wireTenantToPtt(app)
                startMain(); finish()
            } catch (t: Throwable) {
                Log.i(TAG, "IMEI login failed (${t.message}) — falling back to manual")
                binding.progress.visibility = View.GONE
                binding.loginBtn.isEnabled = true
                // Switch to username mode; a refusal from the server means the device is not registered
                setAuthMethodSelection(false)
                // The form switches to user fields first. An HttpException with status 400..499,
                // for example 404, gives the "not registered" toast. A 500 or a non-HTTP error
                // such as a network failure goes to showLoginError.
                if ((t as? HttpException)?.code()?.let { it in 400..499 } == true) {
                    Toast.makeText(this@LoginActivity, getString(R.string.login_err_imei_not_registered), Toast.LENGTH_LONG).show()
                } else showLoginError(t)
            }
        }
    }

    private fun updateBrandSubtitle(isDispatcher: Boolean) {
        binding.brandSubtitle.text = getString(
            if (isDispatcher) R.string.login_brand_dispatcher else R.string.login_brand_responder
        )
    }

    private fun setRoleSelection(isDispatcher: Boolean) {
        binding.btnRoleDispatcher.isSelected = isDispatcher
        binding.btnRoleResponder.isSelected  = !isDispatcher
        updateBrandSubtitle(isDispatcher)
    }

    /**
     * This only sets selection and visibility; callers persist tokenStore.authMethod themselves.
     * The parent containers are hidden so each field's wrapper goes with it; the password field
     * sits two levels deep.
     */
    fun setAuthMethodSelection(useImei: Boolean) {
        binding.btnAuthImei.isSelected = useImei
        binding.btnAuthUser.isSelected = !useImei
        val showUserFields = if (useImei) View.GONE else View.VISIBLE
        (binding.username.parent as? View)?.visibility = showUserFields
        (binding.password.parent.parent as? View)?.visibility = showUserFields
        (binding.tenantId.parent as? View)?.visibility = showUserFields
        binding.imeiHint.visibility = if (useImei) View.VISIBLE else View.GONE
        binding.rememberMe.visibility = showUserFields
    }

    // ─── Auto-login ───────────────────────────────────────────────────

    /**
     * Pushes the stored tenant id and token into the PTT controller so its
     * tenant and channels are set up; failures are only logged.
     */
    fun wireTenantToPtt(app: MokedApplication) {
        // Any throwable is caught and logged so a PTT setup problem never blocks navigation to
        // MainActivity. A blank tenant or token skips just that step.
        try {
            val controller = AppState.ptt(this)
            val tid = app.tokenStore.tenantId ?: ""
            if (tid.isNotBlank()) controller.setTenantId(tid)
            val tok = app.tokenStore.token ?: ""
            if (tok.isNotBlank()) controller.refreshChannelsFromServer(tok)
        } catch (t: Throwable) {
            Log.w(TAG, "wireTenantToPtt failed: ${t.message}")
        }
    }

    // ─── Shared helpers ───────────────────────────────────────────────

    /**
     * Shows the device id on the login screen; one tap copies it to the
     * clipboard.
     */
    private fun wireDeviceIdCard() {
        val card     = findViewById<View?>(R.id.device_id_card) ?: return
        val valueTv  = findViewById<TextView?>(R.id.device_id_value) ?: return
        val id       = DeviceIdentity.readImei(this)
        valueTv.text = id ?: getString(R.string.login_device_id_unavailable)
        // A null or blank id leaves the card unclickable. For null, the text shows the
        // "unavailable" string; for blank, it shows the empty id.
        if (id.isNullOrBlank()) {
            // The card is still rendered for layout consistency, but
            // disable the click so a tap doesn't claim "Copied".
            card.isClickable = false
            return
        }
        card.setOnClickListener {
            val clip = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clip?.setPrimaryClip(ClipData.newPlainText("device-id", id))
            Toast.makeText(this, R.string.login_device_id_copied, Toast.LENGTH_SHORT).show()
        }
    }

    private fun attempt(app: MokedApplication) {
        val isDispatcher = binding.btnRoleDispatcher.isSelected
        // The mode is saved from the role buttons before either path runs, so IMEI login also
        // records the chosen role.
        app.tokenStore.mode = if (isDispatcher) "dispatcher" else "responder"
        // IMEI auth — bypass username/password
        if (binding.btnAuthImei.isSelected) {
            attemptImeiLogin(app)
            return
        }
        // Tenant and username are trimmed, but the password is not, so leading or trailing spaces
        // in it are sent as typed.
        val tenant = binding.tenantId.text?.toString()?.trim() ?: ""
        val u = binding.username.text?.toString()?.trim() ?: ""
        val p = binding.password.text?.toString() ?: ""
        if (tenant.isEmpty()) { Toast.makeText(this, "חסר קוד ארגון", Toast.LENGTH_SHORT).show(); return }
        if (u.isEmpty() || p.isEmpty()) { Toast.makeText(this, getString(R.string.err_fill_credentials), Toast.LENGTH_SHORT).show(); return }
        attemptResponder(app, tenant, u, p)
    }

    private fun attemptResponder(app: MokedApplication, tenant: String, u: String, p: String) {
        binding.progress.visibility = View.VISIBLE
        binding.loginBtn.isEnabled = false
        // Progress stays visible and the button disabled until the coroutine either navigates away
        // or reaches showLoginError.
        lifecycleScope.launch {
            try {
                // Send the device IMEI as device_id; null when it can't be read.
                val imei = DeviceIdentity.readImei(app)
                val resp = app.api.responderLogin(
                    ResponderLoginRequest(tenant, u, p).apply { device_id = imei }
                )
                // Throwing here routes a partial reply into the catch block, so the same toast and
                // UI reset apply as for network errors.
                if (resp.token.isBlank() || resp.device_id.isBlank()) {
                    throw IllegalStateException("שרת החזיר תגובה חלקית")
                }
                app.tokenStore.token       = resp.token
                app.tokenStore.username    = u
                // The server's tenant_id is preferred. If it is blank, the typed tenant is kept:
                // typing "acme" with an empty tenant_id stores "acme". A blank name likewise falls
                // back to the username.
                app.tokenStore.tenantId    = resp.tenant_id.ifBlank { tenant }
                app.tokenStore.deviceId    = resp.device_id
                app.tokenStore.displayName = resp.name.ifBlank { u }
                app.tokenStore.canDispatch = resp.can_dispatch
                // When checked, the tenant, username and password sent in this login are saved for
                // the next automatic attempt. When unchecked, any saved set is cleared, so logging
                // in with the box off removes earlier credentials.
                if (binding.rememberMe.isChecked) app.secureCreds.save(tenant, u, p)
                else app.secureCreds.clear()
                wireTenantToPtt(app)
                startMain(); finish()
            } catch (t: Throwable) {
                showLoginError(t)
            }
        }
    }

    fun showLoginError(t: Throwable) {
        // Uses the exception's message, or the generic string when it is null, formatted into
        // err_login_failed.
        val raw = t.message ?: getString(R.string.err_generic)
        Toast.makeText(this, getString(R.string.err_login_failed, raw), Toast.LENGTH_LONG).show()
        binding.progress.visibility = View.GONE
        binding.loginBtn.isEnabled = true
    }

    /**
     * This does not finish the activity; every caller follows it with finish() so Back does not
     * return to the login screen.
     */
    fun startMain() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * A private preferences file named moked_auth, read in onCreate only to check whether an
     * auth_method key exists.
     */
    private fun prefs() = getSharedPreferences("moked_auth", Context.MODE_PRIVATE)
}

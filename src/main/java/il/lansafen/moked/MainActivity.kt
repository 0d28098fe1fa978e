/*
 * Hosts the app's main screen. onCreate starts the PTT service, then reads the stored UI mode and
 * builds either the tabbed standard layout or the single-container E880 layout. In E880 mode,
 * showE880 swaps one fragment at a time into a generated container and records which screen is
 * shown; the back callback and the title both use that record. Changing the mode stores the picked
 * item and recreates the activity, so onCreate runs again with the new mode. Hardware PTT, SOS and
 * channel keys are taken from every key event before views see them.
 */
package il.lansafen.moked

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import il.lansafen.moked.auth.LoginActivity
import il.lansafen.moked.data.AppState
import il.lansafen.moked.databinding.ActivityMainBinding
import il.lansafen.moked.ptt.PttKeyManager
import il.lansafen.moked.ptt.PttService
import il.lansafen.moked.screens.ActionsFragment
import il.lansafen.moked.screens.E880ChannelsFragment
import il.lansafen.moked.screens.E880HomeFragment
import il.lansafen.moked.screens.E880PinFragment
import il.lansafen.moked.screens.E880SettingsFragment
import il.lansafen.moked.screens.E880UsersFragment
import il.lansafen.moked.screens.LockedSettingsFragment

/**
 * The main screen, in one of two UI modes stored on the device: standard (toolbar, Actions and
 * Settings tabs, bottom navigation, SOS button) or E880 (a title over one screen at a time, driven
 * by the D-pad). Holding the title 5 s opens the mode dialog.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        const val MODE_STANDARD = 0
        const val MODE_E880 = 1
        private const val PREFS = "moked_device"
        private const val KEY_MODE = "ui_mode"
        /**
         * Screen marker for the E880 home. Other E880 screens are recorded by their nav menu id.
         */
        private const val HOME = 0
    }

    private val app get() = applicationContext as MokedApplication
    /**
     * Set only in E880 mode. It stays null in standard mode, so updateE880Title does nothing
     * there.
     */
    private var e880Title: TextView? = null
    private var e880Container = View.NO_ID
    /**
     * Which E880 screen is shown. The back callback returns to home from any other value.
     */
    private var e880Screen = HOME

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before either layout is built, and on every recreate, including the one after a
        // mode change.
        PttService.startIfLoggedIn(this)
        if (devMode() == MODE_E880) setUpE880() else setUpStandard()
    }

    private fun devMode() = getSharedPreferences(PREFS, MODE_PRIVATE).getInt(KEY_MODE, MODE_STANDARD)

    // ---------------------------------------------------------------- standard

    private fun setUpStandard() {
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setOnTouchListener(HoldToSettings(this))
        // Tab order: position 0 is nav_actions with ActionsFragment, and position 1 is
        // nav_settings with LockedSettingsFragment. createFragment must follow the same order.
        val tabs = listOf(R.id.nav_actions, R.id.nav_settings)
        binding.pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabs.size
            override fun createFragment(position: Int): Fragment =
                if (position == 0) ActionsFragment() else LockedSettingsFragment()
        }
        binding.bottomNav.setOnItemSelectedListener { item ->
            binding.pager.currentItem = tabs.indexOf(item.itemId)
            true
        }
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Pager and bottom nav update each other. The inequality check stops a swipe from
                // re-selecting an item that is already selected, which would fire the item
                // listener again.
                if (binding.bottomNav.selectedItemId != tabs[position]) binding.bottomNav.selectedItemId = tabs[position]
            }
        })
        binding.sosFabBtn.setOnClickListener {
            // The ring shows the active look while the request is pending. It returns to idle in
            // the callback, whether or not the send worked.
            binding.sosFabRing.setBackgroundResource(R.drawable.sos_fab_ring_active)
            AppState.emergencySos { ok, err ->
                runOnUiThread {
                    binding.sosFabRing.setBackgroundResource(R.drawable.sos_fab_ring_idle)
                    // A failure without a message shows "no network".
                    Toast.makeText(this, if (ok) "✱ SOS נשלח" else "SOS נכשל: ${err ?: "no network"}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // ---------------------------------------------------------------- E880

    private fun setUpE880() {
        // Pixels per dp. For example, 10 dp of padding at density 2.0 becomes 20 px.
        val d = resources.displayMetrics.density
        val title = TextView(this).apply {
            textSize = 20f; setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(0xFFFFFFFF.toInt()); gravity = Gravity.CENTER
            setBackgroundColor(0xFF1F2937.toInt())
            setPadding(0, (10 * d).toInt(), 0, (10 * d).toInt())
            setOnTouchListener(HoldToSettings(this@MainActivity))
        }
        // The container has no layout file, so a generated id is what lets the fragment manager
        // find it.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFF0E1A12.toInt())
            addView(title, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        e880Title = title
        e880Container = container.id
        // Back on any inner screen returns to home. On home, the callback disables itself and
        // replays back, so the system's default back handling runs.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (e880Screen != HOME) {
                    showE880(E880HomeFragment(), HOME)
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        showE880(E880HomeFragment(), HOME)
    }

    private fun showE880(fragment: Fragment, screen: Int) {
        e880Screen = screen
        // commitNow puts the fragment in place before the title updates. replace keeps no back
        // stack, so the back callback is the only way back to home.
        supportFragmentManager.beginTransaction().replace(e880Container, fragment).commitNow()
        updateE880Title(screen)
    }

    /** Opens the E880 screen behind a home tile (nav_kesher, nav_users, nav_events, nav_settings). */
    fun openE880Screen(id: Int) {
        val fragment = when (id) {
            R.id.nav_kesher -> E880ChannelsFragment()
            R.id.nav_users -> E880UsersFragment()
            R.id.nav_events -> ActionsFragment()
            R.id.nav_settings -> E880PinFragment()
            else -> return
        }
        showE880(fragment, id)
    }

    /** The settings menu, once the PIN was entered. */
    fun openE880SettingsAuthed() {
        // Recorded under nav_settings, so the title reads as settings and back returns home.
        showE880(E880SettingsFragment(), R.id.nav_settings)
    }

    fun updateE880Title(id: Int) {
        // The channel title reads the active PTT channel only when this is called. It shows "—"
        // while pttOrNull gives null.
        e880Title?.text = when (id) {
            R.id.nav_kesher -> getString(R.string.nav_kesher) + " · " +
                (AppState.pttOrNull()?.currentDynamic()?.displayName ?: "—")
            R.id.nav_users -> "משתמשים"
            R.id.nav_events -> getString(R.string.nav_events)
            R.id.nav_settings -> getString(R.string.nav_settings)
            else -> getString(R.string.app_name)
        }
    }

    // ---------------------------------------------------------------- mode dialog

    fun showModeDialog() {
        val click = ModeClick(this)
        AlertDialog.Builder(this)
            .setTitle(R.string.menu_change_mode)
            .setItems(arrayOf("רגיל (טלפון / EC800)", "E880"), click)
            .setNegativeButton(R.string.dialog_cancel, click)
            .show()
    }

    /** [which] is the picked item (a mode); the dialog's negative button changes nothing. */
    fun setDevModeAndRecreate(which: Int) {
        // Items 0 and 1 equal MODE_STANDARD and MODE_E880, so the index is stored as the mode. A
        // negative value stops here.
        if (which < 0) return
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt(KEY_MODE, which).apply()
        // recreate reruns onCreate, which reads the stored mode and builds the other layout.
        recreate()
    }

    // ---------------------------------------------------------------- keys

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val code = event.keyCode
        // An auto-repeated press also arrives as ACTION_DOWN, so the down handlers are called
        // again while a key is held.
        val down = event.action == KeyEvent.ACTION_DOWN
        val src = "Key($code)"
        // A key code that appears in several sets goes to the first branch listing it. Channel
        // keys act on press only, but their release is still consumed.
        when (code) {
            in PttKeyManager.PTT_KEYCODES -> if (down) PttKeyManager.down(src) else PttKeyManager.up(src)
            in PttKeyManager.SOS_KEYCODES -> if (down) PttKeyManager.sosDown(src) else PttKeyManager.sosUp(src)
            in PttKeyManager.CHANNEL_UP_KEYCODES -> if (down) PttKeyManager.channelUp(src)
            in PttKeyManager.CHANNEL_DOWN_KEYCODES -> if (down) PttKeyManager.channelDown(src)
            else -> return super.dispatchKeyEvent(event)
        }
        return true
    }

    // ---------------------------------------------------------------- logout

    /** Ends the session, stops the service, the feeds and PTT, and opens the login form. */
    fun e880Logout() {
        app.tokenStore.clear()
        PttService.stop(this)
        app.socket.stop()
        app.heartbeat.stop()
        AppState.pttOrNull()?.disconnect()
        // finish removes this activity, so back from the login form does not return here.
        startActivity(Intent(this, LoginActivity::class.java).putExtra(LoginActivity.EXTRA_FORCE, true))
        finish()
    }
}

package il.lansafen.moked.ptt

import android.util.Log
import android.view.KeyEvent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Single source of truth for "is the PTT button currently held?"
 *
 * Also dispatches SOS and channel up/down events. Every event goes to an
 * audio-side hook and a UI-side hook, which are registered and cleared
 * independently; a hook that throws is logged and does not stop the other.
 */
object PttKeyManager {

    private const val TAG = "PTT/Key"

    /** Keycodes that engage PTT while held. */
    val PTT_KEYCODES: Set<Int> = setOf(
        KeyEvent.KEYCODE_HEADSETHOOK,
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
        134,
        103,
        105,
        220,
        280,
        281,
        285,
        137,
        138,
        1015,
        17,
        228
    )

    /** Broadcast actions that signal PTT pressed. */
    val TX_START_ACTIONS: Set<String> = setOf(
        "il.lansafen.bridge.PTT.down",
        "com.shli.tx.start",
        "com.shli.ptt.down",
        "com.shli.interphone.PTT_DOWN",
        "com.oem.ptt.START_IN",
    )

    /** Broadcast actions that signal PTT released. */
    val TX_END_ACTIONS: Set<String> = setOf(
        "il.lansafen.bridge.PTT.up",
        "com.shli.tx.end",
        "com.shli.tx.stop",
        "com.shli.ptt.up",
        "com.shli.interphone.PTT_UP",
        "com.oem.ptt.END_IN",
    )

    /** SOS hardware button — separate channel from PTT. */
    val SOS_KEYCODES: Set<Int> = setOf(
        267,
    )

    val SOS_DOWN_ACTIONS: Set<String> = setOf(
        "android.intent.action.SOS.down",
    )

    val SOS_UP_ACTIONS: Set<String> = setOf(
        "android.intent.action.SOS.up",
    )

    /** Channel-up / Channel-down hardware keys. */
    val CHANNEL_UP_KEYCODES: Set<Int> = setOf(270)
    val CHANNEL_UP_ACTIONS: Set<String> = setOf("android.intent.action.CHANNELUP.down")
    val CHANNEL_DOWN_KEYCODES: Set<Int> = setOf(271)
    val CHANNEL_DOWN_ACTIONS: Set<String> = setOf("android.intent.action.CHANNELDOWN.down")

    /**
     * Set before the hooks run, so collectors and hooks see the new state together.
     */
    private val _isPressed = MutableStateFlow(false)
    val isPressed: StateFlow<Boolean> = _isPressed.asStateFlow()

    // UI-side PTT hooks.
    @Volatile var uiOnDown: (() -> Unit)? = null
    @Volatile var uiOnUp: (() -> Unit)? = null

    // Audio-side PTT hooks, kept separate from the UI hooks so either side
    // can be re-registered or cleared without touching the other.
    @Volatile var audioOnDown: (() -> Unit)? = null
    @Volatile var audioOnUp: (() -> Unit)? = null

    // SOS hooks — not PTT: no pressed state, no TX.
    @Volatile var uiOnSosDown: (() -> Unit)? = null
    @Volatile var uiOnSosUp: (() -> Unit)? = null
    @Volatile var audioOnSosDown: (() -> Unit)? = null
    @Volatile var audioOnSosUp: (() -> Unit)? = null

    // Channel up/down hooks.
    @Volatile var uiOnChannelUp: (() -> Unit)? = null
    @Volatile var uiOnChannelDown: (() -> Unit)? = null
    @Volatile var audioOnChannelUp: (() -> Unit)? = null
    @Volatile var audioOnChannelDown: (() -> Unit)? = null

    /**
     * Presses can arrive from both keycodes and broadcasts; this flag makes each hook fire once
     * per press.
     */
    @Volatile private var pressed = false

    fun down(source: String) {
        // A repeated down while held is ignored, and so is an up with no matching down (see up()).
        if (pressed) return
        pressed = true
        _isPressed.value = true
        // Logs the caller-supplied source, so a double trigger shows which input fired.
        Log.i(TAG, "down \u2190 $source")
        // Audio path first, then UI.
        try {
            audioOnDown?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "audioOnDown threw", e)
        }
        try {
            uiOnDown?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "uiOnDown threw", e)
        }
    }

    fun up(source: String) {
        if (!pressed) return
        pressed = false
        _isPressed.value = false
        Log.i(TAG, "up   \u2190 $source")
        // Same order as down(): audio is released before the UI is notified.
        try {
            audioOnUp?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "audioOnUp threw", e)
        }
        try {
            uiOnUp?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "uiOnUp threw", e)
        }
    }

    /**
     * No pressed flag here: every sosDown/sosUp call fires its hooks, including repeats.
     */
    fun sosDown(source: String) {
        Log.i(TAG, "SOS\u2193 \u2190 $source")
        try {
            audioOnSosDown?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "audioOnSosDown threw", e)
        }
        try {
            uiOnSosDown?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "uiOnSosDown threw", e)
        }
    }

    fun sosUp(source: String) {
        Log.i(TAG, "SOS\u2191 \u2190 $source")
        try {
            audioOnSosUp?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "audioOnSosUp threw", e)
        }
        try {
            uiOnSosUp?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "uiOnSosUp threw", e)
        }
    }

    /**
     * Channel events are one-shot: repeated calls each fire, and there is no up counterpart.
     */
    fun channelUp(source: String) {
        Log.i(TAG, "CH+ \u2190 $source")
        try {
            audioOnChannelUp?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "audioOnChannelUp threw", e)
        }
        try {
            uiOnChannelUp?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "uiOnChannelUp threw", e)
        }
    }

    fun channelDown(source: String) {
        Log.i(TAG, "CH- \u2190 $source")
        try {
            audioOnChannelDown?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "audioOnChannelDown threw", e)
        }
        try {
            uiOnChannelDown?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "uiOnChannelDown threw", e)
        }
    }

    /** Drops all UI hooks; if PTT is still held, the UI is told it was released first. */
    fun clearUi() {
        // pressed is left as is, so the audio side still treats PTT as held; a later up() still
        // fires audioOnUp, but uiOnUp is null by then.
        if (pressed) {
            try {
                uiOnUp?.invoke()
            } catch (e: Exception) {}
        }
        uiOnDown = null
        uiOnUp = null
        uiOnSosDown = null
        uiOnSosUp = null
        uiOnChannelUp = null
        uiOnChannelDown = null
    }

    /** Releases PTT if held and drops every hook. */
    fun shutdown() {
        // up() must run before the hooks are nulled so that audioOnUp and uiOnUp still fire; after
        // that, pressed is false.
        if (pressed) up("shutdown")
        audioOnDown = null
        audioOnUp = null
        audioOnSosDown = null
        audioOnSosUp = null
        audioOnChannelUp = null
        audioOnChannelDown = null
        uiOnDown = null
        uiOnUp = null
        uiOnSosDown = null
        uiOnSosUp = null
        uiOnChannelUp = null
        uiOnChannelDown = null
    }
}

package il.lansafen.moked.screens

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import il.lansafen.moked.MainActivity
import il.lansafen.moked.R
import il.lansafen.moked.data.AppState
import il.lansafen.moked.ptt.PTTController

/**
 * The E880 "ערוצים" screen (Kesher / channel list).
 *
 * A plain full-width list of the user's channels. Tapping a row joins that
 * channel via PTTController.connectDynamic.
 */
class E880ChannelsFragment : Fragment() {
    /**
     * Resolved on first use from the application context and cached, so later reads reuse the same
     * controller.
     */
    private var _ptt: PTTController? = null
    private val ptt: PTTController
        get() = _ptt ?: AppState.ptt(requireContext().applicationContext)
            .also { _ptt = it }
    private var _root: ScrollView? = null
    private var _list: LinearLayout? = null
    // Slug of the channel whose row should hold focus across re-renders.
    private var focusedSlug: String? = null
    // Signature of the last drawn list — skip re-render when it didn't change.
    private var lastSig: String? = null
    private val refresh = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 3000 ms. It stops once the fragment is detached or its view is gone,
     * and onPause and onDestroyView also remove it.
     */
    private val refreshTick = object : Runnable {
        override fun run() {
            if (!isAdded || _list == null) return
            render()
            refresh.postDelayed(this, 3000)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_e880_channels, container, false,
        )
        _root = v as ScrollView
        _list = v.findViewById(R.id.e880_chan_list)
        return v
    }

    override fun onResume() {
        super.onResume()
        // Push updates from the controller, plus a periodic poll.
        ptt.onChannelsChanged = { _ -> _root?.post { if (isAdded && _list != null) render() } }
        render()
        refresh.post(refreshTick)
    }

    override fun onPause() {
        super.onPause()
        // Reads _ptt rather than ptt so that pausing never creates a controller.
        _ptt?.onChannelsChanged = null
        refresh.removeCallbacks(refreshTick)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also removed here, so a tick still queued cannot render into views that are about to be
        // nulled.
        refresh.removeCallbacks(refreshTick)
        _root = null
        _list = null
    }

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun channelColor(slug: String, raw: String?): Int {
        if (!raw.isNullOrBlank()) {
            try {
                // parseColor needs a leading '#', so "4DBE66" becomes "#4DBE66". An unparseable
                // value falls through to the slug default.
                return Color.parseColor(if (raw.startsWith("#")) raw else "#$raw")
            } catch (_: Exception) {}
        }
        return when (slug) {
            "general"     -> 0xFF4DBE66.toInt()   // green
            "operational" -> 0xFFF2A627.toInt()   // orange
            "emergency"   -> 0xFFF14B4B.toInt()   // red
            else          -> 0xFF3B82F6.toInt()   // blue
        }
    }

    private fun render() {
        val list = _list ?: return
        // Skip the rebuild when the channel set and the active channel haven't
        // changed since the last draw.
        val channels = ptt.currentChannels()
        val activeNow = ptt.currentDynamic()
        // Channels general and emergency, active general shared from tenant 7, give
        // "general,emergency#general|7".
        val sig = channels.joinToString(",") { it.slug } + "#" + activeNow.slug + "|" + activeNow.sharedFromTenantId
        // A matching signature still redraws when the list has no rows.
        if (sig == lastSig && list.childCount > 0) return
        lastSig = sig
        list.removeAllViews()
        if (channels.isEmpty()) {
            val empty = TextView(requireContext()).apply {
                text = "טוען ערוצים…"; textSize = 15f; gravity = Gravity.CENTER
                setTextColor(0x88FFFFFF.toInt()); setPadding(0, dp(24), 0, 0)
            }
            list.addView(empty)
            // Don't memoize an empty state — fill in as soon as channels arrive.
            lastSig = null
            return
        }
        var activeView: View? = null
        // Own channels first, shared channels after (stable sort over the reversed list).
        var focusTarget: View? = null
        // sortedBy is stable and false sorts before true. So [a, shared s, b] reverses to [b, s,
        // a] and then sorts to [b, a, s].
        for (dc in channels.reversed().sortedBy { it.isShared }) {
            // The tenant must match too, because one slug can appear as both an own and a shared
            // channel.
            val isActive = dc.slug == activeNow.slug && dc.sharedFromTenantId == activeNow.sharedFromTenantId
            // A blank name, or the literal text "null", counts as no sharing label.
            val sharedFrom = dc.sharedFromTenantName?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
            val sharedLabel = sharedFrom?.let { "  ·  📡 $it" } ?: ""
            val base = if (isActive) "● ${dc.displayName}" else dc.displayName
            val label = base + sharedLabel
            val row = TextView(requireContext()).apply {
            text = label
            textSize = 18f
            setTextColor(channelColor(dc.slug, dc.color))
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // RTL UI; the ● marks the channel the user is actively on.
            textDirection = View.TEXT_DIRECTION_RTL
            setPadding(dp(16), dp(16), dp(16), dp(16))
            setBackgroundResource(R.drawable.e880_home_item_bg)
            isFocusable = true
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { bottomMargin = dp(8) }
            // Records the slug so the next render can put focus back on this row.
            onFocusChangeListener = View.OnFocusChangeListener { _, has ->
                if (has) focusedSlug = dc.slug
            }
            setOnClickListener {
                // Mark focus, then join the channel.
                focusedSlug = dc.slug
                ptt.connectDynamic(dc)
                render()    // refresh the ● active marker
                (activity as? MainActivity)
                    ?.updateE880Title(R.id.nav_kesher)   // refresh title
            }
            }
            if (isActive) activeView = row
            // The row to focus: where the user left the cursor, else the active
            // channel, else the first row — so a refresh never dumps focus to the top.
            if (dc.slug == focusedSlug) focusTarget = row
            list.addView(row)
        }
        val target = focusTarget ?: activeView ?: list.getChildAt(0)
        // Posted so focus is requested after the new rows are attached and laid out.
        target?.post { target.requestFocus() }
    }
}

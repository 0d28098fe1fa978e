package il.lansafen.moked.screens

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import il.lansafen.moked.MainActivity
import il.lansafen.moked.R
import il.lansafen.moked.data.AppState
import il.lansafen.moked.util.DisplayMode

/**
 * The E880 front page: four big keys
 * (channels, users, calls, settings) and a live "active channel" bubble.
 */
class E880HomeFragment : Fragment() {
    private val refresh = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        // There is no lifecycle guard here. It relies on onPause removing it, and updateBubble
        // returns early when there is no view.
        override fun run() { updateBubble(); refresh.postDelayed(this, 3000) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_e880_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the fragment is not hosted by MainActivity, in which case the keys do nothing.
        val host = activity as? MainActivity
        // Wire each key to open its sub-screen.
        view.findViewById<View>(R.id.e880_btn_channels).setOnClickListener { host?.openE880Screen(R.id.nav_kesher) }
        view.findViewById<View>(R.id.e880_btn_users).setOnClickListener { host?.openE880Screen(R.id.nav_users) }
        view.findViewById<View>(R.id.e880_btn_calls).setOnClickListener { host?.openE880Screen(R.id.nav_events) }
        view.findViewById<View>(R.id.e880_btn_settings).setOnClickListener { host?.openE880Screen(R.id.nav_settings) }
        // Park the initial D-pad focus on the first key.
        view.findViewById<View>(R.id.e880_btn_channels)
            .post { view.findViewById<View>(R.id.e880_btn_channels).requestFocus() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a display-mode change made on another screen takes effect on
        // return.
        applyDisplayMode()
        updateBubble()
        refresh.post(tick)
    }

    /** Civilian mode → the calls tile goes away and the other tiles stretch to
     *  fill the row; otherwise every tile keeps a fixed width. */
    private fun applyDisplayMode() {
        val v = view ?: return
        val civ = DisplayMode.isCivilian(requireContext())
        v.findViewById<View>(R.id.e880_btn_calls)
            ?.visibility = if (civ) View.GONE else View.VISIBLE
        val row = v.findViewById<LinearLayout>(R.id.e880_tiles_row)
        // Civilian mode: the row fills the width; otherwise it wraps its tiles.
        row?.layoutParams?.width =
            if (civ) LinearLayout.LayoutParams.MATCH_PARENT
            else LinearLayout.LayoutParams.WRAP_CONTENT
        // Reassigning the mutated params makes the view request a new layout with them.
        row?.layoutParams = row?.layoutParams
        // Civilian mode: tiles share the row equally via layout weights.
        // Otherwise each tile gets a fixed 104dp width.
        val fixedTilePx = (104 * resources.displayMetrics.density).toInt()
        // The fixed width scales with density, e.g. 104 dp at density 2.0 is 208 px. A tile whose
        // parent is not a LinearLayout fails the cast.
        for (id in intArrayOf(
            R.id.e880_btn_channels,
            R.id.e880_btn_users,
            R.id.e880_btn_calls,
            R.id.e880_btn_settings,
        )) {
            // A tile missing from the layout is skipped.
            val tile = v.findViewById<View>(id) ?: continue
            (tile.layoutParams as LinearLayout.LayoutParams).apply {
                if (civ) {
                    // Zero width plus weight 1 splits the row equally. With calls GONE, the three
                    // remaining tiles get a third each.
                    width = 0
                    weight = 1f
                } else {
                    width = fixedTilePx
                    weight = 0f
                }
            }
            tile.layoutParams = tile.layoutParams
        }
        row?.requestLayout()
    }

    override fun onPause() {
        super.onPause()
        refresh.removeCallbacks(tick)
    }

    private fun channelColor(slug: String, raw: String?): Int {
        if (!raw.isNullOrBlank()) {
            try { return Color.parseColor(if (raw.startsWith("#")) raw else "#$raw") } catch (_: Exception) {}
        }
        return when (slug) {
            "general"     -> 0xFF4DBE66.toInt()
            "operational" -> 0xFFF2A627.toInt()
            "emergency"   -> 0xFFF14B4B.toInt()
            else          -> 0xFF3B82F6.toInt()
        }
    }

    private fun updateBubble() {
        val v = view ?: return
        val tv = v.findViewById<TextView>(R.id.e880_active_bubble) ?: return
        // If the controller cannot be obtained, the bubble shows "—" instead of failing.
        val svc = try {
            AppState.ptt(requireContext().applicationContext)
        } catch (_: Exception) { null }
        if (svc == null) { tv.text = "—"; return }
        val d = resources.displayMetrics.density
        // An active direct call takes over the bubble.
        if (svc.inDirectCall) {
            // Keep only the part of the peer name before the first "·".
            val peer = svc.directCallPeerName
                ?.substringBefore("·")?.trim()
                ?.takeIf { it.isNotBlank() } ?: "שיחה פרטית"
            // A peer name "X · Y" shows as "📞 X". A missing name, or a blank part before the first
            // "·", shows the fallback label.
            tv.text = "📞 $peer"
            val color = 0xFF4DBE66.toInt()
            tv.background = GradientDrawable().apply {
                cornerRadius = 22f * d
                // Keeps the RGB and sets alpha to 0x33 (about 20%), e.g. 0xFF4DBE66 becomes
                // 0x334DBE66. The stroke uses the opaque color.
                setColor((color and 0xFFFFFF) or 0x33000000)
                setStroke((2f * d).toInt(), color)
            }
            tv.setTextColor(color)
            return
        }
        // If reading the active channel throws, or it returns null, the bubble falls back to "—".
        val active = try { svc.currentDynamic() } catch (_: Exception) { null }
        if (active == null) { tv.text = "—"; return }
        tv.text = active.displayName
        val color = channelColor(active.slug, active.color)
        // Rounded, colored-border bubble for the active channel.
        tv.background = GradientDrawable().apply {
            // 22 dp corner radius and a 2 dp stroke, both converted to pixels by density.
            cornerRadius = 22f * d
            setColor((color and 0xFFFFFF) or 0x33000000)
            setStroke((2f * d).toInt(), color)
        }
        tv.setTextColor(color)
    }
}

/*
 * Builds the settings list inside the frame from e880ScrollList and fills it with rows whose
 * labels read the current values from DisplayMode and TtsSpeaker. A tap runs the row's setter,
 * then render rebuilds every row. Labels and the toggle states captured in the click handlers are
 * therefore always read fresh. The logout row skips that rebuild.
 */
package il.lansafen.moked.screens

import android.graphics.Color
import android.os.Bundle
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
import il.lansafen.moked.util.DisplayMode
import il.lansafen.moked.util.TtsSpeaker

/**
 * E880 settings menu, reached through E880PinFragment: the device-local settings. Built in code.
 * Each row shows its current state; a tap changes it.
 */
class E880SettingsFragment : Fragment() {
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val (scroll, rows) = e880ScrollList()
        list = rows
        render()
        return scroll
    }

    private fun render() {
        val c = requireContext()
        list.removeAllViews()
        list.addView(row("ערוץ ברירת מחדל: ${DisplayMode.defaultChannelLabel(c)}", Color.WHITE) {
            val slugs = DisplayMode.STD_CHANNELS.map { it.first }
            // Picks the slug after the current one and wraps at the end. With three slugs and the
            // current one at index 2, (2 + 1) % 3 gives 0. A current slug missing from the list
            // gives indexOf -1, so the first slug is chosen.
            val next = slugs[(slugs.indexOf(DisplayMode.defaultChannel(c)) + 1) % slugs.size]
            DisplayMode.setDefaultChannel(c, next)
        })
        list.addView(toggleRow("תצוגה אזרחית", DisplayMode.isCivilian(c)) { DisplayMode.setCivilian(c, it) })
        list.addView(toggleRow("הקראה קולית", TtsSpeaker.isEnabled(c)) { TtsSpeaker.setEnabled(c, it) })
        list.addView(toggleRow("מצב שקט (ללא צלילי TX/RX)", DisplayMode.isSilent(c)) { DisplayMode.setSilent(c, it) })
        list.addView(row("התנתק", 0xFFF14B4B.toInt(), rerender = false) { (activity as? MainActivity)?.e880Logout() })
        // Posted so that focus is requested after the new rows are attached. Rows are cleared and
        // re-added on every render, so after each tap focus goes back to the first row.
        list.getChildAt(0).post { list.getChildAt(0)?.requestFocus() }
    }

    /**
     * The row captures on at render time and writes its opposite. This is correct only because
     * each tap re-renders with the new value.
     */
    private fun toggleRow(label: String, on: Boolean, set: (Boolean) -> Unit) =
        row("$label: ${if (on) "✓ פעיל" else "כבוי"}", if (on) 0xFF4DBE66.toInt() else Color.WHITE) { set(!on) }

    private fun row(text: String, color: Int, rerender: Boolean = true, onClick: () -> Unit) = TextView(requireContext()).apply {
        this.text = text; textSize = 17f; setTypeface(typeface, android.graphics.Typeface.BOLD); setTextColor(color)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL; textDirection = View.TEXT_DIRECTION_RTL
        setPadding(dp(16), dp(16), dp(16), dp(16))
        setBackgroundResource(R.drawable.e880_home_item_bg)
        isClickable = true; isFocusable = true
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(8) }
        // isAdded guards render, which calls requireContext and would throw once the fragment is
        // detached.
        setOnClickListener { onClick(); if (rerender && isAdded) render() }
    }
}

/** The frame of the E880 list screens: a full-screen ScrollView holding a padded vertical list. */
internal fun Fragment.e880ScrollList(): Pair<ScrollView, LinearLayout> {
    val c = requireContext()
    // 8 dp in pixels; at density 2.0 this is 16.
    val pad = (8 * resources.displayMetrics.density).toInt()
    val list = LinearLayout(c).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(pad, pad, pad, pad)
    }
    val scroll = ScrollView(c).apply {
        setBackgroundColor(0xFF0E1A12.toInt())
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(list)
    }
    return scroll to list
}

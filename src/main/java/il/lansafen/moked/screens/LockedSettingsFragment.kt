/*
 * Builds the settings tab entirely in code and always shows a 4-digit PIN pad before the settings
 * list. onCreateView creates one root column; every onResume clears the typed digits and redraws
 * the pad inside it. Key presses add to or trim the shared digit buffer, and a fourth digit or the
 * ✓ key sends it to SettingsPin.check. Only a true result swaps the pad for the settings list,
 * which shows account and channel details, a silent-mode toggle and a logout row. Both screens
 * empty and refill the same root view, so only one is ever on screen.
 */
package il.lansafen.moked.screens

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import il.lansafen.moked.MainActivity
import il.lansafen.moked.MokedApplication
import il.lansafen.moked.data.AppState
import il.lansafen.moked.util.DisplayMode

/**
 * "Settings" tab, guarded by a 4-digit PIN pad. Built programmatically.
 */
class LockedSettingsFragment : Fragment() {

    /**
     * Looked up again on every access and cast to MokedApplication; requireContext throws if the
     * fragment is not attached, so this is only usable between attach and detach.
     */
    private val app get() = requireContext().applicationContext as MokedApplication
    /**
     * Converts dp to pixels and truncates the fraction, e.g. 56 dp at density 2.75 gives 154 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * Created in onCreateView, so onResume, showPin and showSettings all depend on onCreateView
     * having run first.
     */
    private lateinit var rootContainer: LinearLayout
    private var unlocked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFF0E1A12.toInt())
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return rootContainer
    }

    /** Always start locked, showing the pin pad. */
    override fun onResume() {
        super.onResume()
        unlocked = false
        // A new buffer here means digits typed before leaving the tab are dropped, so the pad
        // redraws with four empty circles.
        entered = StringBuilder()
        showPin()
    }

    // ---------------------- PIN pad (4 digits) ----
    private var entered = StringBuilder()

    private fun showPin() {
        val c = requireContext()
        rootContainer.removeAllViews()
        rootContainer.gravity = Gravity.CENTER
        // Wrap the pad in a ScrollView; its column is centred.
        val scroll = ScrollView(c).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Stretches the column to the viewport height so that Gravity.CENTER can centre the
            // pad vertically when it is shorter than the screen.
            isFillViewport = true
        }
        val col = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(0, dp(8), 0, dp(8)) // no horizontal pad -> full 56dp button width for a 3-wide grid
        }
        scroll.addView(col); rootContainer.addView(scroll)

        col.addView(TextView(c).apply {
            text = "הזן סיסמה"; textSize = 16f; setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(Color.WHITE); gravity = Gravity.CENTER; setPadding(0, 0, 0, dp(6))
        })
        // dots and pinMsg are assigned before paintDots runs at the end of this method, because
        // paintDots writes to dots.
        dots = TextView(c).apply {
            textSize = 22f; letterSpacing = 0.3f; setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(Color.WHITE); gravity = Gravity.CENTER; setPadding(0, 0, 0, dp(4))
        }
        col.addView(dots)
        pinMsg = TextView(c).apply {
            text = " "; textSize = 12f; setTextColor(0xFFF14B4B.toInt()); gravity = Gravity.CENTER
            setPadding(0, 0, 0, dp(6))
        }
        col.addView(pinMsg)

        // 3x4 grid; inner rows forced LTR so 1-2-3 aren't RTL-reversed; cell+row pads 0 -> 56dp fits
        val grid = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; layoutDirection = View.LAYOUT_DIRECTION_LTR }
        // Each label is passed unchanged to onPinKey, which treats ⌫ and ✓ as control keys and
        // every other label as a digit.
        for (r in listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("⌫", "0", "✓"))) {
            grid.addView(LinearLayout(c).apply {
                orientation = LinearLayout.HORIZONTAL; layoutDirection = View.LAYOUT_DIRECTION_LTR
                for (label in r) addView(Button(c).apply {
                    text = label; textSize = 16f
                    layoutParams = LinearLayout.LayoutParams(dp(56), dp(42)).apply { setMargins(dp(4), dp(3), dp(4), dp(3)) }
                    setPadding(0, 0, 0, 0)
                    setOnClickListener { onPinKey(label) }
                })
            })
        }
        col.addView(grid)
        paintDots()
    }

    /**
     * Reassigned on every showPin call, so they always refer to the views of the pad currently on
     * screen.
     */
    private lateinit var dots: TextView
    private lateinit var pinMsg: TextView

    /**
     * ⌫ on an empty buffer does nothing, and digits beyond the fourth are ignored. ✓ submits
     * whatever has been typed, even fewer than four digits, and returns before the length check.
     */
    private fun onPinKey(label: String) {
        when (label) {
            "⌫" -> if (entered.isNotEmpty()) entered.deleteCharAt(entered.length - 1)
            "✓" -> { submitPin(); return }
            else -> if (entered.length < 4) entered.append(label)
        }
        // Reaching four digits submits at once, e.g. typing 1, 2, 3, 4 calls submitPin on the last
        // press without ✓.
        if (entered.length == 4) submitPin() else paintDots()
    }

    private fun paintDots() {
        // With two digits entered, filled is "● ●" and empty is "  ○ ○", so the text is "● ●  ○
        // ○". With four digits, empty is blank and only the four filled dots show.
        val filled = "● ".repeat(entered.length).trim()
        val empty = if (entered.length < 4) "  " + "○ ".repeat(4 - entered.length).trim() else ""
        dots.text = filled + empty
    }

    private fun submitPin() {
        // check returns a nullable result. Only true unlocks; null shows SettingsPin.LOCKED_TEXT,
        // and false shows the wrong-PIN text. Either failure clears the buffer and redraws the
        // dots.
        val right = SettingsPin.check(requireContext(), entered.toString())
        if (right == true) { unlocked = true; showSettings() }
        else { entered = StringBuilder(); pinMsg.text = if (right == null) SettingsPin.LOCKED_TEXT else "סיסמה שגויה"; paintDots() }
    }

    // ---------------------- settings screen ----------------------
    private fun infoRow(text: String) = TextView(requireContext()).apply {
        // Read-only line whose text direction is forced RTL, so START aligns it to the right-hand
        // edge.
        this.text = text; textSize = 15f; setTextColor(0xFFD4D6DA.toInt())
        gravity = Gravity.START; textDirection = View.TEXT_DIRECTION_RTL
        setPadding(dp(16), dp(10), dp(16), dp(10))
    }
    /**
     * Full-width, tappable row with a top margin of 8 dp that runs onClick on each tap.
     */
    private fun actionRow(text: String, color: Int, onClick: () -> Unit) = TextView(requireContext()).apply {
        this.text = text; textSize = 17f; setTypeface(typeface, android.graphics.Typeface.BOLD); setTextColor(color)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL; textDirection = View.TEXT_DIRECTION_RTL
        setPadding(dp(16), dp(16), dp(16), dp(16))
        isClickable = true
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(8) }
        setOnClickListener { onClick() }
    }

    private fun showSettings() {
        val c = requireContext()
        rootContainer.removeAllViews()
        rootContainer.gravity = Gravity.TOP   // top-anchored list
        val scroll = ScrollView(c).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val list = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(8), dp(16), dp(8), dp(16))
        }
        scroll.addView(list); rootContainer.addView(scroll)

        // A null username or tenantId is shown as a dash.
        val store = app.tokenStore
        // Any exception while reading the current channel is caught, and the row shows a dash
        // instead of failing the whole screen.
        val activeChannel = try { AppState.ptt(c.applicationContext).currentDynamic().displayName } catch (e: Exception) { "—" }

        list.addView(infoRow("הגדרות"))
        list.addView(infoRow("משתמש: ${store.username ?: "—"}"))
        list.addView(infoRow("ארגון: ${store.tenantId ?: "—"}"))
        list.addView(infoRow("ערוץ פעיל: $activeChannel"))
        list.addView(infoRow("גרסה: 2.6.32 (286)"))

        // Silent mode toggle (no TX/RX tones); label and colour follow the stored setting.
        lateinit var silRow: TextView
        // silRow is declared lateinit so its own click handler can update it. After flipping the
        // stored value, the handler reads it back to set the label and colour: green when silent
        // is on, white when it is off.
        silRow = actionRow(silentLabel(c), if (DisplayMode.isSilent(c)) 0xFF4DBE66.toInt() else Color.WHITE) {
            DisplayMode.setSilent(c, !DisplayMode.isSilent(c))
            silRow.text = silentLabel(c)
            silRow.setTextColor(if (DisplayMode.isSilent(c)) 0xFF4DBE66.toInt() else Color.WHITE)
        }
        list.addView(silRow)

        // If the host activity is not a MainActivity, the safe cast yields null and the tap does
        // nothing.
        list.addView(actionRow("התנתק", 0xFFF14B4B.toInt()) { (activity as? MainActivity)?.e880Logout() })
    }

    /**
     * Reads the stored setting on every call, so the label always matches what DisplayMode
     * currently holds.
     */
    private fun silentLabel(c: Context) =
        if (DisplayMode.isSilent(c)) "מצב שקט (ללא צלילי TX/RX): ✓ פעיל" else "מצב שקט (ללא צלילי TX/RX): כבוי"
}

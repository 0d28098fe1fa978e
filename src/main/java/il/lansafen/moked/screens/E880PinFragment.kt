package il.lansafen.moked.screens

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import il.lansafen.moked.MainActivity

/**
 * Settings gate: a 4-digit PIN entered with the D-pad.
 * Up/Down = digit ±1, Left/Right = move, OK/Enter = submit. Right answer →
 * the authenticated settings menu (MainActivity.openE880SettingsAuthed).
 */
class E880PinFragment : Fragment() {
    /**
     * Holds the PIN being composed, one value from 0 to 9 per box, and is reset to all zeros after
     * each failed submit.
     */
    private val digits = intArrayOf(0, 0, 0, 0)
    private var idx = 0
    /**
     * Stays false for 600 ms after the view is built, so key presses arriving in that window are
     * consumed without editing or submitting.
     */
    private var armed = false
    private lateinit var boxes: List<TextView>
    private lateinit var msg: TextView
    /**
     * Converts dp to pixels, truncating; for example, 16 dp at density 2.0 gives 32 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, b: Bundle?): View {
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(0xFF0E1A12.toInt())
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The root takes focus itself so that its key listener receives the D-pad events.
            isFocusable = true; isFocusableInTouchMode = true
        }
        root.addView(TextView(requireContext()).apply {
            text = "הזן סיסמה"; textSize = 20f; setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(Color.WHITE); gravity = Gravity.CENTER
            setPadding(0, 0, 0, dp(16))
        })
        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER
        }
        // Builds four boxes to match the four entries of digits, since paint pairs them by index.
        boxes = (0..3).map {
            TextView(requireContext()).apply {
                textSize = 30f; setTypeface(typeface, android.graphics.Typeface.BOLD)
                setTextColor(Color.WHITE); gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(dp(54), dp(64)).apply {
                    marginStart = dp(6); marginEnd = dp(6)
                }
            }
        }
        boxes.forEach { row.addView(it) }
        root.addView(row)
        msg = TextView(requireContext()).apply {
            text = "מעלה/מטה ספרה · ימין/שמאל מעבר · אישור"; textSize = 13f
            setTextColor(0x88FFFFFF.toInt()); gravity = Gravity.CENTER
            setPadding(0, dp(16), 0, 0)
        }
        root.addView(msg)
        // Only ACTION_DOWN is handled, so each press acts once; true marks a key consumed, and
        // unlisted codes return false so they pass on.
        root.setOnKeyListener { _, code, e ->
            if (e.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            if (!armed) return@setOnKeyListener true          // swallow keys until armed
            when (code) {
                // Adding 1 mod 10 wraps 9 back to 0.
                KeyEvent.KEYCODE_DPAD_UP -> { digits[idx] = (digits[idx] + 1) % 10; paint(); true }
                // Adding 9 mod 10 subtracts one without going negative: 0 becomes 9 and 5 becomes
                // 4.
                KeyEvent.KEYCODE_DPAD_DOWN -> { digits[idx] = (digits[idx] + 9) % 10; paint(); true }
                // Adding 3 mod 4 steps left with wrap, so from box 0 the cursor moves to box 3.
                KeyEvent.KEYCODE_DPAD_LEFT -> { idx = (idx + 3) % 4; paint(); true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { idx = (idx + 1) % 4; paint(); true }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { submit(); true }
                else -> false
            }
        }
        // Focus is requested through post because the view is not yet attached when onCreateView
        // returns.
        root.post { root.requestFocus() }
        root.postDelayed({ armed = true }, 600L)
        paint()
        return root
    }

    /**
     * Redraws every box from digits and highlights the one at idx; it must run after each change,
     * since the boxes hold no state of their own.
     */
    private fun paint() {
        boxes.forEachIndexed { i, tv ->
            tv.text = digits[i].toString()
            tv.setBackgroundColor(if (i == idx) 0x334DBE66 else 0x14FFFFFF)
        }
    }

    private fun submit() {
        // Digits are joined without separators, so 1,0,4,7 becomes "1047"; the result is true,
        // false or null.
        val right = SettingsPin.check(requireContext(), digits.joinToString(""))
        if (right == true) {
            (activity as? MainActivity)?.openE880SettingsAuthed()
        } else {
            // null shows SettingsPin.LOCKED_TEXT, and false shows the wrong-PIN message, both in
            // red.
            msg.text = if (right == null) SettingsPin.LOCKED_TEXT else "סיסמה שגויה"; msg.setTextColor(0xFFF14B4B.toInt())
            // The next attempt starts from 0000 at the first box.
            digits.fill(0); idx = 0; paint()
        }
    }
}

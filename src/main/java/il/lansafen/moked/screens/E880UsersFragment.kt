/*
 * Shows the names of the devices in the socket's devices feed as a sorted list of focusable rows,
 * rebuilding the whole list on every emission. Collection runs in the view lifecycle's scope. It
 * starts in onViewCreated, after onCreateView has set list, and stops when the view is destroyed.
 */
package il.lansafen.moked.screens

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import il.lansafen.moked.MokedApplication
import il.lansafen.moked.R
import il.lansafen.moked.data.Device
import kotlinx.coroutines.launch

/** E880 users screen: the tenant's devices from the live feed, by name. Built in code. */
class E880UsersFragment : Fragment() {
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val (scroll, rows) = e880ScrollList()
        list = rows
        return scroll
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val socket = (requireContext().applicationContext as MokedApplication).socket
        viewLifecycleOwner.lifecycleScope.launch { socket.devices.collect { render(it.values) } }
    }

    private fun render(devices: Collection<Device>) {
        list.removeAllViews()
        // A null or blank name falls back to device_id. Sorting is plain string order, so case
        // matters and duplicate names stay as separate rows.
        val names = devices.map { it.name?.takeIf { n -> n.isNotBlank() } ?: it.device_id }.sorted()
        // An empty feed gets a single grey placeholder line instead of rows.
        if (names.isEmpty()) {
            list.addView(TextView(requireContext()).apply {
                text = "אין משתמשים מחוברים"; textSize = 15f; gravity = Gravity.CENTER
                setTextColor(0x88FFFFFF.toInt()); setPadding(0, dp(24), 0, 0)
            })
            return
        }
        for (name in names) {
            list.addView(TextView(requireContext()).apply {
                text = name; textSize = 18f; setTextColor(Color.WHITE)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL; textDirection = View.TEXT_DIRECTION_RTL
                setPadding(dp(16), dp(14), dp(16), dp(14))
                setBackgroundResource(R.drawable.e880_home_item_bg)
                // Focusable but not clickable, so key navigation can move through and scroll the
                // rows, while pressing one does nothing.
                isFocusable = true
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dp(8) }
            })
        }
    }
}

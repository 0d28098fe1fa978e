/*
 * Shows the current event's title and four action buttons (navigate, arrived, finish, abandon),
 * and redraws everything whenever AppState's open events, current event id or progress change.
 * Each render works out from that shared state which buttons are enabled and rebinds their click
 * handlers, which check the same flag again before acting. Arrived, finish and abandon call
 * AppState with callbacks that show a toast on the UI thread. Navigation hands a geo URI to an
 * outside app. The binding exists only between onCreateView and onDestroyView.
 */
package il.lansafen.moked.screens

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import il.lansafen.moked.LocaleHelper
import il.lansafen.moked.R
import il.lansafen.moked.data.AppState
import il.lansafen.moked.data.Event
import il.lansafen.moked.data.displayBody
import il.lansafen.moked.data.displayId
import il.lansafen.moked.data.displayKind
import il.lansafen.moked.databinding.FragmentActionsBinding

class ActionsFragment : Fragment() {

    private var _binding: FragmentActionsBinding? = null
    /**
     * Throws if used outside the view lifecycle; render runs only from observers bound to
     * viewLifecycleOwner, so it stops once the view is destroyed.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentActionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HelpLauncherHook.attach(view)
        // Any one of these three changes redraws the title and every button, so render must not
        // depend on which value changed.
        AppState.openEvents.observe(viewLifecycleOwner) { render() }
        AppState.currentEventId.observe(viewLifecycleOwner) { render() }
        AppState.progress.observe(viewLifecycleOwner) { render() }
    }

    private fun render() {
        val ev = currentEvent()
        val lang = LocaleHelper.effectiveLang(requireContext())
        binding.eventTitle.text = if (ev == null) {
            getString(R.string.actions_no_event)
        } else {
            // Title: display kind followed by the localized body.
            val kind = ev.displayKind
            // A blank display body falls back to the localized "message" field, and then to a
            // dash.
            val body = ev.displayBody(lang).ifBlank { ev.localized("message", lang) ?: "—" }
            "$kind · $body"
        }

        // Based on the id, not on ev: with no id but some open events, the title shows the first
        // open event while arrived, finish and abandon stay disabled.
        val haveEvent = AppState.currentEventId.value != null
        val isArrived = AppState.progress.value == "arrived"

        // Matches the two branches in onNavigatePressed: a full lat/lng pair, or else a non-blank
        // address.
        val hasCoords = ev != null && ((ev.lat != null && ev.lng != null)
                || !ev.addr.isNullOrBlank())
        applyEnabled(binding.btnNavigate, hasCoords)
        binding.btnNavigate.setOnClickListener {
            // hasCoords being true means ev is non-null, which the !! relies on.
            if (hasCoords) onNavigatePressed(ev!!)
        }
        // With progress "arrived", arrived is disabled and finish is enabled; before that, the
        // reverse holds. Abandon needs only an id.
        val canArrived = haveEvent && !isArrived
        applyEnabled(binding.btnArrived, canArrived)
        binding.btnArrived.setOnClickListener {
            if (canArrived) onArrivedPressed()
        }
        // Finish requires arrived — enforces the state machine at the UI layer.
        val canFinish = haveEvent && isArrived
        applyEnabled(binding.btnFinish, canFinish)
        binding.btnFinish.setOnClickListener {
            if (canFinish) onFinishPressed()
        }
        val canAbandon = haveEvent
        applyEnabled(binding.btnAbandon, canAbandon)
        binding.btnAbandon.setOnClickListener { if (canAbandon) onAbandonPressed() }
    }

    private fun applyEnabled(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        // Disabled buttons are dimmed to 40% opacity as well as made unclickable.
        button.alpha = if (enabled) 1f else 0.4f
    }

    /** Pick THE current event for this tab: the open event matching
     *  `currentEventId`, falling back to `latestEvent`; without an id,
     *  the first open event. */
    private fun currentEvent(): Event? {
        val id = AppState.currentEventId.value
        val events = AppState.openEvents.value ?: emptyList()
        return if (id != null) {
            // An id that matches no open event falls back to latestEvent, which may itself be
            // null.
            events.firstOrNull { it.displayId == id } ?: AppState.latestEvent.value
        } else {
            events.firstOrNull()
        }
    }

    private fun onArrivedPressed() {
        // The answer may come after this fragment left its activity, so the host is taken now.
        val host = requireActivity()
        AppState.markArrived { ok ->
            host.runOnUiThread {
                Toast.makeText(
                    host.applicationContext,
                    if (ok) "סומן: במקום" else "נכשל",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun onAbandonPressed() {
        // SOS events close only at the dispatch center.
        if (AppState.isCurrentEventSos()) { sosCantCloseToast(); return }
        val host = requireActivity()
        AppState.abandonEvent { ok ->
            host.runOnUiThread {
                Toast.makeText(
                    host.applicationContext,
                    if (ok) "סיום ללא טיפול" else "נכשל",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun onFinishPressed() {
        // Same check as abandon, so an SOS event cannot be finished from here.
        if (AppState.isCurrentEventSos()) { sosCantCloseToast(); return }
        val host = requireActivity()
        AppState.finishEvent { ok ->
            host.runOnUiThread {
                Toast.makeText(
                    host.applicationContext,
                    if (ok) "האירוע נסגר" else "נכשל",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun sosCantCloseToast() {
        Toast.makeText(
            requireContext(),
            "קריאת חירום נסגרת רק במוקד",
            Toast.LENGTH_LONG,
        ).show()
    }

    private fun onNavigatePressed(ev: Event) {
        val uri = when {
            // With coordinates, the query repeats them and adds the encoded kind as a label in
            // parentheses; with only an address, geo:0,0 carries the encoded address as the query.
            ev.lat != null && ev.lng != null ->
                Uri.parse("geo:${ev.lat},${ev.lng}?q=${ev.lat},${ev.lng}(${Uri.encode(ev.displayKind)})")
            !ev.addr.isNullOrBlank() -> Uri.parse("geo:0,0?q=${Uri.encode(ev.addr)}")
            else -> return
        }
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (_: Exception) {
            Toast.makeText(requireContext(), "לא נמצאה אפליקציית ניווט", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released here so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }
}

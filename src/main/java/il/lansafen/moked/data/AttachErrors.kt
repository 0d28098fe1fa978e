package il.lansafen.moked.data

import android.content.Context
import il.lansafen.moked.R
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Maps attachment upload failures to user-facing messages, keyed off the HTTP
 * status code and the server's `detail` field when present.
 */
object AttachErrors {

    /** Returns a short message suitable for a Toast or an inline banner. */
    fun friendly(ctx: Context, err: Throwable): String {
        val (code, body) = decompose(err)
        if (code != null) {
            val detail = parseDetail(body)
            return when (code) {
                400 -> when {
                    // "limit" is tested before "closed", so a detail holding both words gets the
                    // limit message.
                    detail?.contains("limit", ignoreCase = true) == true -> ctx.getString(R.string.attach_err_limit)
                    detail?.contains("closed", ignoreCase = true) == true -> ctx.getString(R.string.attach_err_event_closed)
                    else -> detail ?: ctx.getString(R.string.attach_err_generic)
                }
                401, 403 -> ctx.getString(R.string.attach_err_unauthorized)
                404 -> ctx.getString(R.string.attach_err_event_missing)
                413 -> ctx.getString(R.string.attach_err_too_large)
                415 -> ctx.getString(R.string.attach_err_unsupported)
                502, 503, 504 -> ctx.getString(R.string.attach_err_server)
                else -> detail ?: ctx.getString(R.string.attach_err_generic)
            }
        }
        // Non-HTTP failures (DNS / connection refused / offline).
        val msg = (err.message ?: "").lowercase()
        // The message is lowercased first, so case does not matter, and "connect" also matches
        // "connection".
        return when {
            "unable to resolve" in msg || "unreachable" in msg ||
                "timeout" in msg || "connect" in msg -> ctx.getString(R.string.attach_err_network)
            else -> ctx.getString(R.string.attach_err_generic)
        }
    }

    /**
     * Splits a failure into its HTTP status code and error body. For a Retrofit
     * HttpException both come from the response; otherwise they are parsed from
     * an "HTTP nnn ..." message. The code is null when neither applies.
     */
    private fun decompose(err: Throwable): Pair<Int?, String> {
        if (err is HttpException) {
            // A failed body read yields "", which leaves the detail null and falls back to the
            // fixed messages.
            val body = runCatching { err.response()?.errorBody()?.string() }.getOrNull().orEmpty()
            return err.code() to body
        }
        // Fall back to reading the status code from the message string.
        val m = err.message.orEmpty()
        // "HTTP 413: too big" gives code 413 and body "too big". DOT_MATCHES_ALL keeps a body that
        // spans several lines.
        val match = Regex("""HTTP (\d{3})[: ]?(.*)""", RegexOption.DOT_MATCHES_ALL).find(m)
        if (match != null) return match.groupValues[1].toIntOrNull() to match.groupValues[2].trim()
        return null to ""
    }

    private fun parseDetail(body: String): String? {
        val trimmed = body.trim()
        // Only a JSON object body can supply a detail. Plain-text or HTML bodies give null, so raw
        // server text is never shown.
        if (!trimmed.startsWith("{")) return null
        return runCatching { JSONObject(trimmed).optString("detail", "").takeIf { it.isNotBlank() } }
            .getOrNull()
    }
}

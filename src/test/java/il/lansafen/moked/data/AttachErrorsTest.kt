/*
 * Checks that AttachErrors.friendly turns upload failures into user-facing text. HTTP failures are
 * built from a status code and a raw body, and other failures are plain exceptions. Each result is
 * compared with the string resource that the Robolectric application context resolves.
 */
package il.lansafen.moked.data

import org.robolectric.RuntimeEnvironment
import android.content.Context
import il.lansafen.moked.R
import java.io.IOException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AttachErrorsTest {
    private val ctx = RuntimeEnvironment.getApplication() as Context

    /**
     * Builds a Retrofit error response with no media type, so friendly sees only the status code
     * and the body text.
     */
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody(null)))

    @Test fun mapsStatusAndDetailToTheStringResources() {
        // The detail also contains the word closed, yet the limit message is expected, so the
        // over-limit check must run before the closed-event check.
        assertEquals(ctx.getString(R.string.attach_err_limit), AttachErrors.friendly(ctx, http(400, """{"detail":"closed, over limit"}""")))
        assertEquals(ctx.getString(R.string.attach_err_event_closed), AttachErrors.friendly(ctx, http(400, """{"detail":"event closed"}""")))
        // An unrecognized JSON detail is shown as it is, while a body that is not JSON falls back
        // to the generic text.
        assertEquals("bad name", AttachErrors.friendly(ctx, http(400, """{"detail":"bad name"}""")))
        assertEquals(ctx.getString(R.string.attach_err_generic), AttachErrors.friendly(ctx, http(400, "<html>")))
        assertEquals(ctx.getString(R.string.attach_err_unauthorized), AttachErrors.friendly(ctx, http(403, "")))
        assertEquals(ctx.getString(R.string.attach_err_too_large), AttachErrors.friendly(ctx, IOException("HTTP 413: too big")))
        assertEquals(ctx.getString(R.string.attach_err_server), AttachErrors.friendly(ctx, http(503, "")))
        assertEquals(ctx.getString(R.string.attach_err_network), AttachErrors.friendly(ctx, IOException("Failed to connect to /10.0.0.1")))
        assertEquals(ctx.getString(R.string.attach_err_generic), AttachErrors.friendly(ctx, IllegalStateException()))
        assertEquals("העלאת הקובץ נכשלה", ctx.getString(R.string.attach_err_generic))
    }
}

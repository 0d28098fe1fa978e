/*
 * Shows the static help layout.
 */
package il.lansafen.moked.screens

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import il.lansafen.moked.LocaleHelper
import il.lansafen.moked.R

/** The help screen: the help_* texts. */
class HelpActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context makes the layout's strings resolve in the language
        // LocaleHelper picks.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
    }
}

package ai.dorravex.app

import android.os.Bundle
import app.auth.LocaleActivity

/**
 * The launcher activity: hosts the main shell.
 */
class MainActivity : LocaleActivity() {

    /** Bottom margin that the home input asks for while it has the focus. */
    var currentMargin = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    companion object {
        val defaultFlag = 0
    }
}

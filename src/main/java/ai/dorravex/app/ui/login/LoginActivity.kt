/*
 * Hosts the login flow in one navigation host. onCreate inflates the layout, checks that the
 * nav_host child exists and sets the content view. On a fresh start it also installs the login
 * navigation graph, starting at loginFragment. Up navigation goes through the back dispatcher, and
 * finish drops the closing animation.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import app.auth.LocaleActivity
import androidx.viewbinding.ViewBindings
import views.ActivityLoginBinding
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment

class LoginActivity : LocaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131492894, null, false)
        val layout = view as ConstraintLayout
        // Throws before setContentView, naming the missing resource, so the fragment lookup below
        // never runs against a layout that lacks the nav_host container.
        if ((ViewBindings.findChildViewById(view, R.id.nav_host) as FragmentContainerView?) == null) {
            throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.nav_host)
            )
        }
        val binding = ActivityLoginBinding(layout, 24)
        setContentView(layout)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val navController = navHost.navController

        // After recreation the NavController restores its own graph and back stack, and calling
        // setGraph again would reset them, so the graph is set only when there is no saved state.
        if (savedInstanceState == null) {
            val navGraph = navController.navInflater.inflate(R.navigation.login_nav_graph)
            navGraph.setStartDestination(R.id.loginFragment)
            navController.setGraph(navGraph, null)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun finish() {
        super.finish()
        // Zero for both enter and exit animations makes the activity close without a transition.
        overridePendingTransition(0, 0)
    }

    companion object
}

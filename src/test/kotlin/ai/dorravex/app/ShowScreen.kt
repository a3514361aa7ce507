package ai.dorravex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): launches MainActivity through the manifest under Robolectric, with the stand-in
 * server answering for the app's servers, prints the views on screen with their texts and writes a screenshot to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowScreen {

    @Test
    fun show() = startStandIn().use { server ->
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== ${activity.javaClass.name} (application ${activity.application.javaClass.name})")
        print(root, 0)
        // A first start shows the consent dialog in its own window: print it, agree, and print the screen after it.
        val consent = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        if (consent != null) {
            println("== the consent dialog")
            print(consent.window!!.decorView, 0)
            consent.findViewById<View>(R.id.agree_button).performClick()
            // The start's steps run on the stand-in's answers (configs, update check, splash ad) up to the notification request.
            server.await { shadowOf(activity).lastRequestedPermission }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            println("== the servers answered: " + server.sent.map { it.method + " " + it.path }.distinct())
            println("== after agreeing: ${activity.javaClass.name}")
            print(root, 0)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}

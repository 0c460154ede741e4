package com.albedor.dogryapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.albedor.dogryapp.network.providers.forceRetrofitRecreation
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer

/**
 * Starts the app (its manifest's App and launcher activity) as a launcher would and saves a PNG of
 * the screen it lands on. Not a test: surefire's default includes skip it. Run it with
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`; -Dapi.url=<base URL> uses a
 * running API server instead of starting the stand-in here, -Dstart.png=<path> sets the PNG's path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val apiUrl = System.getProperty("api.url").orEmpty()
        val server = if (apiUrl.isEmpty()) ApiServer.start(0) else null
        AppPrefs.baseUrl = server?.baseUrl() ?: apiUrl
        forceRetrofitRecreation()
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity = launch(intent)
            // The splash finishes as it starts the next screen: follow it there.
            while (activity.isFinishing) {
                intent = shadowOf(activity).nextStartedActivity ?: break
                activity = launch(intent)
            }
            val png = File(System.getProperty("start.png") ?: "target/start-screen.png")
            png.absoluteFile.parentFile.mkdirs()
            png.outputStream().use { screen(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Landed on ${activity.javaClass.simpleName} (API at ${AppPrefs.baseUrl}); screen saved to ${png.absolutePath}")
        } finally {
            server?.stop()
        }
    }

    private fun launch(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Network answers come on other threads: give them a moment.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity
    }

    /** The activity's window, with a showing dialog (a window of its own) centred over it. */
    private fun screen(activity: Activity): Bitmap {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
        }
        return bitmap
    }
}

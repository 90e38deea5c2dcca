package by.telvolin.business.tracker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.CheckBox
import android.widget.EditText

import by.telvolin.business.tracker.ui.splash.SplashActivity

import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File

/**
 * The start command (see README): launches the manifest's launcher activity against the backend
 * stand-in, lets it settle and writes what the screen shows to target/start/. With -Dlogin and
 * -Dpassword it then signs in through the initial and login screens and writes the next screen too.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val main = next(launch(SplashActivity::class.java))
        settle()
        show(main, "1-start")
        val login = System.getProperty("login") ?: return
        main.findViewById<CheckBox>(R.id.offerCheckbox).performClick()
        main.findViewById<android.view.View>(R.id.submit).performClick()
        settle()
        main.findViewById<EditText>(R.id.login).setText(login)
        main.findViewById<EditText>(R.id.password).setText(System.getProperty("password", ""))
        main.findViewById<android.view.View>(R.id.submit).performClick()
        settle()
        show(main, "2-signed-in")
    }

    private fun settle() = repeat(30) { idle(); Thread.sleep(50) }

    private fun show(activity: Activity, name: String) {
        val dir = File("target/start").apply { mkdirs() }
        val texts = texts(activity).joinToString("\n")
        File(dir, "$name.txt").writeText(texts + "\n")
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name (target/start/$name.png) ==\n$texts")
    }
}

package com.drasaren.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.drasaren.app.tv.TvActivity
import com.drasaren.stubs.StandIns
import java.io.File
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app for a person: starts the stand-in servers (stubs/), points the app at them, launches the
 * real MainActivity (or TvActivity in the TV build, -Dtv=true) with the real Application and Hilt graph under
 * Robolectric, and writes a PNG of the screen (open dialogs included) into target/launch/, then one after each step of
 * -Dsteps="a;b;c": a text to click, or `label=value` to type value into the field showing label
 * (`{code}` is the last sign-in code the stand-in sent). Skipped in a normal `mvn test` (needs -Dlaunch).
 *   mvn -q test-compile exec:exec@launch [-Dtv=true] -Dsteps="..."
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * An empty rule: the activity is started by ActivityScenario, and the rule only gives access
     * to its Compose tree.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun launch() {
        // Without the property the test is reported as skipped, not failed.
        assumeTrue("run with -Dlaunch", System.getProperty("launch") != null)
        val standIns = StandIns.start()  // already started by startStandIns; this gives the instance
        println("[launch] stand-ins at ${standIns.baseUrl()}")
        // The TV qualifiers are set before launch, so the activity takes its TV resources and
        // screen size from the start.
        if (BuildConfig.IS_TV) RuntimeEnvironment.setQualifiers("w960dp-h540dp-television-xhdpi")
        val scenario = if (BuildConfig.IS_TV) ActivityScenario.launch(TvActivity::class.java)
        else ActivityScenario.launch(MainActivity::class.java)
        // The output folder defaults to target/launch and is created if it does not exist.
        val dir = File(System.getProperty("launch.dir", "target/launch")).apply { mkdirs() }
        var step = 0
        var email = ""
        settle()
        shot(scenario, File(dir, "%02d-start.png".format(step++)))
        // Steps are split on ';', trimmed, and empty ones are dropped, so a trailing ';' adds no
        // step.
        for (s in System.getProperty("steps", "").split(';').map(String::trim).filter(String::isNotEmpty)) {
            // The split is at the first '=' only, so a value can itself contain '='; a step
            // without '=' is a click on that text.
            val (label, value) = if ('=' in s) s.substringBefore('=') to s.substringAfter('=') else s to null
            if (value == null) compose.onNode(hasText(label)).performClick()
            else {
                // A value containing '@' is kept as the e-mail, so a later {code} looks up the
                // code sent to that address.
                if ('@' in value) email = value
                compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(
                    value.replace("{code}", standIns.clerk().lastCode(email) ?: ""))
            }
            settle()
            // The name is the two-digit step number and the label with every run of non-word
            // characters turned into '_'; step 3 labelled "Se connecter" is saved as
            // 03-Se_connecter.png.
            shot(scenario, File(dir, "%02d-%s.png".format(step++, label.replace(Regex("\\W+"), "_"))))
        }
    }

    /**
     * About two seconds of real time with idles between, so network answers arrive and the screen
     * redraws.
     */
    private fun settle() = repeat(20) { Thread.sleep(100); compose.waitForIdle() }

    private fun shot(scenario: ActivityScenario<out Activity>, file: File) {
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            // The bitmap has the size of the activity's decor view, so dialogs are drawn onto the
            // same canvas.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            // Dialog windows (access gate, QR code...) are drawn over the activity, centred and dimmed behind, as shown.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                val view = dialog.window!!.decorView
                // Each shown dialog first lays a translucent dark layer over everything drawn so
                // far.
                canvas.drawColor(0x99000000.toInt())
                canvas.save()
                // Centres the dialog: a 1080 px wide screen with an 800 px wide dialog gives an
                // offset of (1080 - 800) / 2 = 140 px.
                canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("[launch] wrote ${file.path}")
    }

    companion object {
        /** Before the Application exists: it builds the app's API clients from the setting when it is created. */
        @BeforeClass @JvmStatic fun startStandIns() {
            // StandIns.start() also returns the running instance, which launch() later uses.
            StandIns.start()
        }

        /** Plain main(): runs the launcher through JUnit, so Robolectric sets up its sandbox as in tests. */
        @JvmStatic fun main(args: Array<String>) {
            System.setProperty("launch", "true")
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 only when the run succeeded, so a script can tell a failed
            // launch.
            kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

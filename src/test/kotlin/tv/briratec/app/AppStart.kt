/*
 * A Robolectric test that renders the launched activity's Compose content into an off-screen scene
 * and saves two PNG frames. The first frame is taken right away; the main looper and the scene's
 * clock are then stepped forward together in 50 ms steps before the second frame is taken.
 */
package tv.briratec.app

import android.os.Looper
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.briratec.app.mobile.MainActivity

/**
 * The start: the catalog stand-in comes up, MainActivity is launched, and what its content shows on
 * a phone-sized screen is written to target/start-1-splash.png and target/start-2-onboarding.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Reading the lazy server starts it and sets the API URL property before MainActivity is
        // built.
        TestCatalog.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 1080 by 2400 pixels at density 2.625 gives about 411 by 914 dp.
        val scene = ImageComposeScene(width = 1080, height = 2400, density = Density(2.625f)) {
            activity.composeContent!!()
        }
        try {
            shoot(scene, 0L, "start-1-splash.png")
            // The scene's own frame clock, moved forward by hand and separate from wall time.
            var frameNanos = 0L
            val until = System.currentTimeMillis() + 15_000
            while (System.currentTimeMillis() < until) {
                Thread.sleep(50)
                // Runs the work posted to the main looper, so coroutines and callbacks move on
                // between frames.
                shadowOf(Looper.getMainLooper()).idle()
                frameNanos += 50_000_000L
                scene.render(frameNanos)
                // frameNanos first exceeds 5 s after 101 steps (5.05 s); the 15 s wall-clock limit
                // applies only if the steps run slowly.
                if (frameNanos > 5_000_000_000L) break
            }
            // Rendered one second of scene time after the last loop frame.
            shoot(scene, frameNanos + 1_000_000_000L, "start-2-onboarding.png")
        } finally {
            scene.close()
        }
    }

    private fun shoot(scene: ImageComposeScene, nanos: Long, name: String) {
        val png = scene.render(nanos).encodeToData(EncodedImageFormat.PNG)!!.bytes
        val file = File("target", name).apply { parentFile.mkdirs(); writeBytes(png) }
        println("wrote ${file.absolutePath}")
        // The only check: a file over 1000 bytes rules out an empty or failed encode.
        assertTrue(file.length() > 1000)
    }
}

package com.cyvazo.yumboxmanager

import android.app.Activity
import android.os.Looper
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInBackend
import java.time.Duration

/**
 * The host's part of starting the app: the stand-in backend on this machine, then the launcher
 * activity from the manifest, run for the splash's 3 s; prints the screen the app reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = StandInBackend().start()
        // Set before any activity exists, so the app's first call already reaches the local
        // backend and not the built-in address.
        RetrofitFactory.BaseUrl = backend.url
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val first = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("App started: ${first.javaClass.simpleName}")
        // Moves the main looper's clock past the splash's 3 s delay without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // If nothing was started, the launcher activity itself is the screen reached.
        println("Screen reached: ${shadowOf(app).nextStartedActivity?.component?.shortClassName ?: first.javaClass.simpleName}")
        backend.stop()
    }
}

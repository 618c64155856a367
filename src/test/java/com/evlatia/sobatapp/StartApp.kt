package com.evlatia.sobatapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as the launcher does, with Robolectric as the host: SobatMainApplication, then
 * the manifest's launcher activity through its lifecycle, against the stand-in servers. Prints
 * what the screen holds and what reached the stand-in. Run: see README.md.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = standIn
        giveAppIdentity()
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(launcher, launch).setup()
        println("launcher activity: ${launcher.name}")
        printViews(controller.get().window.decorView, "  ")

        controller.pause().stop()
        awaitOnMain { server.events().isNotEmpty() }
        println("GraphQL operations at the stand-in: ${server.operations()}")
        println("log events at the stand-in: ${server.events()}")
        controller.destroy()
    }

    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""
        val url = if (view is WebView) " url=" + shadowOf(view).lastLoadedUrl else ""
        println("$indent${view.javaClass.simpleName}$id$url")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
        }
    }
}

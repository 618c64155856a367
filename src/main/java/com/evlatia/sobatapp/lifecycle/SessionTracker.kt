/*
 * Times how long the app stays open on tracked screens and reports each session to the server
 * logger. A resume of CameraActivity or MainActivity starts the "Sobat Session" stopwatch if none
 * is running. The activity that resumed last is remembered, and when an activity of that same
 * class stops, the stopwatch is stopped; on success, the start, end and duration are logged.
 * Moving between activities does not end the session, because the next activity resumes before the
 * previous one stops.
 */
package com.evlatia.sobatapp.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.di.ServerLogger
import logger.payload.LogResult
import app.analytics.AppConfig
import app.analytics.Stopwatch
import com.evlatia.cameraview.CameraActivity
import com.evlatia.sobatapp.MainActivity
import com.evlatia.sobatapp.util.DateFormatter

class SessionTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Last resumed activity; onActivityStopped ends the session only when an activity of this
     * class stops, not when an earlier screen stops.
     */
    private var currentActivity: Activity? = null

    private var trackedActivities: List<Class<out AppCompatActivity>> = listOf(
        CameraActivity::class.java,
        MainActivity::class.java
    )

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    // Starts the session timer when a tracked screen resumes and no session is running
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        currentActivity?.let { act ->
            if (trackedActivities.any { it == act.javaClass }) {
                // A start time of -1 is taken as no session running, so resuming during a session
                // keeps the original start.
                if (Stopwatch.getStartTime("Sobat Session") == -1L) {
                    Stopwatch.start("Sobat Session")
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    // Stops the session timer and logs the session when the current screen stops
    override fun onActivityStopped(activity: Activity) {
        currentActivity?.let { act ->
            if (act.javaClass == activity.javaClass) {
                val startTime = Stopwatch.getStartTime("Sobat Session")
                val result = Stopwatch.stop("Sobat Session")
                // startTime is read before stop is called; a value of -1 means no session was
                // running, so nothing is logged.
                if (result is LogResult.Success && startTime != -1L) {
                    ServerLogger.logEvent(
                        "Sobat Session",
                        buildSessionParams(startTime, result.endTime, result.duration, activity)
                    )
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    private fun buildSessionParams(startTime: Long, endTime: Long, duration: Long, activity: Activity): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            this[AppConfig.AnalyticsKeys.sessionName] = "Open SobatApp"
            this[AppConfig.AnalyticsKeys.startTime] = DateFormatter.formatIsoDate(startTime, activity)
            this[AppConfig.AnalyticsKeys.endTime] = DateFormatter.formatIsoDate(endTime, activity)
            // Integer division drops the remainder, so a duration of 125400 is sent as 125.
            this[AppConfig.AnalyticsKeys.duration] = duration / 1000L
        }
    }
}

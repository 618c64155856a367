/*
 * Groups constant analytics strings in one object: the nested AnalyticsKeys holds key names for
 * network, app, device, timing and user fields. The outer object holds partner id, API key and
 * activity tag values, with no state or call order.
 */
package app.analytics

object AppConfig {

    object AnalyticsKeys {

        val network = "network"
        val carrier = "carrier"

        val appName = "app_name"
        val appVersion = "app_version"
        val areaId = "area_id"
        val areaName = "area_name"
        val sessionName = "session_name"
        val model = "model"
        val dateTime = "date_time"
        val deviceInfo = "device_info"
        val memory = "memory"
        val freeMemory = "free_memory"
        val cpu = "cpu"
        val hardware = "hardware"
        val startTime = "start_time"
        val endTime = "end_time"
        val duration = "duration_sec"
        /**
         * Unlike the other keys, this one is mixed case rather than lower snake case.
         */
        val userId = "UserID"
        val isLogin = "is_login"
        val isTest = "is_test"
    }

    val partnerId = "YOUR_PARTNER_ID"
    val apiKey = "YOUR_API_KEY"
    val activityTag = "partnerapp_sobatactivity"
}

package com.evlatia.sobatapp.util

import android.content.Context
import app.analytics.DeviceUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object DateFormatter {
    fun formatIsoDate(epochMillis: Long, context: Context): String {
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", DeviceUtils.DeviceInfoProvider.getLocale(context))
        date.timeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance()
        // Set as timeInMillis, so the argument is taken as epoch milliseconds; the format is in UTC,
        // as its 'Z' says.
        calendar.timeInMillis = epochMillis
        return date.format(calendar.time)
    }
}

package com.evlatia.sobatapp.util

import android.content.Context
import app.analytics.DeviceUtils
import java.text.SimpleDateFormat
import java.util.Calendar

object DateFormatter {
    fun formatIsoDate(epochInseconds: Long, context: Context): String {
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", DeviceUtils.DeviceInfoProvider.getLocale(context))
        val calendar = Calendar.getInstance()
        // Set as timeInMillis, so the argument is taken as epoch milliseconds; the format uses the
        // default time zone.
        calendar.timeInMillis = epochInseconds
        return date.format(calendar.time)
    }
}

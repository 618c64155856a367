/*
 * Keeps Firebase messaging tokens in a private preferences file. The latest token goes under one
 * key, and the first token ever saved is kept separately as a stable id. saveToken writes both
 * keys. getTokenId reads the id once and holds it in memory for the process.
 */
package com.evlatia.sobatapp.fcm

import android.content.Context
import android.content.SharedPreferences

object FCMTokenStore {
    private const val PREF_NAME = "sobat_fcm"
    private const val PREF_KEY_TOKEN = "fcm_token"
    private const val PREF_KEY_TOKEN_ID = "token_id"

    private var cachedTokenId: String? = null

    fun saveToken(context: Context, token: String) {
        savePreference(context, PREF_KEY_TOKEN, token)
        // A missing key reads as empty, so the id is written only on the first save, and later
        // tokens never replace it.
        if (getPreference(context, PREF_KEY_TOKEN_ID) == "") {
            savePreference(context, PREF_KEY_TOKEN_ID, token)
        }
    }

    fun getTokenId(context: Context): String? {
        if (cachedTokenId == null || cachedTokenId == "") {
            cachedTokenId = getPreference(context, PREF_KEY_TOKEN_ID)
        }
        return cachedTokenId
    }

    private fun getPreference(context: Context, key: String) =
        getPrefs(context).getString(key, "")

    private fun savePreference(context: Context, key: String, value: String) {
        getPrefs(context).edit().apply {
            putString(key, value)
            apply()
        }
    }

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}

/*
 * Lets a receiver be handed the MainActivity instance through onMainActivity.
 */
package com.evlatia.sobatapp.component

import com.evlatia.sobatapp.MainActivity

interface MainActivityCallback {
    fun onMainActivity(activity: MainActivity)
}

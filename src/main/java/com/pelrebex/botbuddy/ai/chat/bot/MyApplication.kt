/*
 * Starts the AdMob and Unity Ads SDKs once, when the process creates the Application. Each
 * initialization has its own try block, so an exception from one still lets the other run and lets
 * startup continue.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Application
import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.unity3d.ads.UnityAds

class MyApplication : Application() {

    private lateinit var context: Context
    private lateinit var instance: MyApplication

    override fun onCreate() {
        super.onCreate()
        context = this
        instance = this

        // Initialize AdMob
        try {
            MobileAds.initialize(this) { }
        } catch (e: Exception) {
        }

        // Initialize Unity Ads
        try {
            UnityAds.initialize(applicationContext, "YOUR_UNITY_GAME_ID", false)
        } catch (e: Exception) {
        }
    }
}

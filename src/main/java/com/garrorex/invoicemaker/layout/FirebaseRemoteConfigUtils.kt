/*
 * Wraps Firebase Remote Config. The constructor initializes Firebase, applies in-app defaults,
 * fetches and activates server values, then reports completion once through RemoteConfigCallBack.
 * On a successful fetch, updateUI copies numeric values into AppUtils. It also compares this
 * build's version code against the server's version list and lower bound, and records the result
 * in AppUtils.defaultUnset. The initialized flag is shared by both listeners and updateUI. Callers
 * should wait for the callback before reading AppUtils values. The getters read the live instance
 * and return null, or false for booleans, when there is none.
 */
package com.garrorex.invoicemaker.layout

import android.content.Context
import android.os.Build
import android.util.Log

import app.common.AppUtils

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import com.invoice.maker.generator.R

import io.paperdb.Paper

import org.json.JSONObject

/**
 * callback may be null or replaced later, because it is read only when the fetch finishes. With no
 * callback, completion shows only in initialized.
 */
class FirebaseRemoteConfigUtils(context: Context, var callback: RemoteConfigCallBack?) {
    private var firebaseRemoteConfig: FirebaseRemoteConfig?
    var initialized = false

    fun getBoolean(key: String): Boolean? =
        if (firebaseRemoteConfig != null) {
            firebaseRemoteConfig!!.getBoolean(key)
            if (firebaseRemoteConfig != null) firebaseRemoteConfig!!.getBoolean(key) else null
        } else {
            false
        }

    fun getLong(key: String): Long? =
        if (firebaseRemoteConfig != null) {
            firebaseRemoteConfig!!.getLong(key)
        } else null

    fun getString(key: String): String? =
        if (firebaseRemoteConfig != null) {
            firebaseRemoteConfig!!.getString(key)
        } else null


    init {
        FirebaseApp.initializeApp(context)
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .build()
        // An empty settings builder keeps the library's default fetch interval and timeout.
        firebaseRemoteConfig!!.setConfigSettingsAsync(configSettings)
        // Every outcome (success, unsuccessful task, failure) ends with initialized set to true
        // and the callback invoked, so listeners are never left waiting.
        // Defaults are applied before the fetch starts, so keys missing on the server read from
        // R.xml.remote_config_defaults.
        firebaseRemoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)
                .continueWithTask { firebaseRemoteConfig!!.fetchAndActivate() }
                .addOnCompleteListener(object : OnCompleteListener<Boolean> {
                    override fun onComplete(task: Task<Boolean>) {

                        // fetchAndActivate succeeds even when its Boolean result is false, meaning
                        // the fetched values were already active. Both cases go through updateUI.
                        if (task.isSuccessful) {
                            updateUI(firebaseRemoteConfig!!)
                        } else if (!initialized) {
                            initialized = true
                            if (callback != null)
                                callback!!.remoteConfigInitialized()
                        }
                    }
                }).addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        if (initialized) return
                        initialized = true
                        if (callback != null)
                            callback!!.remoteConfigInitialized()
                    }
                })

    }

    /**
     * Starts a second fetchAndActivate and only logs every key with its string value. Nothing it
     * reads is fed back into updateUI, which uses the values already active.
     */
    private fun getAllValuesRemoteConfig(firebaseRemoteConfig: FirebaseRemoteConfig?) {
        if (firebaseRemoteConfig != null) {
            firebaseRemoteConfig!!.fetchAndActivate().addOnCompleteListener {
                if (it.isSuccessful) {
                    Log.e("RemoteConfig", "RemoteConfig - updated=" + it.result)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val map = firebaseRemoteConfig!!.all
                        for ((key) in map) {
                            Log.e("RemoteConfig", key + " : " + firebaseRemoteConfig!!.getString(key))
                        }
                    }
                } else {
                    Log.e("RemoteConfig", "RemoteConfig - ERROR fetching ..")
                }
            }
        }
    }

    private fun updateUI(firebaseRemoteConfig: FirebaseRemoteConfig) {
        try {
            val isShowUpdate = firebaseRemoteConfig.getBoolean(AppUtils.showUpdateKey)
            getAllValuesRemoteConfig(firebaseRemoteConfig)
            // The long is truncated with toInt, so a value outside the Int range wraps around.
            AppUtils.setTestMode(((firebaseRemoteConfig.getLong(AppUtils.newInvItemLimitKey)).toInt()))
            AppUtils.setSubMode(((firebaseRemoteConfig.getLong(AppUtils.freeCountryUserKey)).toInt()))
            val updateVersions = firebaseRemoteConfig.getString(AppUtils.updateVersionsKey)
            if (isShowUpdate) {
                // Malformed JSON, or a missing key or array, throws here and goes to the catch
                // below, which still marks initialization done.
                val jsonObject = JSONObject(updateVersions)
                val updateJSON = jsonObject.getJSONObject(AppUtils.versionsKey)
                val versionArray = updateJSON.getJSONArray(AppUtils.equalValue)
                var additionNecessary = false
                val versionLess = updateJSON.getInt(AppUtils.lessValue)
                var i = 0
                val len = versionArray.length()
                // 91 is the version code of this build
                while (i < len) {
                    // Example: with list [89, 91], the match at index 1 sets the flag. With an
                    // empty list and a lower bound of 92, the check below sets it because 91 < 92.
                    // A bound of 91 leaves it false.
                    if (versionArray.getInt(i) == 91) {
                        additionNecessary = true
                        break
                    }
                    i++
                }
                if (91 < versionLess)
                    additionNecessary = true
                val updateType = firebaseRemoteConfig.getString(AppUtils.updateTypeKey)
                if (additionNecessary) {
                    // Only the exact string "normal" counts as a normal update. Any other value,
                    // including an empty one, sets twoValue.
                    if (updateType == "normal") {
                        // With nothing stored, the read returns 90. Because that differs from 91,
                        // the normal prompt is set. Only a stored 91 suppresses it.
                        val skipNormalVersionUpdate = Paper.book().read<Int>(AppUtils.normalUpdateVersionKey, 90)
                        if (!(skipNormalVersionUpdate != null && skipNormalVersionUpdate == 91))
                            AppUtils.defaultUnset = AppUtils.oneValue
                    } else
                        AppUtils.defaultUnset = AppUtils.twoValue
                }
            }
            // Runs after every AppUtils value is set, so the callback sees the final state.
            initialized = true
            if (callback != null)
                callback!!.remoteConfigInitialized()
        } catch (e: Exception) {
            initialized = true
            if (callback != null)
                callback!!.remoteConfigInitialized()
        }

    }

    interface RemoteConfigCallBack {
        fun remoteConfigInitialized()
    }

}

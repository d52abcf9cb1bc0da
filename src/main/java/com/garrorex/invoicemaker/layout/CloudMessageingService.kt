/*
 * Turns incoming Firebase notification messages into a local notification that opens
 * WelcomeActivity. onMessageReceived ignores messages that have no notification payload and uses
 * TAG when the title is missing. It then passes the title and body to sendNotification, which
 * posts them on a channel created on Android O and later. New tokens are only logged.
 */
package com.garrorex.invoicemaker.layout

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.garrorex.invoicemaker.WelcomeActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class CloudMessageingService : FirebaseMessagingService(){

    companion object {
        /**
         * Serves as the log tag, the notification channel id and the channel name.
         */
        const val TAG = "Invoice Maker"
    }

    private fun sendNotification(title : String?, msg : String?) {
        // an empty title falls back to the app name
        val title = if(title?.length!! < 1) "Invoice Maker" else  title

        val inte = Intent(this, WelcomeActivity::class.java)
            .apply {
                // If WelcomeActivity is already in the task, the activities above it are finished.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

        val pendingIntent = PendingIntent.getActivity(this, 0, inte, PendingIntent.FLAG_ONE_SHOT);
        try {
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, TAG)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from API 26, and re-creating an existing channel
            // leaves it unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT))
            }
            // Every notification uses id 0, so each new one replaces the previous one.
            notificationManager.notify(0, notificationBuilder.build())
        }catch (e : Exception){}
    }

    private fun sendRegistrationToServer(token : String) {
    }

    override fun onMessageReceived(remoteMessage : RemoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.from)
        val notification = remoteMessage.notification ?: return
        Log.e(TAG, "Notification Message Body: " + notification.body)

        if (notification.title == null) {
            sendNotification(TAG, notification.body)

        } else {
            sendNotification(notification.title, notification.body)

        }
    }

    override fun onNewToken(s : String) {
        super.onNewToken(s)
        Log.e("NEW_TOKEN", s)

    }

}

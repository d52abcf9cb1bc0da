/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification part
 * into a local system notification. onMessageReceived logs the sender and body, falls back to a
 * fixed title when the payload has none, and passes both to sendNotification. sendNotification
 * builds a notification that reopens WelcomeActivity when tapped. TAG is also the notification
 * channel id, so the channel created on Android 8+ and the builder must use the same string.
 * onNewToken only logs the refreshed registration token.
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

class CloudMessagingService : FirebaseMessagingService() {
    private fun sendNotification(title: String?, messageBody: String?) {
        var title = title
        // An empty title gets the same fixed app title that onMessageReceived uses for a missing
        // one.
        if (title!!.isEmpty()) {
            title = "Invoice Maker"
        }
        val intent = Intent(this, WelcomeActivity::class.java)
        // With CLEAR_TOP, if WelcomeActivity is already in the task, the activities above it are
        // closed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        try {
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val builder = NotificationCompat.Builder(this, TAG)
            builder.setContentTitle(title)
            builder.setContentText(messageBody)
            builder.setAutoCancel(true)
            builder.setSound(defaultSoundUri)
            builder.setContentIntent(pendingIntent)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Android 8+ drops a notification whose channel does not exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // Creating a channel that already exists changes nothing, so calling this on every
                // message is harmless.
                notificationManager.createNotificationChannel(NotificationChannel(TAG, "Invoice Maker", NotificationManager.IMPORTANCE_DEFAULT))
            // The fixed id 0 means a new message replaces any notification from this service that
            // is still showing.
            notificationManager.notify(0, builder.build())
        } catch (e: Exception) {
            // Any exception while building or posting abandons the notification without logging
            // anything.
            return
        }

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("CloudMessaging", "From: " + remoteMessage!!.from)
        // A data-only message has no notification part: there is nothing to show.
        if (remoteMessage.notification == null) return
        Log.e("CloudMessaging", "Notification Message Body: " + remoteMessage!!.notification!!.body)
        if (remoteMessage!!.notification!!.title == null) {
            sendNotification("Invoice Maker", remoteMessage!!.notification!!.body)
        } else {
            sendNotification(remoteMessage!!.notification!!.title, remoteMessage!!.notification!!.body)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("NEW_TOKEN", token!!)
    }

    companion object {
        private val TAG: String = "CloudMessaging"
    }
}

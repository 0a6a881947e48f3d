/*
 * Checks whether the app may post notifications, posts a tappable high-importance notification,
 * and opens a screen for granting notification permission. Posting first registers a channel on
 * Android 8.0 and later, then builds the notification with the same hard-coded channel id, so the
 * two id strings must stay equal. Each posted notification gets a fresh random id, which is also
 * its PendingIntent request code.
 */
package com.ralnenor.lib.base.ext

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlin.random.Random

/**
 * Notification拓展
 */
/**
 * 是否开启了通知权限
 */
fun Context.areNotificationsEnabled(): Boolean = NotificationManagerCompat.from(this).areNotificationsEnabled()

/**
 * 创建系统通知
 */
fun Context.createDefaultNotification(
    @DrawableRes icon: Int,
    title: CharSequence,
    content: CharSequence,
    time: Long,
    intent: Intent
) {
    // Channels exist only from API 26; on older versions the builder ignores the channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel(
            "default_notification_channel_id",
            "default_notification_channel_name",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {

            description = "default_notification_channel_desc"
            enableLights(true)
            enableVibration(true)
            // Registering an existing id again is allowed, but importance, lights and vibration
            // stay as first set; only name and description update.
            NotificationManagerCompat.from(this@createDefaultNotification).run {
                createNotificationChannel(this@apply)
            }
        }
    }
    // A random id makes each call add a separate notification instead of replacing the previous
    // one; as the request code it also keeps each notification's intent and extras its own.
    val id = Random.nextInt()
    val build = NotificationCompat.Builder(this, "default_notification_channel_id")
        .setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        .setSmallIcon(icon)
        .setContentTitle(title)
        .setContentText(content)
        .setWhen(time)
        .setAutoCancel(true)
    NotificationManagerCompat.from(this).notify(
        id,
        build.build()
    )
}


/**
 * 调转系统或第三方通知授权界面
 */
fun Context.openNotificationsSetting() {
    // Two fixed packages are tried first, then the app's own notification settings; any exception,
    // such as no activity to start, is swallowed so nothing happens.
    try {
        val mIntent = packageManager.getLaunchIntentForPackage("com.iqoo.secure")
        if (mIntent != null) {
            startActivity(mIntent)
        } else {
            val oIntent = packageManager.getLaunchIntentForPackage("com.oppo.safe")
            if (oIntent != null) {
                startActivity(oIntent)
            } else {
                //直接跳转到自己的应用通知界面
                Intent().also {
                    it.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    it.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    // The app_package and app_uid keys are set beside the standard extra so
                    // settings screens that read either form find the app.
                    it.putExtra("app_package", packageName)
                    it.putExtra("app_uid", applicationInfo.uid)
                    startActivity(it)
                }
            }
        }

    } catch (ignored: Exception) {
    }

}

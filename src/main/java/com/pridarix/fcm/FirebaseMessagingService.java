/*
 * Turns Firebase data messages into system notifications and saves each new push token in the
 * default shared preferences. onMessageReceived passes the message's data map to sendNotification.
 * That method reads the title, message, image and link_url entries and URL-decodes the text as
 * EUC-KR. It then builds a notification, with a big-picture or big-text style in some cases, and
 * posts it under the shared kNOTIFICATION_ID counter. Any image is downloaded by getBitmapFromURL
 * on the thread that called onMessageReceived, before the notification is posted.
 */
package com.pridarix.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pridarix.babience.MainActivity;
import com.pridarix.babience.R;
import com.pridarix.mimeria.util.CPLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Static counter that starts at 0. It serves as both the PendingIntent request code and the
     * notification id, and goes up by one after each post, so a new notification does not replace
     * the last one.
     */
    public static int kNOTIFICATION_ID;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        CPLogger.log("new token", token);

        // Save the push token.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        // The token is stored under the key MainActivity.UUID in the default preferences, so
        // readers must use that key. commit writes it to disk before returning.
        editor.putString(MainActivity.UUID, token);
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getFrom();
        // Only the data payload is read, so every field the notification uses must arrive as a
        // data key.
        Map<String, String> data = remoteMessage.getData();
        CPLogger.log("FCM onMessageReceived", data.toString());

        sendNotification(data);
    }

    /**
     * On API 21 and above the small icon is ic_noti; older versions use the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_noti : R.mipmap.ic_launcher;
    }

    private void sendNotification(Map data) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String title = (String) data.get("title");
        // A missing or empty title falls back to the app name.
        String strTitle = (title == null || "".equals(title)) ? getString(R.string.app_name) : title;
        String strMessage = (String) data.get("message");
        String strImageUrl = "";

        // optional image for a big picture notification
        String image = (String) data.get("image");
        // A null message or one shorter than two characters, such as "A", ends the method without
        // posting anything.
        if (strMessage == null || strMessage.length() == 0 || strMessage.length() < 2) {
            return;
        }

        if (image != null) {
            strImageUrl = image;
        }

        try {
            // Turns "+" into a space and decodes %XX escapes as EUC-KR bytes. A malformed escape
            // throws IllegalArgumentException, which the generic catch swallows. If the title
            // decodes and the message fails, the title stays decoded and the message stays raw.
            strTitle =  URLDecoder.decode(strTitle, "EUC-KR");
            strMessage = URLDecoder.decode(strMessage, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String gcmData = (String) data.get("link_url");
        // link_url reaches MainActivity as the "gcmData" extra only when it is longer than one
        // character.
        if (gcmData != null && gcmData.length() > 1) {
            intent.putExtra("gcmData", gcmData);
        }

        // Extras are not part of a PendingIntent's identity, so the per-notification request code
        // keeps each notification's link separate instead of merging them.
        PendingIntent pIntent = PendingIntent.getActivity(this, kNOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel's id and name are both the app name. Creating an existing channel id
            // again does not reset the settings the user has changed.
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.app_name),
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(this, channel.getId());

        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(strTitle)
                .setContentText(strMessage)
                .setAutoCancel(true).setSound(soundUri)
                .setContentIntent(pIntent);

        // URLs longer than two characters trigger a blocking download. If the download or decode
        // fails, getBitmapFromURL returns null and that null becomes the big picture.
        if (strImageUrl.length() > 2) {

            builder.setStyle(
                    new NotificationCompat.BigPictureStyle(builder)
                    .setBigContentTitle(strTitle)
                    .setSummaryText(strMessage)
                    .bigPicture(getBitmapFromURL(strImageUrl))
            );

            builder.setPriority(Notification.PRIORITY_MAX);

        }

        // setStyle keeps only the last style set. A 20-character message with an image therefore
        // shows as big text, not as a picture.
        if (strMessage.length() > 15) {

            builder.setStyle(
                    new NotificationCompat.BigTextStyle(builder)
                            .setBigContentTitle(strTitle)
                            .bigText(strMessage)
            );

            builder.setPriority(Notification.PRIORITY_MAX);

        }

        // Post-increment: this notification uses the current id, and the next one uses id + 1.
        notificationManager.notify(kNOTIFICATION_ID ++, builder.build());

    }

    /**
     * Opens a connection, decodes the response body with BitmapFactory, and returns null on
     * IOException or when the body is not an image. The return value is computed before the
     * finally block disconnects.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}

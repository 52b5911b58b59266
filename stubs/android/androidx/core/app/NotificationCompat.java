// Stand-in for androidx.core's NotificationCompat (served only as an AAR): the called members,
// handed on to android.app.Notification.Builder and its styles.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        final Notification.Builder platform;

        public Builder(Context context, String channelId) {
            platform = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            platform = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { platform.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { platform.setLargeIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { platform.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { platform.setContentText(text); return this; }
        public Builder setAutoCancel(boolean autoCancel) { platform.setAutoCancel(autoCancel); return this; }
        public Builder setSound(Uri sound) { platform.setSound(sound); return this; }
        public Builder setContentIntent(PendingIntent intent) { platform.setContentIntent(intent); return this; }
        public Builder setPriority(int priority) { platform.setPriority(priority); return this; }
        /**
         * A null style throws NullPointerException here, while androidx's
         * NotificationCompat.Builder accepts null and clears the style.
         */
        public Builder setStyle(Style style) { platform.setStyle(style.platform); return this; }
        public Notification build() { return platform.build(); }
    }

    public abstract static class Style {
        final Notification.Style platform;

        Style(Notification.Style platform) {
            this.platform = platform;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle(Builder builder) {
            super(new Notification.BigPictureStyle(builder.platform));
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) { ((Notification.BigPictureStyle) platform).setBigContentTitle(title); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { ((Notification.BigPictureStyle) platform).setSummaryText(text); return this; }
        public BigPictureStyle bigPicture(Bitmap picture) { ((Notification.BigPictureStyle) platform).bigPicture(picture); return this; }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle(Builder builder) {
            super(new Notification.BigTextStyle(builder.platform));
        }

        public BigTextStyle setBigContentTitle(CharSequence title) { ((Notification.BigTextStyle) platform).setBigContentTitle(title); return this; }
        public BigTextStyle bigText(CharSequence text) { ((Notification.BigTextStyle) platform).bigText(text); return this; }
    }
}

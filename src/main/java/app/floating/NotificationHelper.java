/*
 * Collects one-line Android helpers for a floating-window player. They create and describe two
 * low-importance notification channels, build notifications on the floating channel, and register
 * broadcast receivers as not exported. They also set a picture-in-picture source rectangle and
 * keep a texture view and a touch layout out of autofill.
 */
package app.floating;

import app.receivers.ActionReceiver;

import app.floating2.FloatingTouchLayout;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.View;

import com.example.qingcheng.FloatingWindowServiceV8;

import io.flutter.embedding.android.FlutterTextureView;

public abstract class NotificationHelper {
    /** The floating window's channel, as createFloatingWindowChannel registers it. */
    public static final String CHANNEL_ID = "floating_window_channel";
    public static final String CHANNEL_NAME = "悬浮窗播放";
    public static final String CHANNEL_DESC = "外部小窗口播放状态通知";

    /**
     * IMPORTANCE_LOW shows the notification without sound. The channel is only built here, and the
     * caller still has to register it with NotificationManager.
     */
    public static NotificationChannel createFloatingWindowChannel() {
        return new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
        );
    }

    public static void setFloatingChannelDescription(NotificationChannel channel) {
        channel.setDescription(CHANNEL_DESC);
    }

    /**
     * This has to be applied before the channel is registered, because the system ignores later
     * changes to a registered channel's vibration.
     */
    public static void disableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    /**
     * The builder points at CHANNEL_ID, so the floating channel must already be registered for the
     * notification to show.
     */
    public static Notification.Builder createFloatingNotificationBuilder(FloatingWindowServiceV8 service) {
        return new Notification.Builder(service, CHANNEL_ID);
    }

    public static void registerFloatingReceiver(FloatingWindowServiceV8 service, ActionReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app or the system reach the
        // receiver.
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static NotificationChannel createPlaybackChannel() {
        return new NotificationChannel(
                "playback_channel",
                "Playback Service",
                NotificationManager.IMPORTANCE_LOW
        );
    }

    public static void setPlaybackChannelDescription(NotificationChannel channel) {
        channel.setDescription("Background playback");
    }

    public static void registerReceiverCompat(Activity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
        );
    }

    /**
     * The rectangle tells the system where the content sits, so the entry animation for
     * picture-in-picture can start from it.
     */
    public static void setPipSourceRect(PictureInPictureParams.Builder builder, Rect rect) {
        builder.setSourceRectHint(rect);
    }

    public static void disableAutofill(FlutterTextureView textureView) {
        textureView.setImportantForAutofill(
                View.IMPORTANT_FOR_AUTOFILL_NO
        );
    }

    /**
     * Unlike the texture view, this excludes the layout together with all its child views from
     * autofill.
     */
    public static void excludeFromAutofill(FloatingTouchLayout layout) {
        layout.setImportantForAutofill(
                View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        );
    }
}

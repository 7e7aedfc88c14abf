/*
 * Thin static wrappers around single Android platform calls: network requests, foreground service
 * start, autofill, audio focus, canvas clipping, notification channels, broadcast receivers and
 * vibration waveforms. Each method forwards its arguments and fixes the remaining parameters
 * itself, such as timeouts, flags, channel ids and repeat indices. The audio focus helpers belong
 * together: newAudioFocusRequestBuilder starts a builder, acceptDelayedFocusGain and
 * pauseWhenDucked return that same builder for chaining, and abandonAudioFocus later releases the
 * built request.
 */
package app.floating2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.VibrationEffect;
import android.view.View;

import com.byazt.fiq.a_2$tt$1;
import com.byazt.mq.BroadcastReceiverProxy;
import com.example.qingcheng.MainActivity;

import io.flutter.embedding.android.FlutterView;

public abstract class AndroidCompat {
    public static void requestNetwork(ConnectivityManager connectivityManager, NetworkRequest networkRequest, a_2$tt$1 callback) {
        // The 5000 ms timeout makes the framework give up and report the request as unavailable if
        // no matching network appears within five seconds.
        connectivityManager.requestNetwork(networkRequest, callback, 5000);
    }

    public static void startForegroundService(MainActivity mainActivity, Intent intent) {
        // The service started this way must call startForeground soon afterward, or the system
        // stops it.
        mainActivity.startForegroundService(intent);
    }

    public static void disableAutofill(FlutterView flutterView) {
        // Autofill skips this view itself.
        flutterView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder() {
        // Requests transient focus. The builder is returned unbuilt so callers can chain the
        // options below before calling build.
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        // Removes the rectangle from the current clip, so later drawing on this canvas skips that
        // area.
        canvas.clipOutRect(rectF);
    }

    public static void noOp() {
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created yet.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // The channel id matches getAvailabilityChannel, so that lookup finds this channel once it
        // has been created.
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        // Focus is released only for the same request object that was passed when focus was
        // requested.
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static AudioFocusRequest.Builder acceptDelayedFocusGain(AudioFocusRequest.Builder builder) {
        // With delayed gain accepted, a focus change listener must be set on the builder before
        // build, or build throws IllegalStateException.
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public static AudioFocusRequest.Builder pauseWhenDucked(AudioFocusRequest.Builder builder) {
        // The system then does not duck this audio automatically; the focus listener receives the
        // duck loss and is expected to pause.
        return builder.setWillPauseWhenDucked(true);
    }

    // A null receiver only returns the current sticky broadcast.
    public static Intent registerStickyReceiver(Context context, IntentFilter intentFilter) {
        // The exported flag allows matching broadcasts from other apps. The result is the current
        // sticky Intent, or null when none matches.
        return context.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static Intent registerReceiver(Context context, BroadcastReceiverProxy broadcastReceiver, IntentFilter intentFilter, String broadcastPermission, Handler scheduler) {
        // broadcastPermission is the permission a sender must hold, and scheduler is the thread
        // that runs onReceive.
        return context.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, scheduler, Context.RECEIVER_EXPORTED);
    }

    public static VibrationEffect createWaveform(long[] timings, int[] amplitudes) {
        // A repeat index of -1 plays the waveform once. The timings and amplitudes arrays must
        // have the same length.
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }
}

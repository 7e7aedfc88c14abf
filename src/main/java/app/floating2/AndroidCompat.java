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

import com.byazt.fiq.a_2$tt$1;
import com.byazt.mq.BroadcastReceiverProxy;
import com.example.qingcheng.MainActivity;

import io.flutter.embedding.android.FlutterView;

/**
 * Static wrappers around single platform calls, several of which exist only on newer API levels.
 */
public abstract class AndroidCompat {
    public static void requestNetwork(ConnectivityManager connectivityManager, NetworkRequest networkRequest, a_2$tt$1 callback) {
        // If no matching network appears within 5000 ms, the callback gets onUnavailable.
        connectivityManager.requestNetwork(networkRequest, callback, 5000);
    }

    public static void startForegroundService(MainActivity mainActivity, Intent intent) {
        mainActivity.startForegroundService(intent);
    }

    public static void disableAutofill(FlutterView flutterView) {
        // 2 is IMPORTANT_FOR_AUTOFILL_NO, so autofill skips this view itself.
        flutterView.setImportantForAutofill(2);
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder() {
        // Focus gain type 2 is AUDIOFOCUS_GAIN_TRANSIENT.
        return new AudioFocusRequest.Builder(2);
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static void noOp() {
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String str) {
        // Importance 4 is IMPORTANCE_HIGH. The channel id matches getAvailabilityChannel, so that
        // lookup finds this channel once it has been created.
        return new NotificationChannel("com.google.android.gms.availability", str, 4);
    }

    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static AudioFocusRequest.Builder acceptDelayedFocusGain(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public static AudioFocusRequest.Builder pauseWhenDucked(AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(true);
    }

    // A null receiver only returns the current sticky broadcast.
    public static Intent registerStickyReceiver(Context context, IntentFilter intentFilter) {
        // Flag 2 is RECEIVER_EXPORTED.
        return context.registerReceiver(null, intentFilter, 2);
    }

    public static Intent registerReceiver(Context context, BroadcastReceiverProxy broadcastReceiver, IntentFilter intentFilter, String str, Handler handler) {
        // Flag 2 exports the receiver. str is the permission a sender must hold, and handler is
        // the thread that runs onReceive.
        return context.registerReceiver(broadcastReceiver, intentFilter, str, handler, 2);
    }

    public static VibrationEffect createWaveform(long[] jArr, int[] iArr) {
        // Repeat index -1 plays the waveform once. The timings and amplitudes arrays must be the
        // same length.
        return VibrationEffect.createWaveform(jArr, iArr, -1);
    }
}

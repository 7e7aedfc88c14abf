/*
 * Routes each broadcast by kind: picture-in-picture intents become pipAction calls on the plugin's
 * channel, a screen-off intent becomes an onFloatingScreenOff event on the service, and any other
 * kind recomputes a value from the target and reports it only when it changed. The target is cast
 * on every broadcast, so its type must match the kind given at construction.
 */
package app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.qingcheng.FloatingWindowServiceV8
import org.opentraa.pip.PipPlugin

class ActionReceiver(@JvmField val target: Any?, @JvmField val kind: Int) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            0 -> {
                val plugin = target as PipPlugin
                val channel = plugin.channel
                // Without a channel or an intent the broadcast is dropped, and actions other than
                // the three below are ignored.
                if (channel != null && intent != null) {
                    val act = intent.action
                    if (act != null) {
                        when {
                            "org.opentraa.pip.action.REWIND" == act -> {
                                val args = ArgumentMap()
                                args.put("action", "rewind")
                                args.put("seekSeconds", plugin.seekSeconds)
                                channel.invokeMethod("pipAction", args)
                            }
                            "org.opentraa.pip.action.FORWARD" == act -> {
                                val args = ArgumentMap()
                                args.put("action", "forward")
                                args.put("seekSeconds", plugin.seekSeconds)
                                channel.invokeMethod("pipAction", args)
                            }
                            "org.opentraa.pip.action.PLAY_PAUSE" == act -> {
                                // The request is the opposite of the current state: while
                                // isPlaying is true this sends "pause", otherwise "play".
                                // isPlaying itself is not changed here.
                                val newState = if (plugin.isPlaying) "pause" else "play"
                                val args = ArgumentMap()
                                args.put("action", newState)
                                channel.invokeMethod("pipAction", args)
                            }
                        }
                    }
                }
            }
            1 -> {
                // A null intent makes the safe call yield null, which never equals
                // ACTION_SCREEN_OFF, so it is ignored.
                if (intent?.action == Intent.ACTION_SCREEN_OFF) {
                    val args = mapOf("reason" to "screen_off")
                    (target as FloatingWindowServiceV8).sendEvent("onFloatingScreenOff", args)
                }
            }
            else -> {
                val listener = target as com.github.rmtmckenzie.native_device_orientation.e
                val orientation = com.github.rmtmckenzie.native_device_orientation.f.a(listener.b)
                // 仅在方向变化时通知回调
                if (orientation != listener.e) {
                    // e is updated before c.a is called, so a later broadcast with the same value
                    // is not reported again.
                    listener.e = orientation
                    listener.c.a(orientation)
                }
            }
        }
    }
}

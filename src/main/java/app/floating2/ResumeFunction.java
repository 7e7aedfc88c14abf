package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;
import com.example.qingcheng.MainActivity;

import kotlin.Unit;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

/**
 * Restores the app from the floating window with url. When flag is set, it also tells Flutter the
 * app resumed from floating.
 */
public final class ResumeFunction implements Function0 {
    public final /* synthetic */ MainActivity activity;
    public final /* synthetic */ String url;
    public final /* synthetic */ boolean flag;

    public /* synthetic */ ResumeFunction(MainActivity mainActivity, String str, boolean z) {
        this.activity = mainActivity;
        this.url = str;
        this.flag = z;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        String str = this.url;
        boolean z = this.flag;
        int i = MainActivity.classMarker;
        try {
            // The static engine reference is cleared before the restore runs.
            FloatingWindowServiceV8.flutterEngine = null;
            mainActivity.restoreFromFloating(str);
            if (z) {
                MethodChannel methodChannel = mainActivity.methodChannel;
                // The Flutter notification is skipped when there is no method channel.
                if (methodChannel != null) {
                    methodChannel.invokeMethod("onAppResumedFromFloating", null);
                }
            }
            return Unit.INSTANCE;
        } finally {
            mainActivity.resuming = false;
        }
    }
}

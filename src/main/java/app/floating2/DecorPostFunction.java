/*
 * Defers a ResumeFunction to a later pass of the activity's UI message loop. invoke wraps it as a
 * kind 0 CallbackRunnable, posts it to the window's decor view and returns Unit at once without
 * waiting for it to run.
 */
package app.floating2;

import com.example.qingcheng.MainActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DecorPostFunction implements Function0 {
    public final MainActivity activity;
    public final ResumeFunction callback;

    public DecorPostFunction(MainActivity activity, ResumeFunction callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.activity.getWindow().getDecorView().post(new CallbackRunnable(this.callback, 0));
        return Unit.INSTANCE;
    }
}

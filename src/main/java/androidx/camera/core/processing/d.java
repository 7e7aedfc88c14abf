/*
 * Holds one object and two ints and forwards them in one of two ways: as a future resolver into a
 * DefaultSurfaceProcessor step, or as a listener event into a surface-size callback. Nothing
 * selects between the two uses. Each use casts target to its own type, so an instance can serve
 * only one of them.
 */
package androidx.camera.core.processing;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class d
    implements CallbackToFutureAdapter.Resolver, ListenerSet.Event
{
    public final Object target;
    public final int firstVal;
    public final int secondVal;
    
    public d(Object target, int firstVal, int secondVal) {
        this.target = target;
        this.firstVal = firstVal;
        this.secondVal = secondVal;
    }
    
    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return DefaultSurfaceProcessor.b((DefaultSurfaceProcessor) target, firstVal, secondVal, completer);
    }
    
    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object listener) {
        // The listener must be an AnalyticsListener, or this cast throws before it is told.
        ((AnalyticsListener) listener).onSurfaceSizeChanged((AnalyticsListener.EventTime) target, firstVal, secondVal);
    }
}

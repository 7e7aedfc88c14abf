/*
 * Lets one object serve as several callback types. It holds a selector and three untyped slots,
 * and each interface method casts the slots to the types its target needs, then forwards them plus
 * the callback's own argument to a static method. Only a() and onAddExtra() branch on kind;
 * accept() and attachCompleter() ignore it. Nothing is checked when the object is built, so a kind
 * paired with the wrong slot types fails only when the callback fires, as a ClassCastException.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import com.meishu.sdk.core.utils.m0;
import com.meishu.sdk.core.utils.p0;
import com.meishu.sdk.meishu_ad.splash.l_2;
import com.meishu.sdk.meishu_ad.v_2$i;
import com.sigmob.sdk.base.common.ad;
import com.sigmob.sdk.base.common.z;
import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.models.ClickCommon;
import com.sigmob.sdk.mraid2.s_2;
import com.velrilio.sdk.custom.WMAdBaseAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class b
    implements CallbackToFutureAdapter.Resolver, Consumer, ad.a_2,
    com.velrilio.sdk.utils.m_2.a_2, p0.a_2, l_2.a_2
{
    /**
     * Picks the branch. In a(), 9 takes the webview call and every other value takes the splash
     * call. In onAddExtra(), 3 to 7 each have a case and any other value, 9 included, falls to the
     * adapter call.
     */
    public final int kind;
    /**
     * Usually the object whose static helper receives the call, but in onAddExtra kinds 5 and 6 it
     * is a plain String or BaseAdUnit passed as the first argument.
     */
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    
    /**
     * Stores the values as given, with no null or type checks, so the caller must match the slot
     * types to the branch that kind selects.
     */
    public b(int kind, Object target, Object arg1, Object arg2) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
    
    @Override // com.meishu.sdk.core.utils.p0.a_2, com.meishu.sdk.meishu_ad.splash.l_2.a_2
    public void a(boolean result) {
        // Example: kind 9 casts arg1 to boolean[] and arg2 to m0, while kind 0 or 3 casts target
        // to v_2$i and arg1 to the splash d type.
        switch (this.kind) {
            case 9:
                com.meishu.sdk.core.webview.f.b((com.meishu.sdk.core.webview.f) this.target, (boolean[]) this.arg1, (m0) this.arg2,
                        result);
                break;
            default:
                v_2$i.a((v_2$i) this.target, (com.meishu.sdk.meishu_ad.splash.d) this.arg1,
                        (com.meishu.sdk.core.bquery.i_2) this.arg2, result);
                break;
        }
    }
    
    /**
     * Runs whatever kind holds and always casts target to an EventDispatcher, so an instance built
     * for another branch throws here.
     */
    @Override // androidx.media3.common.util.Consumer
    public void accept(Object listener) {
        // 回调带上EventDispatcher的windowIndex
        ((MediaSourceEventListener) listener).onUpstreamDiscarded(((MediaSourceEventListener.EventDispatcher) this.target).windowIndex,
            (MediaSource.MediaPeriodId) this.arg1, (MediaLoadData) this.arg2);
    }
    
    /**
     * Ignores kind; the returned object is the value CallbackToFutureAdapter uses to label the
     * future, and the completer is passed on as the last argument.
     */
    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return DefaultSurfaceProcessor.g((DefaultSurfaceProcessor) this.target, (DynamicRange) this.arg1, (ShaderProvider) this.arg2, completer);
    }
    
    @Override // com.sigmob.sdk.base.common.ad.a_2, com.velrilio.sdk.utils.m_2.a_2
    public void onAddExtra(Object extra) {
        switch (this.kind) {
            case 3:
                com.sigmob.sdk.base.m_2.a((com.sigmob.sdk.base.m_2) this.target, (String) this.arg1, (z) this.arg2,
                    extra);
                break;
            case 4:
                com.sigmob.sdk.manager.b.c((com.sigmob.sdk.manager.b) this.target, (List) this.arg1,
                    (BaseAdUnit) this.arg2, extra);
                break;
            case 5:
                com.sigmob.sdk.manager.e.b((String) this.target, (BaseAdUnit) this.arg1, (String) this.arg2,
                    extra);
                break;
            case 6:
                s_2.q((BaseAdUnit) this.target, (ClickCommon) this.arg1,
                    (JSONObject) this.arg2, extra);
                break;
            case 7:
                com.sigmob.sdk.nativead.b.a((com.sigmob.sdk.nativead.b) this.target, (String) this.arg1,
                    (String) this.arg2, extra);
                break;
            // Reached by every kind outside 3 to 7; extra stays the last argument here as in each
            // other case.
            default:
                WMAdBaseAdapter.a((WMAdBaseAdapter) this.target, (String) this.arg1, (Map) this.arg2,
                    extra);
        }
    }
}

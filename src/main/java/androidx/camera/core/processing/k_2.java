/*
 * A Runnable that carries two ints and one target and, when run, hands them to a call chosen by
 * kind. The four-argument constructor takes kind explicitly, while the three-argument one fixes it
 * at 1 for the rear-display consumer. Each branch casts target to its own type, so a mismatched
 * kind throws ClassCastException at run time rather than at construction.
 */
package androidx.camera.core.processing;

import androidx.window.area.WindowAreaControllerImpl;

import com.mdk.app.FloatingWindowService;
import com.sigmob.sdk.mraid2.l_2;
import com.sigmob.sdk.mraid2.r_2;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.videoplayer.SmartSegmentDownloader;

public final class k_2
    implements Runnable
{
    public final int kind;
    public final Object target;
    // 两个int类型变量
    public final int first;
    public final int second;
    
    /**
     * The parameters come in a different order from the fields: both ints first, then kind, then
     * target.
     */
    public k_2(int first, int second, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }
    
    public k_2(int first, int second, WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer target) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.target = target;
    }
    
    @Override // java.lang.Runnable
    public final void run() {
        
        switch (this.kind) {
            case 0:
                SurfaceEdge.d((SurfaceEdge) this.target, this.first, this.second);
                break;
            case 1:
                WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer.a(this.first, this.second,
                    (WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer) this.target);
                break;
            case 2:
                FloatingWindowService.a((FloatingWindowService) this.target, this.first,
                    this.second);
                break;
            case 3:
                // Here target is a MethodChannel, not the service, and it goes to a static method
                // of FloatingWindowService.
                FloatingWindowService.b((MethodChannel) this.target, this.first, this.second);
                break;
            case 4:
                l_2.a((l_2) this.target, this.first, this.second);
                break;
            case 5:
                r_2.a((r_2) this.target, this.first, this.second);
                break;
            // Any kind outside 0 to 5 makes target the receiver of seekDownload, with first and
            // second as its arguments.
            default:
                ((SmartSegmentDownloader) this.target).seekDownload(this.first, this.second);
        }
    }
}

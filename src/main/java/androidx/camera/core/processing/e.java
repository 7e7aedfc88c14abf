/*
 * Runs one of three static, argument-free calls chosen by kind. 0 and 1 have their own cases, any
 * other value updates the Sigmob location monitor, and no result is kept.
 */
package androidx.camera.core.processing;

import com.czhj.sdk.common.utils.RomUtils;
import com.sigmob.sdk.Sigmob;

public final class e
    implements Runnable
{
    public final int kind;
    
    public e(int kind) {
        this.kind = kind;
    }
    
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DefaultSurfaceProcessor.a();
                break;
            // 读取RomUtils
            case 1:
                RomUtils.getRomInfo();
                break;
            default:
                Sigmob.updateLocationMonitor();
        }
    }
}

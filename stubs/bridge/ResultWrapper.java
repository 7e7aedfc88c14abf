// Stand-in for another plugin's result wrapper (outside code, not rebuilt): only the field a branch that no job takes reads.
package bridge;

import io.flutter.plugin.common.MethodChannel;

public class ResultWrapper {
    public MethodChannel.Result result;
}

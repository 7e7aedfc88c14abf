/*
 * Sends an exception to a Flutter method call result on whatever thread runs it. The order of the
 * constructor arguments picks the reply: (result, exception) sends a fixed export-failure error
 * code with the exception's message. (exception, result) hands both to the scanner handler's own
 * error reply.
 */
package app.floating2;

import dev.steenbakker.mobile_scanner.MobileScannerHandler;

import io.flutter.plugin.common.MethodChannel;

public final class ErrorReplyRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Exception error;

    public ErrorReplyRunnable(MethodChannel.Result result, Exception exception) {
        this.kind = 0;
        this.result = result;
        this.error = exception;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MethodChannel.Result result = this.result;
        Exception exc = this.error;
        switch (this.kind) {
            case 0:
                // The details argument is null. A null message from the exception is passed on as
                // is.
                result.error("DOWNLOAD_EXPORT_FAILED", exc.getMessage(), null);
                return;
            default:
                MobileScannerHandler.j(result, exc);
                return;
        }
    }

    public ErrorReplyRunnable(Exception exception, MethodChannel.Result result) {
        this.kind = 1;
        this.error = exception;
        this.result = result;
    }
}

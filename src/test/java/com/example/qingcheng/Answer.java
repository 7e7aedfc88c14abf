/*
 * Records whichever of MethodChannel.Result's three callbacks ran, so a test can inspect the reply
 * to a channel call. answered is set by all three, which tells a silent handler apart from a
 * reply.
 */
package com.example.qingcheng;

import io.flutter.plugin.common.MethodChannel;

/** The Dart side's view of one answer: a value, an error code and message, or notImplemented. */
public final class Answer implements MethodChannel.Result {
    public boolean answered;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
        errorMessage = message;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }
}

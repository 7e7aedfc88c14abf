/*
 * Base for the plugin's ad classes, with two uses. At plugin level its hooks do nothing by
 * default. For a per-ad object, setup binds it to its own channel. Calls on that channel go to
 * excuted, which uses reflection to find a method of the concrete class named by the call and
 * answers with its return value. A subclass therefore exposes a Dart method just by declaring a
 * method of that name that takes one MethodCall.
 */
package com.velrilio.windmill_ad_plugin.core;

import android.app.Activity;

import com.velrilio.sdk.WindMillAdRequest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Base of the plugin's ads. The plugin-level instance serves the shared channel; a per-ad
 * instance is given its own channel in setup and runs the ad methods named by the calls.
 */
public abstract class WindmillBaseAd {

    /**
     * The base keeps no instances, so this lookup always gives null unless overridden.
     */
    public WindmillBaseAd getAdInstance(String uniqId) {
        return null;
    }

    public void updateActivity(Activity activity) {
    }

    public void onAttachedToEngine() {
    }

    // 每个广告实例的方法调用都由自己的 channel 交给 excuted
    public void setup(MethodChannel adChannel, WindMillAdRequest request, Activity activity) {
        adChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                excuted(call, result);
            }
        });
    }

    public abstract Object load(MethodCall call);

    public abstract Object isReady(MethodCall call);

    /**
     * Runs this ad's method named by call.method (taking the MethodCall) and answers its value;
     * a name with no such method answers notImplemented.
     */
    public void excuted(MethodCall call, MethodChannel.Result result) {
        // The search starts at the runtime class, so a subclass method hides a base method of the
        // same name.
        Method method = findMethod(this.getClass(), call.method);
        if (method == null) {
            result.notImplemented();
            return;
        }
        try {
            method.setAccessible(true);
            // Whatever the method returns, including null, becomes the success value sent to Dart.
            result.success(method.invoke(this, call));
        } catch (InvocationTargetException e) {
            // Reports the exception the ad method itself threw rather than the reflection wrapper.
            // The error code is the name of the method that was called.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            result.error(call.method, cause.toString(), null);
        } catch (IllegalAccessException e) {
            result.error(call.method, e.toString(), null);
        }
    }

    private static Method findMethod(Class<?> cls, String name) {
        if (name == null) {
            return null;
        }
        // Walks up the superclass chain and stops before Object. getDeclaredMethod also finds
        // private methods, which is why excuted calls setAccessible. Only methods with exactly one
        // MethodCall parameter match.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, MethodCall.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getArguments(Object arguments) {
        // Any non-map value, including null, gives null. createAdInstance then makes no instance.
        if (arguments instanceof Map) {
            return (Map<String, Object>) arguments;
        }
        return null;
    }
}

/*
 * Gives every thread it creates the same name, download-export, and leaves all other thread
 * settings at their defaults.
 */
package app.floating2;

import java.util.concurrent.ThreadFactory;

public final class ExportThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "download-export");
    }
}

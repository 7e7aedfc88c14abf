// Stand-in for gson's renamed TreeTypeAdapter, t (outside code, not rebuilt): only the Gson it holds, which TransportTask's JSON contexts use.
package com.google.gson.internal.bind;

import com.google.gson.Gson;

public final class t_2 {
    public final Gson c;

    public t_2(Gson c) {
        this.c = c;
    }
}

// Stand-in for the czhj ad SDK (sigmob common)'s SQLiteBuider (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.czhj.sdk.common.Database;

public class SQLiteBuider {
    public static class Insert {
    }
}

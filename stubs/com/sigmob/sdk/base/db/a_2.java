// Stand-in for the sigmob ad SDK's a_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.db;

public class a_2 {
    public interface a_3 {
    }
    public static void c(android.database.sqlite.SQLiteDatabase db, com.czhj.sdk.common.Database.SQLiteBuider.Insert insert, a_3 callback) {}
}

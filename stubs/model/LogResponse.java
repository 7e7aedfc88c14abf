// Stand-in for the renamed datatransport LogResponse (outside code, not rebuilt): reads nextRequestMillis from the backend's JSON reply.
package model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import java.io.IOException;
import java.io.Reader;

public final class LogResponse {
    public final long nextRequestMillis;

    public LogResponse(long nextRequestMillis) {
        this.nextRequestMillis = nextRequestMillis;
    }

    /**
     * Reads a JSON object and takes its "nextRequestMillis" member, a number or a numeric string.
     * Other members are skipped; without that member the delay is 0.
     */
    public static LogResponse fromJson(Reader reader) throws IOException {
        JsonReader json = new JsonReader(reader);
        // A reply without this member gives 0 here, whereas datatransport's LogResponse throws
        // IOException when its wait field is missing.
        long nextRequestMillis = 0;
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            if ("nextRequestMillis".equals(name)) {
                nextRequestMillis = json.peek() == JsonToken.STRING
                        ? Long.parseLong(json.nextString()) : json.nextLong();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        return new LogResponse(nextRequestMillis);
    }
}

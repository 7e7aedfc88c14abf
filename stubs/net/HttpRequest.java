// Stand-in for the renamed datatransport CctTransportBackend.HttpRequest (outside code, not rebuilt): where to post, what, and with which API key.
package net;

import java.net.URL;
import model.BatchRequest;

public final class HttpRequest {
    public final URL url;
    public final BatchRequest body;
    public final String apiKey;

    public HttpRequest(URL url, BatchRequest body, String apiKey) {
        this.url = url;
        this.body = body;
        this.apiKey = apiKey;
    }
}

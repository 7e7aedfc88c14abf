package app.floating2;

/**
 * Each constant pairs a file extension, without the dot, with its MIME type.
 */
public enum VideoFormat {
    MP4("mp4", "video/mp4"),
    WEBM("webm", "video/webm"),
    MKV("mkv", "video/x-matroska");

    private final String extension;
    private final String mimeType;

    VideoFormat(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public final String getExtension() {
        return this.extension;
    }

    public final String getMimeType() {
        return this.mimeType;
    }
}

// Stand-in for androidx.window's area.WindowAreaControllerImpl (outside code, not rebuilt): only the members this app calls.
package androidx.window.area;

public class WindowAreaControllerImpl {
    public static void a(WindowAreaSessionCallback callback) {
    }

    public static void b(WindowAreaPresentationSessionCallback callback) {
    }

    public static class RearDisplaySessionConsumer {
        public static void b(RearDisplaySessionConsumer consumer) {
        }
    }

    public static class RearDisplayPresentationSessionConsumer {
        public static void a(int first, int second, RearDisplayPresentationSessionConsumer consumer) {
        }
    }
}

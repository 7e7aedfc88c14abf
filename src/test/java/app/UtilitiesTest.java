/*
 * Robolectric unit tests that drive each helper through its public calls and check exact results.
 * A small ChaCha20 subclass fills in the block state, so the shared keystream and XOR code can be
 * checked against the RFC 8439 block vector and against a keystream rebuilt block by block. The
 * other tests cover AES-GCM key sizes and tag length, a read-only list builder and its iterator,
 * stream copying, closing with suppression, a Parcel round trip, event forwarding through an
 * EventChannel, and ModeRunnable's choice between two tasks. The tests share no state; each builds
 * its own objects.
 */
package app;

import static org.junit.Assert.*;

import android.os.Parcel;
import app.crypto.*;
import app.math.*;
import app.media.EventSender;
import app.receivers.TransportTask;
import com.app.core.TaskHost;
import com.google.crypto.tink.shaded.protobuf.h_2;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import java.io.*;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.*;
import javax.crypto.spec.GCMParameterSpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.ModeRunnable;

/** the app.* utilities, each through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /** The subclass callers hand in: expandState builds the RFC 8439 state from a 32-byte key. */
    static final class Chacha extends ChaCha20Cipher {
        /**
         * Turns the 32 key bytes into eight words once; expandState copies them into state words 4
         * to 11. initialCounter is set to the given counter, 1 in the test, which xorKeystream's
         * first block must match.
         */
        Chacha(byte[] key, int counter) { this.key = ChaChaUtil.toIntArray(key); initialCounter = counter; }
        /**
         * Builds the 16-word block input: four constant words at 0 to 3, eight key words at 4 to
         * 11, the block counter at word 12, and three nonce words at 13 to 15. The nonce array
         * must hold at least three words, or arraycopy throws.
         */
        @Override public int[] expandState(int counter, int[] n) {
            int[] s = new int[16];
            s[0] = 0x61707865; s[1] = 0x3320646e; s[2] = 0x79622d32; s[3] = 0x6b206574;
            System.arraycopy((int[]) this.key, 0, s, 4, 8);
            s[12] = counter;
            System.arraycopy(n, 0, s, 13, 3);
            return s;
        }
        /**
         * 12 bytes is three nonce words. A nonce of another length is refused by xorKeystream, as
         * the 8-byte call in the test shows.
         */
        @Override public int nonceSizeInBytes() { return 12; }
        @Override public boolean isAtEnd() { return false; } @Override public int pushLimit(int i) { return 0; }
        @Override public void checkRecursionLimit(int i) { } @Override public void setSizeLimit(int i) { }
        @Override public double readDouble() { return 0; } @Override public float readFloat() { return 0; }
        @Override public long readUInt64() { return 0; } @Override public long readInt64() { return 0; }
        @Override public int readUInt32() { return 0; } @Override public int readInt32() { return 0; }
        @Override public long readFixed64() { return 0; } @Override public int readFixed32() { return 0; }
        @Override public boolean readBool() { return false; } @Override public String readString() { return null; }
        @Override public String readStringRequireUtf8() { return null; } @Override public int readTag() { return 0; }
        @Override public int readEnum() { return 0; } @Override public h_2 readByteString() { return null; }
        @Override public int readSFixed32() { return 0; } @Override public long readSFixed64() { return 0; }
        @Override public int readRawVarint32() { return 0; } @Override public long readRawVarint64() { return 0; }
        @Override public int readSInt32() { return 0; }
    }

    @Test
    public void chaCha20KeystreamXorZigZagAndCodedInput() throws Exception {
        // Key bytes 0 to 31, this nonce and counter 1 are the inputs whose 64-byte block the hex
        // below must equal.
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++) key[i] = (byte) i;
        byte[] nonce = {0, 0, 0, 9, 0, 0, 0, 0x4a, 0, 0, 0, 0};
        Chacha cipher = new Chacha(key, 1);
        // RFC 8439 section 2.3.2: the block for counter 1.
        StringBuilder hex = new StringBuilder();
        // The block is read by absolute index, so the loop does not depend on the buffer's
        // position.
        ByteBuffer block = cipher.keystreamBlock(nonce, 1);
        for (int i = 0; i < 64; i++) hex.append(String.format("%02x", block.get(i)));
        assertEquals("10f1e7e4d13b5915500fdd1fa32071c4c7d1f4c733c068030422aa9ac3d46c4e"
                + "d2826446079faa0914c2d705d98b02a2b5129cd1de164eb9cbd083e8a2503c4e", hex.toString());

        // 150 bytes: blocks 1 and 2 in full, then 22 bytes of block 3.
        byte[] plain = new byte[150];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7);
        ByteBuffer enc = ByteBuffer.allocate(150);
        cipher.xorKeystream(nonce, enc, ByteBuffer.wrap(plain));
        byte[] expected = new byte[150];
        // Builds the expected output independently, one byte at a time: byte i uses block 1 + i /
        // 64 at offset i % 64. Example: byte 149 uses block 3 at offset 21. A wrong counter step
        // or a wrong tail length would therefore show up as a mismatch.
        for (int i = 0; i < 150; i++) expected[i] = (byte) (plain[i] ^ cipher.keystreamBlock(nonce, 1 + i / 64).get(i % 64));
        assertArrayEquals(expected, enc.array());
        assertThrows(GeneralSecurityException.class, () -> cipher.xorKeystream(new byte[8], ByteBuffer.allocate(4), ByteBuffer.allocate(4)));

        // Zig-zag decode of 3: 3 >>> 1 is 1, the low bit 1 gives a mask of -1, and 1 ^ -1 is -2.
        // The 64-bit form gives the same result.
        assertEquals(-2, ChaCha20Cipher.zigZagDecode32(3));
        assertEquals(-2L, ChaCha20Cipher.zigZagDecode64(3L));

        // A length of 4 from offset 0 becomes currentLimit 4. A negative length is refused with
        // IllegalArgumentException.
        assertEquals(4, ChaCha20Cipher.newCodedInput(new byte[4], 0, 4, false).currentLimit);
        assertThrows(IllegalArgumentException.class, () -> ChaCha20Cipher.newCodedInput(new byte[4], 0, -1, false));
    }

    @Test
    public void aesGcmKeysAndParameterSpec() throws Exception {
        for (int size : new int[] {16, 32}) {
            // 16- and 32-byte keys are accepted and kept whole. The 24-byte key is refused with
            // InvalidAlgorithmParameterException, even though 24 bytes is a valid AES key length.
            assertEquals(size, new AesGcmCipher(new byte[size]).keySpec.getEncoded().length);
        }
        assertThrows(InvalidAlgorithmParameterException.class, () -> new AesGcmCipher(new byte[24]));
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        GCMParameterSpec spec = (GCMParameterSpec) AesGcmCipher.createGcmParameterSpec(iv);
        // The spec carries a 128-bit tag and exactly the 12 IV bytes passed in.
        assertEquals(128, spec.getTLen());
        assertArrayEquals(iv, spec.getIV());
    }

    @Test
    public void readOnlyListsIteratorsAndValueHolder() {
        ObjectListBuilder builder = new ObjectListBuilder();
        // An empty builder returns the shared EMPTY instance, not a new list.
        assertSame(ArrayReadOnlyList.EMPTY, builder.build());
        for (int i = 0; i < 20; i++) builder.add("e" + i);
        ArrayReadOnlyList list = builder.build();
        builder.add("late"); // the built list keeps its elements after the builder writes again
        // 21 shows that the builder kept its 20 elements after build and appended the late one.
        // The iterator checks below show that the list built earlier still ends at e19.
        assertEquals(21, builder.build().size());
        assertThrows(NullPointerException.class, () -> builder.add(null));

        // Starting at index 18 of 20, two next calls reach the end. previous then steps back over
        // e19 and leaves the cursor at 19, so previousIndex is 18.
        ListIterator<Object> it = list.listIterator(18);
        assertEquals("e18", it.next());
        assertEquals("e19", it.next());
        assertFalse(it.hasNext());
        assertEquals("e19", it.previous());
        assertEquals(18, it.previousIndex());
        assertThrows(UnsupportedOperationException.class, () -> it.set("x"));
        assertThrows(UnsupportedOperationException.class, () -> it.add("x"));
        // A fresh iterator starts at cursor 0, so previousIndex is -1.
        assertEquals(-1, list.listIterator().previousIndex());

        // The first constructor argument is a size. A list of size 2 over a three-slot array
        // equals one over a two-slot array, with the same hashCode, so equality looks only at the
        // first size elements.
        ValueHolder a = new ValueHolder(new TransportTask(new ArrayReadOnlyList(2, new Object[] {"a", "b"}), 0));
        ValueHolder b = new ValueHolder(new TransportTask(new ArrayReadOnlyList(2, new Object[] {"a", "b", "c"}), 0));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new ValueHolder(new TransportTask(ArrayReadOnlyList.EMPTY, 0)));
    }

    @Test
    public void streamCopyAndSuppressedClose() throws Exception {
        byte[] data = new byte[20000];
        new Random(1).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The returned count is the number of bytes copied, as a long, and the output must match
        // the input exactly.
        assertEquals(20000L, StreamCopier.copy(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());

        IOException closeFailure = new IOException("close");
        // close always throws this same IOException instance, so the checks below can test
        // identity.
        Closeable failing = () -> { throw closeFailure; };
        // With both arguments null, the call returns without throwing.
        Closeables.closeSuppressing(null, null);
        Exception cause = new Exception("cause");
        // When a cause is given, the close failure is added to it as suppressed and is not thrown.
        // With no cause, the failure itself is thrown, as the next assertion shows.
        Closeables.closeSuppressing(failing, cause);
        assertSame(closeFailure, cause.getSuppressed()[0]);
        assertSame(closeFailure, assertThrows(IOException.class, () -> Closeables.closeSuppressing(failing, null)));
    }

    @Test
    public void parcelRoundTripAndProtoSchema() {
        // Only fields 2, 5 and 8 are set. 3 and 7 stay null and must read back as null. The
        // non-ASCII value checks that strings survive as UTF-16.
        StringsParcelable sp = new StringsParcelable();
        sp.field2 = "two";
        sp.field5 = "五";
        sp.field8 = "eight";
        Parcel parcel = Parcel.obtain();
        sp.writeToParcel(parcel, 0);
        // The int written after the object checks that createFromParcel reads exactly what
        // writeToParcel wrote.
        parcel.writeInt(77); // what follows the object is left for the next reader
        // Writing left the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        StringsParcelable back = StringsParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(77, parcel.readInt());
        parcel.recycle();
        assertEquals(Arrays.asList("two", null, "五", null, "eight"),
                Arrays.asList(back.field2, back.field3, back.field5, back.field7, back.field8));

        assertThrows(UnsupportedOperationException.class, () -> ProtoSchemaA.INSTANCE.encode("x", null));
    }

    @Test
    public void eventSenderReachesOnlyAListeningSinkAndModeRunnablePicksTask() {
        // This executor records each event in sent and lets the test open and close the stream
        // with listen and cancel.
        DartExecutor dart = new DartExecutor();
        EventSender sender = new EventSender(new EventChannel(dart, "events"));
        HashMap<String, Object> extra = new HashMap<>();
        // With no listener there is no sink, so the event is dropped rather than queued: it never
        // appears, not even after listen.
        sender.sendEvent("dropped", extra);
        assertTrue(dart.sent.isEmpty());
        dart.listen("events", null);
        sender.sendEvent("plain", extra);
        extra.put("k", 1);
        extra.put("event", "callers");
        // The message carries event=full while the caller's map still has event=callers, so
        // sendEvent copies extra and puts its own event key last. The earlier plain event has no k
        // because extra was empty when it was sent.
        sender.sendEvent("full", extra);
        assertEquals("callers", extra.get("event"));
        dart.cancel("events", null);
        // After cancel there is no sink again, so late is dropped and the count stays at 2.
        sender.sendEvent("late", extra);
        assertEquals(2, dart.sent.size());
        assertEquals(Map.of("event", "plain"), dart.sent.get(0).arguments);
        assertEquals(Map.of("event", "full", "k", 1), dart.sent.get(1).arguments);

        StringBuilder ran = new StringBuilder();
        TaskHost host = new TaskHost(() -> ran.append('p'), () -> ran.append('s'));
        // Mode 0 runs the first task, and both 1 and -1 run the second, which gives pss.
        for (int mode : new int[] {0, 1, -1}) new ModeRunnable(host, mode).run();
        assertEquals("pss", ran.toString());
    }
}

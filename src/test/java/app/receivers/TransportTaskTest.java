/*
 * TransportTask takes on one of several roles chosen by the int passed to its constructor, often
 * together with a target object; these tests build it in a number of those roles. The first test
 * runs a local HttpServer that gunzips each request, records its method, headers and body in seen,
 * and answers from the reply array, then checks how sendRequest turns each kind of reply into a
 * BackendResponse. The second test uses a SQLite event store with a fixed clock to check deleting
 * old events and rescheduling the contexts that still hold events. The last test covers the small
 * roles, such as latches, tasks, byte collection, JSON wrapping and entry joining.
 */
package app.receivers;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import cct.BackendResponse;
import cct.CctBackend;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.bind.t_2;
import com.sun.net.httpserver.HttpServer;
import dagger.internal.InstanceFactory;
import encoding.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import model.BatchRequest;
import net.HttpRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import persistence.*;
import scheduling.WorkInitializer;
import support.*;
import tasks.*;
import text.*;

/** TransportTask's upload, event-store clean-up and rescheduling, store provider and small roles. */
@RunWith(RobolectricTestRunner.class)
public class TransportTaskTest {
    /**
     * No encoder is registered for this type, so encoding a batch holding one fails, and
     * sendRequest answers 400.
     */
    static final class Unencodable { }

    /** The next reply: code, gzip, body, Location. */
    Object[] reply;
    /**
     * One line per request: method, Content-Encoding, X-Goog-Api-Key and the unzipped body,
     * separated by spaces.
     */
    final List<String> seen = new ArrayList<>();

    private BackendResponse send(TransportTask task, int port, List<Object> logs) throws IOException {
        return task.sendRequest(new HttpRequest(new URL("http://127.0.0.1:" + port + "/log"), new BatchRequest(logs), "k"));
    }

    @Test
    public void sendRequestPostsGzipJsonAndReadsEachReply() throws Exception {
        // Port 0 lets the system choose a free port, which is read back after the server starts.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try (GZIPInputStream in = new GZIPInputStream(ex.getRequestBody())) {
                seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Encoding") + " "
                        + ex.getRequestHeaders().getFirst("X-Goog-Api-Key") + " " + new String(in.readAllBytes(), "UTF-8"));
            }
            byte[] body = ((String) reply[2]).getBytes("UTF-8");
            if ((Boolean) reply[1]) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) { gz.write(body); }
                body = zipped.toByteArray();
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            if (reply[3] != null) ex.getResponseHeaders().add("Location", (String) reply[3]);
            // -1 tells HttpServer there is no body, which the redirect reply with an empty body
            // needs.
            ex.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // Writes a BatchRequest's logRequests under the key "logRequest". The IOException is
        // wrapped because the lambda cannot throw checked exceptions.
        ValueEncoder batch = (value, context) -> {
            try {
                ((JsonObjectEncoder) context).add("logRequest", ((BatchRequest) value).logRequests);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
        // Only BatchRequest has an encoder here; other values go through the encoder's own
        // handling, and Unencodable cannot be encoded by it.
        JsonEncoderConfig cfg = new JsonEncoderConfig(
                Collections.singletonMap(BatchRequest.class, batch), Collections.emptyMap(), null, true);
        TransportTask task = new TransportTask(new CctBackend(new DataEncoder(cfg), 5000), 7);
        try {
            reply = new Object[] {200, true, "{\"other\":[1],\"nextRequestMillis\":1234}", null};
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("a", 1);
            BackendResponse r = send(task, port, Arrays.asList(log));
            // The unknown "other" field is ignored, nextRequestMillis is read from the gunzipped
            // body, and with no Location the redirect is null.
            assertEquals("200 1234 null", r.code + " " + r.nextRequestMillis + " " + r.redirectUrl);
            // The request was POSTed gzip-compressed, with the key "k" as the API key header and
            // the batch as JSON.
            assertEquals("POST gzip k {\"logRequest\":[{\"a\":1}]}", seen.get(0));

            reply = new Object[] {200, false, "{\"nextRequestMillis\":\"99\"}", null};
            // A numeric string such as "99" is also accepted as nextRequestMillis.
            assertEquals(99L, send(task, port, new ArrayList<>()).nextRequestMillis);

            // A 302 with a Location header gives that URL as redirectUrl, even though the body is
            // empty.
            reply = new Object[] {302, false, "", "http://127.0.0.1:1/moved"};
            r = send(task, port, new ArrayList<>());
            assertEquals(302, r.code);
            assertEquals(new URL("http://127.0.0.1:1/moved"), r.redirectUrl);

            // On a 503, the nextRequestMillis in the body is not taken and stays 0.
            reply = new Object[] {503, false, "{\"nextRequestMillis\":5}", null};
            r = send(task, port, new ArrayList<>());
            assertEquals("503 0 null", r.code + " " + r.nextRequestMillis + " " + r.redirectUrl);

            assertEquals(400, send(task, port, Arrays.asList(new Unencodable())).code);
        } finally {
            server.stop(0);
        }
        int closed;
        // Binds a free port and then closes it, so that nothing listens there; the failed
        // connection is answered as 500.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        assertEquals(500, send(task, closed, new ArrayList<>()).code);
    }

    @Test
    public void executeCleansOldEventsOrReschedulesContextsWithEvents() {
        SchemaManager schema = new SchemaManager(RuntimeEnvironment.getApplication(), null);
        // The first supplier fixes the clock at 10000, and 3000 goes into the EventStoreConfig.
        SqliteEventStore store = new SqliteEventStore(() -> 10000L, () -> 0L, new EventStoreConfig(3000), schema);
        SQLiteDatabase db = store.getDb();
        db.execSQL("INSERT INTO transport_contexts(_id, backend_name, priority) VALUES (1,'a',0),(2,'b',1),(3,'c',2)");
        db.execSQL("INSERT INTO events(context_id, timestamp_ms) VALUES (1,6999),(1,7000),(2,100),(2,8000),(2,9000)");

        // Of the five events, the two stamped below 7000 (6999 and 100) are deleted, so execute
        // returns 2 and three events remain.
        assertEquals(2, new TransportTask(store, 4).execute());
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "events"));

        List<String> scheduled = new ArrayList<>();
        // The scheduler lambda records each call as backend name + priority + attempt + force, so
        // one string describes each reschedule.
        WorkInitializer init = new WorkInitializer(store,
                (ctx, attempt, force) -> scheduled.add(ctx.backendName + ctx.priority + attempt + force));
        // Only contexts a and b still hold events, so c is not scheduled; each is scheduled with
        // attempt 1 and force false, and execute returns null.
        assertNull(new TransportTask(init, 3).execute());
        // Sorted because the order in which the contexts are scheduled is not part of what is
        // checked.
        Collections.sort(scheduled);
        assertEquals(Arrays.asList("a01false", "b11false"), scheduled);

        // In this role, get() builds a new SqliteEventStore on every call; the stores are
        // different objects but share the injected SchemaManager.
        TransportTask provider = new TransportTask(InstanceFactory.create(schema), 0);
        SqliteEventStore made = (SqliteEventStore) provider.get();
        assertNotSame(made, provider.get());
        assertSame(schema, made.schemaManager);
    }

    @Test
    public void smallRolesDoWhatTheirMethodsName() throws Exception {
        TransportTask latch = new TransportTask(25);
        latch.onBackendResponse(); // kind 25 makes its own latch of 1
        assertEquals(0L, ((CountDownLatch) latch.target).getCount());
        for (int outcome = 0; outcome < 2; outcome++) {
            // In this role, both onFailure and onSuccess count the latch down to 0.
            TransportTask waiter = new TransportTask(new CountDownLatch(1), 5);
            if (outcome == 0) waiter.onFailure(new Exception()); else waiter.onSuccess("x");
            assertEquals(0L, ((CountDownLatch) waiter.target).getCount());
        }
        TransportTask pending = new TransportTask(23);
        pending.completePending();
        // completePending completes the TaskImpl held by the TransportTask this role creates as
        // its target.
        assertTrue(((TaskImpl) ((TransportTask) pending.target).target).isComplete());
        TaskSource source = new TaskSource();
        // A kind-24 task wraps a kind-1 task wrapped around the TaskSource; its onSuccess
        // completes the source's task.
        new TransportTask(new TransportTask(source, 1), 24).onSuccess("x");
        assertTrue(source.task.isComplete());
        // wrapList returns a task whose result is the list it was given.
        assertEquals(Arrays.asList(1, 2), new TransportTask(0).wrapList(Arrays.asList(1, 2)).getResult());

        TransportTask bytes = new TransportTask(1);
        bytes.addBytes(new byte[] {1, 2});
        bytes.addBytes(new byte[] {3});
        // Each addBytes call appends its bytes in order to the list held as target.
        assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3), bytes.target);

        // In this role, serialize and deserialize go through the wrapped t_2 built on Gson.
        TransportTask json = new TransportTask(new t_2(new Gson()), 3);
        assertEquals(new JsonPrimitive(5), json.serialize(5));
        assertEquals("a", json.<String>deserialize(new JsonPrimitive("a"), String.class));

        StringBuilder joined = new StringBuilder();
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("a", 1);
        entries.put("b", "x");
        Iterator<Map.Entry<?, ?>> it = (Iterator) entries.entrySet().iterator();
        // Each entry is appended as key=value, with the Joiner's "&" between entries and none at
        // the end.
        new TransportTask(new Joiner("&"), 1).appendEntries(joined, it);
        assertEquals("a=1&b=x", joined.toString());
    }
}

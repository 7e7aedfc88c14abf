/*
 * Gathers many roles in one class, picking the role by the kind code and the object kept in
 * target. The roles are Gson serialization and construction, a one-way binder call carrying
 * telemetry, gzip JSON uploads over HTTP, event-store cleanup and upload rescheduling, flow
 * collection, key=value joining, and several task and latch callbacks. Each method casts target to
 * the type its role needs, so the constructor and kind chosen decide which methods may be called.
 * Some kinds build linked objects: kind 23 holds a kind 26 instance whose target is a TaskImpl,
 * which completePending then completes.
 */
package app.receivers

import android.os.IBinder
import android.os.Parcel
import android.util.Log
import api.RemoteCall
import binder.ParcelWriter
import cct.BackendResponse
import cct.CctBackend
import clock.UptimeClock
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.bind.t_2
import dagger.internal.InstanceFactory
import encoders.EncodingException
import encoding.JsonEncoderConfig
import encoding.JsonObjectEncoder
import loader.ListLoader
import model.LogResponse
import net.HttpRequest
import persistence.EventStoreConfig
import persistence.SchemaManager
import persistence.SqliteEventStore
import persistence.TransportContextMapper
import runtime.TransportContext
import safeflow.SafeCollector
import scheduling.WorkInitializer
import service.LoggingClient
import service.LoggingServiceProxy
import support.LabelEntry
import support.LabelInfo
import support.Logging
import synchronization.CriticalSection
import tasks.OnFailureListener
import tasks.OnSuccessListener
import tasks.ResponseListener
import tasks.TaskImpl
import tasks.TaskSource
import telemetry.TelemetryData
import text.Joiner
import text.SplitStrategy
import text.Splitter
import text.SplittingIterator
import time.WallClock
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.inject.Provider
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Methods cast target without checking it first, so using a method with an instance built for
 * another role throws ClassCastException.
 */
class TransportTask : CriticalSection,
    Provider<Any>,
    ObjectConstructor<Any?>,
    RemoteCall,
    JsonSerializationContext,
    JsonDeserializationContext,
    Flow<Any?>,
    OnSuccessListener,
    OnFailureListener,
    ResponseListener,
    SplitStrategy {

    // 按 kind 区分本实例承担的角色
    @JvmField
    val kind: Int

    /**
     * Holds the object the current role works on. The (kind, flag) constructor leaves it null.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(loader: ListLoader?, flags: Int, extra: Int) {
        kind = 16
        target = loader
    }

    /**
     * Kind 21: the suspend block is stored here and run by collect each time the flow is
     * collected.
     */
    constructor(block: suspend (FlowCollector<Any?>) -> Unit) {
        kind = 21
        target = block
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 23 nests a kind 26 instance so completePending can reach its TaskImpl two levels
        // down. Kind 25 gets a one-count latch, and any other kind gets the byte list that
        // addBytes fills.
        target = when (kind) {
            23 -> TransportTask(26)
            25 -> CountDownLatch(1)
            26 -> TaskImpl()
            else -> ArrayList<Byte>()
        }
    }

    /**
     * A CountDownLatch at zero ignores further countDown calls, so only the first of
     * onBackendResponse, onFailure or onSuccess releases waiting threads.
     */
    override fun onBackendResponse() {
        (target as CountDownLatch).countDown()
    }

    override fun accept(client: Any?, completion: Any?) {
        val loggingClient = client as LoggingClient
        val taskSource = completion as TaskSource
        val service = loggingClient.o() as LoggingServiceProxy
        val data = Parcel.obtain()
        data.writeInterfaceToken(service.descriptor)
        ParcelWriter.writeParcelable(data, target as TelemetryData)
        try {
            // A one-way call needs no reply parcel. If transact throws, the parcel is still
            // recycled and the task result is never set.
            service.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
        // The result is set as soon as transact returns. With FLAG_ONEWAY that means the call was
        // handed to binder, not that the remote side has handled it.
        taskSource.task.setResult(null)
    }

    override fun invoke(splitter: Splitter, sequence: CharSequence): Iterator<*> =
        SplittingIterator(this, splitter, sequence, 0)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // The collector is wrapped with the calling coroutine's context before the stored block
        // runs. releaseIntercepted sits in finally, so it runs on normal end, on exception and on
        // cancellation alike.
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (target as suspend (FlowCollector<Any?>) -> Unit)(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    @Throws(IOException::class)
    fun appendEntries(builder: StringBuilder, iterator: Iterator<Map.Entry<*, *>>) {
        // Writes entries as key=value, with joiner.separator only between entries; e.g. a→1 and
        // b→2 with separator ", " give "a=1, b=2". An empty iterator appends nothing and never
        // casts target.
        if (iterator.hasNext()) {
            val entry = iterator.next()
            val joiner = target as Joiner
            builder.append(Joiner.toCharSequence(entry.key))
            builder.append("=")
            builder.append(Joiner.toCharSequence(entry.value))
            while (iterator.hasNext()) {
                builder.append(joiner.separator)
                val nextEntry = iterator.next()
                builder.append(Joiner.toCharSequence(nextEntry.key))
                builder.append("=")
                builder.append(Joiner.toCharSequence(nextEntry.value))
            }
        }
    }

    /**
     * deserialize and both serialize overloads forward to the c member of the t_2 target, so all
     * three need that target.
     */
    override fun <T> deserialize(json: JsonElement?, typeOfT: Type?): T {
        return (target as t_2).c.fromJson(json, typeOfT)
    }

    override fun construct(): Any? {
        val type = target as Class<*>
        return try {
            // UnsafeAllocator creates the object without running any constructor, so its fields
            // hold default values until something fills them. Any failure is rethrown with the
            // type named.
            UnsafeAllocator.INSTANCE.newInstance(type)
        } catch (e: Exception) {
            throw RuntimeException(
                "Unable to create instance of $type. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                e
            )
        }
    }

    override fun execute(): Any? {
        when (kind) {
            4 -> {
                // 删除早于保留期限的事件
                val store = target as SqliteEventStore
                // The cutoff is the current time minus the clean-up age; e.g. time 1,000,000 and
                // age 600,000 give 400,000. Rows with timestamp_ms below that are deleted, and
                // their count is returned.
                val cutoff = store.clock.getTime() - store.config.eventCleanUpAge
                val db = store.getDb()
                var deletedRows: Int
                db.beginTransaction()
                try {
                    deletedRows = db.delete(
                        "events",
                        "timestamp_ms < ?",
                        arrayOf(cutoff.toString())
                    )
                    // The delete is committed only if this line is reached. If delete throws,
                    // endTransaction in finally rolls it back.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                return deletedRows
            }

            else -> {
                // 为仍有事件的传输上下文重新安排上传任务
                val initializer = target as WorkInitializer
                val store = initializer.store as SqliteEventStore
                val database = store.getDb()
                database.beginTransaction()
                val contexts: List<TransportContext>
                try {
                    // distinct returns each context once however many events it has, so each one
                    // is scheduled once per run, after the transaction has ended.
                    contexts = SqliteEventStore.tryWithCursor(
                        database.rawQuery(
                            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                            arrayOf()
                        ),
                        TransportContextMapper.INSTANCE
                    ) as List<TransportContext>
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                for (transportContext in contexts) {
                    initializer.scheduler.schedule(transportContext, 1, false)
                }
                return null
            }
        }
    }

    // 以 gzip 压缩的 JSON 发送批量请求
    @Throws(IOException::class)
    fun sendRequest(request: HttpRequest): BackendResponse {
        val backend = target as CctBackend
        val endpoint = request.url
        Logging.debug("CctTransportBackend", "Making request to: %s", endpoint)
        val conn = endpoint.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30,000 ms while the read timeout comes from the backend.
        // Redirects are not followed, so 301, 302 and 307 reach the status check below.
        conn.connectTimeout = 30000
        conn.readTimeout = backend.readTimeout
        conn.doOutput = true
        conn.instanceFollowRedirects = false
        conn.requestMethod = "POST"
        conn.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        conn.setRequestProperty("Content-Encoding", "gzip")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept-Encoding", "gzip")
        val key = request.apiKey
        if (key != null) {
            conn.setRequestProperty("X-Goog-Api-Key", key)
        }
        // Failures while connecting or writing become a response instead of an exception: connect
        // and unknown-host errors give 500, encoding and other I/O errors give 400. The two
        // connection catches must stay ahead of IOException, which they extend, or they would be
        // reported as 400.
        try {
            conn.outputStream.use { os ->
                GZIPOutputStream(os).use { gos ->
                    val dataEncoder = backend.encoder
                    val body = request.body
                    val output = BufferedWriter(OutputStreamWriter(gos))
                    val config = dataEncoder.target as JsonEncoderConfig
                    val jsonEncoder = JsonObjectEncoder(output, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues)
                    jsonEncoder.encode(body)
                    jsonEncoder.finish()
                    // This flush must run before the use blocks close the gzip stream, which
                    // completes the compressed data when it closes.
                    jsonEncoder.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0)
        } catch (e: EncodingException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0)
        } catch (e: IOException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0)
        }

        // Reading the status is outside the try, so an IOException here propagates to the caller.
        val responseCode = conn.responseCode
        Log.i("TransportRuntime.CctTransportBackend", "Status Code: $responseCode")
        Log.i(
            "TransportRuntime.CctTransportBackend",
            "Content-Type: " + conn.getHeaderField("Content-Type")
        )
        Log.i(
            "TransportRuntime.CctTransportBackend",
            "Content-Encoding: " + conn.getHeaderField("Content-Encoding")
        )
        if (responseCode != 302 && responseCode != 301 && responseCode !=
            307
        ) {
            val nextRequestMillis: Long
            // A code that is neither a redirect nor 200 returns at once, with no body read and
            // nextRequestMillis 0.
            if (responseCode != 200) return BackendResponse(responseCode, null, 0)
            val input = conn.inputStream
            try {
                // The body is decompressed only when the server marks it gzip, and it is read only
                // for nextRequestMillis. Both the decoded and the raw stream are closed on every
                // path.
                val inputStream: InputStream = if ("gzip" == conn.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(input)
                } else {
                    input
                }
                try {
                    nextRequestMillis = LogResponse.fromJson(BufferedReader(InputStreamReader(inputStream))).nextRequestMillis
                    return BackendResponse(responseCode, null, nextRequestMillis)
                } finally {
                    inputStream.close()
                }
            } finally {
                input?.close()
            }
        } else {
            val location = conn.getHeaderField("Location")
            // For a redirect the body is not read; the Location URL is returned with
            // nextRequestMillis 0.
            return BackendResponse(responseCode, URL(location), 0)
        }
    }

    fun completePending() {
        ((target as TransportTask).target as TaskImpl).trySetResult(null)
    }

    override fun get(): Any {
        // Each call builds a new SqliteEventStore; only the schema manager comes from the injected
        // factory.
        return SqliteEventStore(
            WallClock(5),
            UptimeClock(5),
            EventStoreConfig.DEFAULT,
            (target as InstanceFactory<*>).get() as SchemaManager
        )
    }

    fun getPriority(): Int {
        // Kind 18 reads a LabelEntry and every other kind a LabelInfo. getLabel and getLimit
        // follow the same split.
        return when (kind) {
            18 -> (target as LabelEntry).priority
            else -> (target as LabelInfo).priority
        }
    }

    fun getLabel(): String? {
        return when (kind) {
            18 -> (target as LabelEntry).label
            else -> (target as LabelInfo).label
        }
    }

    fun getLimit(): Int {
        return when (kind) {
            18 -> (target as LabelEntry).limit
            else -> (target as LabelInfo).limit
        }
    }

    fun wrapList(value: Any?): TaskImpl {
        val list = value as List<*>?
        val task = TaskImpl()
        // The returned task is already complete, with the list as its result. A null value is
        // accepted and stored as null.
        task.setResult(list)
        return task
    }

    fun addBytes(bytes: ByteArray) {
        // Each byte is boxed and appended in order to the list made by the kind-based constructor;
        // an empty array adds nothing.
        for (byte in bytes) {
            (target as ArrayList<Byte>).add(byte)
        }
    }

    override fun onFailure(exception: Exception?) {
        (target as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        when (kind) {
            // Kind 24 marks done the task of the TaskSource held one level down. Every other kind
            // releases the latch, as onFailure does.
            24 -> ((target as TransportTask).target as TaskSource).task.markDone()
            else -> (target as CountDownLatch).countDown()
        }
    }

    override fun serialize(src: Any?): JsonElement {
        return (target as t_2).c.toJsonTree(src)
    }

    override fun serialize(src: Any?, typeOfSrc: Type?): JsonElement {
        return (target as t_2).c.toJsonTree(src, typeOfSrc)
    }
}

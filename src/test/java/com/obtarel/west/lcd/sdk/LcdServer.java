/*
 * Serves as a JUnit rule that runs a local HTTP server in place of the LCD API and starts the SDK
 * under Robolectric against it. before() starts the SDK first and only then writes the server's
 * port into DeviceInfo's apiUrl. startSdk nulls DeviceInfo's instance, so an apiUrl written
 * earlier would sit on an object that field no longer holds. Tests queue answers per path with
 * answer(), read the logged requests, and use await() or call() to drive the main looper until an
 * asynchronous callback has run.
 */
package com.obtarel.west.lcd.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.unity.UnityEventHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the SDK as Unity would, and the LCD API on 127.0.0.1 (port 0) answering what the test gives. */
public final class LcdServer extends ExternalResource {

    /**
     * Bytes installed as the package's only signing signature before the SDK starts.
     */
    private static final byte[] CERT = "game-release-certificate".getBytes(StandardCharsets.UTF_8);

    /** Each request: "METHOD /path?query [session=id] [body]". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by URI path without the query string; every access synchronizes on the map because the
     * handler runs on the server's thread while tests queue answers on theirs.
     */
    private final Map<String, Deque<String[]>> answers = new HashMap<>();
    private HttpServer server;
    public Activity activity;

    @Override
    protected void before() throws Exception {
        activity = startSdk();
        // Port 0 lets the system pick a free port; the real one is read back from getAddress()
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        setDeviceInfo("apiUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Signs the package as the installer would, then starts the SDK as Unity does. */
    public static Activity startSdk() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .signatures = new Signature[] {new Signature(CERT)};
        // Nulling the static instance drops any settings an earlier test wrote, so each test
        // starts from whatever LCDSDK.init sets up.
        setDeviceInfo("instance", null);
        // Cleared before init so that any message the SDK sends to Unity during start-up is
        // counted by the test.
        UnityPlayer.received.clear();
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        LCDSDK.init(activity, UnityEventHandler.getInstance());
        return activity;
    }

    /** Sets DeviceInfo's instance, or a field of it (the lcd.json settings). */
    public static void setDeviceInfo(String name, Object value) throws Exception {
        Field instance = DeviceInfo.class.getDeclaredField("instance");
        Field field = DeviceInfo.class.getDeclaredField(name);
        instance.setAccessible(true);
        field.setAccessible(true);
        // When name is "instance" the field is static, so the target object passed to set is
        // ignored and the static field itself is replaced.
        field.set(instance.get(null), value);
    }

    /** Queues an answer for a path; the last one given repeats. */
    public LcdServer answer(String path, int status, String body) {
        synchronized (answers) {
            answers.computeIfAbsent(path, p -> new ArrayDeque<>()).add(new String[] {"" + status, body});
        }
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String session = ex.getRequestHeaders().getFirst("X-LCD-Session");
        // The logged line leaves out the session part when the X-LCD-Session header is absent and
        // the body part when the body is empty, so tests can compare whole strings such as "GET
        // /bank/balance".
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (session == null ? "" : " session=" + session)
                + (body.isEmpty() ? "" : " " + body));
        String[] a;
        synchronized (answers) {
            Deque<String[]> q = answers.get(ex.getRequestURI().getPath());
            // An unknown path gets 404 with "{}". A queue of two or more answers is polled, and a
            // single remaining answer is only peeked so it repeats.
            a = q == null ? new String[] {"404", "{}"} : q.size() > 1 ? q.poll() : q.peek();
        }
        byte[] out = a[1].getBytes(StandardCharsets.UTF_8);
        // The status is stored as text and parsed back here; the length sent is the byte count of
        // the UTF-8 body.
        ex.sendResponseHeaders(Integer.parseInt(a[0]), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Runs the UI thread until done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds, failing the test with "no answer in time" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        // Idles once before the first check, so work already posted to the main looper runs even
        // when done is true from the start.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A callback's answer. */
    public interface Done {
        /**
         * The arguments become the array that call() returns, in the order the callback passed
         * them.
         */
        void with(Object... values);
    }

    /** Starts a request and returns what its callback gave. */
    public static Object[] call(Consumer<Done> request) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The callback's varargs array is stored as is; await then keeps the looper running until
        // that array is non-null.
        request.accept(answer::set);
        await(() -> answer.get() != null);
        return answer.get();
    }
}

package com.briralio.platcarc;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: stubs/backend run by node, MockWebServer answering by path, screens, toasts. */
final class JobSupport {

    private static long time;

    private JobSupport() {
    }

    /** stubs/backend on a free port once started, its log lines kept; stopped after the test. */
    static final class StandIn extends ExternalResource {
        final List<String> log = new CopyOnWriteArrayList<>();
        private Process process;

        /** Starts it and returns its address. */
        String start() throws Exception {
            ProcessBuilder pb = new ProcessBuilder("node", "server.js").directory(new File("stubs/backend"))
                    .redirectErrorStream(true);
            pb.environment().put("PORT", "0");
            process = pb.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:\\d+").matcher(String.valueOf(in.readLine()));
            assertTrue("stand-in did not start", m.find());
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        log.add(line);
                    }
                } catch (Exception ended) {
                    log.add(ended.toString());
                }
            });
            reader.setDaemon(true);
            reader.start();
            return m.group() + "/";
        }

        /** Waits (running the main looper) for a log line where {@code regex} is found. */
        void await(String regex) {
            Pattern p = Pattern.compile(regex);
            TestSupport.waitUntil(() -> log.stream().anyMatch(l -> p.matcher(l).find()));
        }

        @Override
        protected void after() {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** Stores driver 1 pointing at {@code url}, opens MainActivity and shows the screen of drawer row {@code row}. */
    static MainActivity open(String url, int row) {
        TestSupport.storeDriver(url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectItem(row);
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** A GPS fix at ({@code lat}, -77.5), each one 10 s after the last, delivered. */
    static void fix(double lat, Float speed, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-77.5);
        l.setAccuracy(accuracy);
        if (speed != null) {
            l.setSpeed(speed);
        }
        time += 10_000;
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1_000_000);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the toast with string {@code id}, then forgets the toasts shown. */
    static void toast(int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Answers each path prefix with its answers in turn (the last one repeats); anything else gets "{}". */
    static MockWebServer byPath(MockWebServer server, Object... pathsAndAnswers) {
        Map<String, Deque<MockResponse>> answers = new LinkedHashMap<>();
        for (int i = 0; i < pathsAndAnswers.length; i += 2) {
            Deque<MockResponse> queue = answers.computeIfAbsent((String) pathsAndAnswers[i], k -> new ArrayDeque<>());
            Object answer = pathsAndAnswers[i + 1];
            queue.add(answer instanceof MockResponse ? (MockResponse) answer : new MockResponse().setBody((String) answer));
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, Deque<MockResponse>> e : answers.entrySet()) {
                    if (request.getPath().startsWith(e.getKey())) {
                        return e.getValue().size() > 1 ? e.getValue().poll() : e.getValue().peek();
                    }
                }
                return new MockResponse().setBody("{}");
            }
        });
        return server;
    }

    static MockResponse failure() {
        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
    }

    /** The next request the app sent to a path starting with {@code path}, skipping others. */
    static RecordedRequest take(MockWebServer server, String path) throws InterruptedException {
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith(path)) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path);
    }
}

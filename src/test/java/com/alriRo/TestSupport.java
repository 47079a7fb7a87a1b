package com.alriRo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** Shared by the tests: waiting for the screens' background work, and a service that can't be reached. */
public final class TestSupport {

    /** Runs the main looper (200 ms a step, for delayed messages) until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs r while HTTP goes through a proxy on a closed port, so that the service can't be reached. */
    public static void withoutService(Runnable r) throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        try {
            r.run();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static int closedPort() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    private static String unreachable;
    private static InetSocketAddress refused;

    /** Runs r while requests whose address holds part can't reach the service (needs noNetworkOnMainThread). */
    public static void withoutService(String part, Runnable r) throws IOException {
        refused = new InetSocketAddress("127.0.0.1", closedPort());
        unreachable = part;
        try {
            r.run();
        } finally {
            unreachable = null;
        }
    }

    /** A rule: while a test runs, an HTTP connection on the main thread throws, as the platform does. */
    public static TestRule noNetworkOnMainThread() {
        ProxySelector system = ProxySelector.getDefault();
        return new ExternalResource() {
            @Override
            protected void before() {
                ProxySelector.setDefault(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        if (Looper.getMainLooper().isCurrentThread()) {
                            throw new NetworkOnMainThreadException();
                        }
                        if (unreachable != null && uri.toString().contains(unreachable)) {
                            return List.of(new Proxy(Proxy.Type.HTTP, refused));
                        }
                        return system.select(uri);
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress address, IOException e) {
                        system.connectFailed(uri, address, e);
                    }
                });
            }

            @Override
            protected void after() {
                ProxySelector.setDefault(system);
            }
        };
    }
}

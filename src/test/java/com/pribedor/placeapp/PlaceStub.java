package com.pribedor.placeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/PlaceServiceStub.java on a free port with a test data file and points the app at it:
 * the web service through placeapp.ws.url, content files through the JVM's http proxy.
 */
public final class PlaceStub {

    private static Process sProcess;

    /** Starts a fresh stand-in loaded with the data file (a path from the project's root). */
    public static void start(String dataFile) throws Exception {
        stop();
        sProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/PlaceServiceStub.java", "0", dataFile)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        URL url = new URL(new BufferedReader(new InputStreamReader(sProcess.getInputStream())).readLine());
        System.setProperty("placeapp.ws.url", url.toString());
        System.setProperty("http.proxyHost", url.getHost());
        System.setProperty("http.proxyPort", String.valueOf(url.getPort()));
    }

    public static void stop() throws InterruptedException {
        if (sProcess != null) {
            sProcess.destroy();
            sProcess.waitFor();
            sProcess = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}

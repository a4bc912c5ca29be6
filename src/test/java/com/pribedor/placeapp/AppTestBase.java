package com.pribedor.placeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.activities.MainActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.fragments.intranet.LoginFragment;
import com.pribedor.placeapp.services.UpdateService;
import com.sollatra.etam.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stubs/PlaceServiceStub.java on a free port, loaded with the test
 * data file, and points the app at it: the web service through placeapp.ws.url, content files
 * through the JVM's http proxy.
 */
public abstract class AppTestBase {

    private static Process sProcess;

    @Before
    public void startStub() throws Exception {
        start(dataFile());
    }

    @After
    public void stopStub() throws Exception {
        stop();
        // The loader and the screens' static state outlive the test's application.
        ImageLoader.getInstance().destroy();
        IntranetDashboardFragment.CONFIGS = null;
        GroupDashboardActivity.GROUP = null;
    }

    /** The data file the stand-in loads, a path from the project's root. */
    protected String dataFile() {
        return "src/test/resources/place.xml";
    }

    static void start(String dataFile) throws Exception {
        stop();
        sProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/PlaceServiceStub.java", "0", dataFile)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        URL url = new URL(new BufferedReader(new InputStreamReader(sProcess.getInputStream())).readLine());
        System.setProperty("placeapp.ws.url", url.toString());
        System.setProperty("http.proxyHost", url.getHost());
        System.setProperty("http.proxyPort", String.valueOf(url.getPort()));
    }

    static void stop() throws InterruptedException {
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

    /** Starts the app on its sign-in screen. */
    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the service the app started, as the system does once the app's start has returned. */
    protected static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    /** Types the credentials on the sign-in screen and taps sign in. */
    protected static void typeSignIn(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Starts the app and signs Anna in; returns once the intranet shows. */
    protected static MainActivity signIn() throws InterruptedException {
        return signIn("anna@place.example", "demo1234");
    }

    /** Starts the app and signs the member in; returns once the intranet shows. */
    protected static MainActivity signIn(String email, String password) throws InterruptedException {
        MainActivity activity = launch();
        typeSignIn(activity, email, password);
        waitFor(() -> !(activity.getSupportFragmentManager()
                .findFragmentById(R.id.frm_main_content) instanceof LoginFragment));
        return activity;
    }
}

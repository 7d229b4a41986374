package tw.com.brideren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import clinicstub.ClinicServer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

/**
 * The host's part: the clinic's stand-in server and the device's network, which sends
 * https://HOST/PATH to it as http://127.0.0.1:PORT/HOST/PATH. Both are set up once per JVM.
 */
public final class Host {
    public static final ClinicServer server;

    static {
        try {
            server = new ClinicServer();
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", server.port(), "/" + u.getHost() + u.getFile()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Host() {
    }

    /** Runs the main looper until the condition holds (background tasks call back through it). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}

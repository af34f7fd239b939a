package jp.go.cyvera.kaigaianzen01;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** What the tests and the start class need of the host: Android's part, played by Robolectric. */
public final class AppHost {
    public static final Path BUNDLED_DATA = Paths.get("src/main/bundled/data/xml_data");

    private AppHost() {
    }

    /** Starts the stand-in server over folder and points the app's server addresses at it. */
    public static StandInServer startServer(Path folder) throws IOException {
        StandInServer server = new StandInServer(folder);
        System.setProperty("kaigaianzen.server.origin", server.origin());
        return server;
    }

    /** Runs the main looper, as Android would, until condition holds or timeoutMillis pass. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The titles of the dialogs shown so far. */
    public static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
        return titles;
    }

    /** Waits for the app's location thread to listen, then gives it a fix. */
    public static boolean sendFix(LocationManager manager, double latitude, double longitude) {
        if (!idleUntil(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty(), 5000)) {
            return false;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        return true;
    }
}

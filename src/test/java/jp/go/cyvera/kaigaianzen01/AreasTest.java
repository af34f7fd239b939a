/*
 * Robolectric tests of the location-area feature. A fix leads to area files being copied into the
 * data folder's gps directory and the top page being reloaded. More than ten codes are capped at
 * ten with a warning. MapPositionResolver turns coordinates into codes through the country code
 * map. A missing fix gives a failure dialog, and location permission is requested on the first
 * run.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AreasTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the app fills with area files for the current fix.
     */
    private final File gps = new File(AppHost.dataDir(app), "gps");
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @After
    public void settle() {
        AppHost.settle();
    }

    private TopPageActivity startWithLocation() {
        // With both permissions granted no request interrupts the flow, and with no network the
        // update is not tried.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        AppHost.noNetwork(app);
        return Robolectric.buildActivity(TopPageActivity.class).setup().get();
    }

    @Test
    public void aFixCopiesTheAreasAroundItToGpsAndReloadsThePage() throws Exception {
        TopPageActivity top = startWithLocation();
        WebView webView = top.findViewById(R.id.webview_top);
        // Waits for the first load, then moves the WebView away so a later index.html load can
        // only come from the reload after the fix.
        AppHost.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 2000);
        webView.loadUrl("about:blank");

        assertTrue(AppHost.sendFix(locations, 48.86, 2.35));
        assertTrue(AppHost.idleUntil(() -> gps.list().length > 0
                && shadowOf(webView).getLastLoadedUrl().endsWith("/data/xml_data/index.html"), 5000));
        // The one area at this fix gets the first numbered name and the bytes of hs_001.xml.
        assertArrayEquals(new String[] {"itemDetail01.xml"}, gps.list());
        assertArrayEquals(Files.readAllBytes(new File(AppHost.dataDir(app), "hs/hs_001.xml").toPath()),
                Files.readAllBytes(new File(gps, "itemDetail01.xml").toPath()));
    }

    @Test
    public void elevenOrMoreCodesAreCutToTenWithAWarning() throws Exception {
        startWithLocation();
        // A map of twelve side-by-side areas around longitude -178, latitude 0 (x 100, y 4181).
        Bitmap map = Bitmap.createBitmap(200, 4300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            // Column x gets code 1 + (x - 56) / 7, clamped to 1..12. For example, x 100 gives 1 +
            // 44 / 7 = 7, and x 133 and beyond give 12.
            int code = Math.max(1, Math.min(12, 1 + (x - 56) / 7));
            for (int y = 0; y < 4300; y++) {
                // The code sits in the blue channel of an opaque pixel, with red and green left
                // zero.
                map.setPixel(x, y, 0xFF000000 | code);
            }
        }
        // Overwrites the map that the first start copied into the files folder.
        try (FileOutputStream out = app.openFileOutput("country_code_map.png", Context.MODE_PRIVATE)) {
            map.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] area = Files.readAllBytes(new File(AppHost.dataDir(app), "hs/hs_001.xml").toPath());
        // Copies of hs_001.xml give codes 5 to 12 area files too, so each code in the map has one.
        for (int code = 5; code <= 12; code++) {
            Files.write(new File(AppHost.dataDir(app), String.format("hs/hs_%03d.xml", code)).toPath(), area);
        }

        assertTrue(AppHost.sendFix(locations, 0, -178));
        assertTrue(AppHost.idleUntil(() -> AppHost.dialog(app.getString(R.string.gps_get_over_title)) != null, 5000));
        assertTrue(AppHost.idleUntil(() -> gps.list().length == 10, 2000));
        String[] names = gps.list();
        Arrays.sort(names);
        // Sorted, the tenth name is itemDetail10.xml, so numbering starts at 01 and uses two
        // digits.
        assertEquals("itemDetail10.xml", names[9]);
    }

    @Test
    public void theMapGivesTheAreaAtAFixAndNoneAtAListedCellOrWithoutTheMap() throws Exception {
        MapPositionResolver resolver = new MapPositionResolver(app);
        // Before unpacking there is no map file, and the result is an empty list rather than an
        // error.
        assertEquals(Collections.emptyList(), resolver.getCodesForLatLon(2.35, 48.86));
        AppHost.unpackBundledData(app);
        // The arguments run opposite to sendFix's latitude, longitude order and give code 1,
        // matching the fix in the first test.
        assertEquals(Collections.singletonList(1), resolver.getCodesForLatLon(2.35, 48.86));
        assertEquals(Collections.singletonList(4), resolver.getCodesForLatLon(151.2, -33.87));
        assertEquals(Collections.emptyList(), resolver.getCodesForLatLon(131.861, 37.2374));
    }

    @Test
    public void noFixInTimeGivesTheLocationFailure() {
        startWithLocation();
        // No fix is ever sent, so the failure dialog comes from the location wait running out; up
        // to 8 seconds are allowed.
        assertTrue(AppHost.idleUntil(() -> AppHost.dialog(app.getString(R.string.gps_get_location_fail_title)) != null, 8000));
    }

    @Test
    public void locationPermissionIsAskedOnTheFirstRun() {
        // Only notifications are granted, which leaves fine location as the one permission to ask
        // for.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.noNetwork(app);
        TopPageActivity top = Robolectric.buildActivity(TopPageActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> shadowOf(top).getLastRequestedPermission() != null, 3000));
        List<String> asked = Arrays.asList(shadowOf(top).getLastRequestedPermission().requestedPermissions);
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), asked);
    }
}

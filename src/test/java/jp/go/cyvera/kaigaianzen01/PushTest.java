/*
 * Drives the push path under Robolectric and checks what it leaves behind: the XML files under the
 * app's data folder and the notifications posted. A raw notice string goes to
 * MyFirebaseMessagingService as a received intent, and then a location fix is sent. In
 * NOTICE_FOR_001 the notice is fixed-width: one type character, 80 area-flag characters (78 zeros
 * and "01"), a ten-digit date, a six-digit id, and then the text. A notice for the area around the
 * fix lands in gpspush, and a notice for a saved favorite lands in push. Each folder pushes its
 * older files down and keeps a fixed count.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jp.go.cyvera.kaigaianzen01.common.NotifyFileManager;
import jp.go.cyvera.kaigaianzen01.common.NotifyXmlBuilder;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** Type 1, area 001 flagged, 2026/08/01 09:00, id 012345. */
    private static final String NOTICE_FOR_001 = "1" + "0".repeat(78) + "01" + "2608010900" + "012345" + "テスト情報";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File data = AppHost.dataDir(app);
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void unpack() throws Exception {
        // Fine location is granted because receive asserts that its fix reaches a listener.
        AppHost.unpackBundledData(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void settle() {
        AppHost.settle();
    }

    /** Hands the service a push message and the location check a fix. */
    private void receive(String notice, double latitude, double longitude) {
        // Each call builds a fresh service through Robolectric.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The notice travels in the "default" extra of the intent.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", notice));
        // False would mean no listener took the fix, so the notice could never be matched to a
        // place.
        assertTrue(AppHost.sendFix(locations, latitude, longitude));
        // This wait is asserted, so a location check that never writes into gps fails the test
        // here.
        assertTrue(AppHost.idleUntil(() -> new File(data, "gps").list().length > 0, 5000));
        // This wait is not asserted, because the no-area test expects no notification at all.
        AppHost.idleUntil(() -> !shownNotifications().isEmpty(), 2000);
    }

    private List<Notification> shownNotifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Writes "old 1" to "old N" as Notify01.xml upward, so each test can see how far every old
     * file moved. The folder must already exist.
     */
    private void fill(String folder, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            Files.write(new File(data, String.format("%s/Notify%02d.xml", folder, i)).toPath(), ("old " + i).getBytes());
        }
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(data, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aNoticeForTheAreaAroundTheDeviceGoesToGpspushAndIsShown() throws Exception {
        // With ten old files in place, the new notice must take Notify01 and shift the rest down.
        // So old 1 ends in Notify02, old 9 ends in Notify10, old 10 drops out, and the count stays
        // 10.
        fill("gpspush", 10);
        receive(NOTICE_FOR_001, 48.86, 2.35);

        // The date 2608010900 must come out as 2026/08/01 09:00, and the id must appear inside the
        // link.
        String xml = read("gpspush/Notify01.xml");
        assertTrue(xml, xml.contains("<Id>001</Id>"));
        assertTrue(xml, xml.contains("<category>危険情報</category>"));
        assertTrue(xml, xml.contains("<pubDate>2026/08/01 09:00</pubDate>"));
        assertTrue(xml, xml.contains("<title>テスト情報</title>"));
        assertTrue(xml, xml.contains("<link><![CDATA[https://www.travel-safety.example/sp/info/pchazardspecificinfo_20012345.html]]></link>"));
        assertEquals(10, new File(data, "gpspush").list().length);
        assertEquals("old 1", read("gpspush/Notify02.xml"));
        assertEquals("old 9", read("gpspush/Notify10.xml"));

        // The text is "【category】date" with the title on the next line.
        Notification shown = shownNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("【危険情報】2026/08/01 09:00\nテスト情報", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aNoticeForAFavoriteOnlyGoesToPushWhichKeepsFive() throws Exception {
        // The favorite is stored in the page script's form, a JSON list of [code, name] pairs.
        new PreferenceStore().saveFavoritesList(app, "[[\"001\",\"フランス\"]]");
        fill("push", 5);
        // The fix is not around area 001, as the empty gpspush check confirms, so only the
        // favorite can route this notice.
        receive(NOTICE_FOR_001, 13.75, 100.5);

        assertTrue(read("push/Notify01.xml").contains("<Id>001</Id>"));
        // push keeps five files, so old 4 moves to Notify05 and old 5 is dropped.
        assertEquals(5, new File(data, "push").list().length);
        assertEquals("old 4", read("push/Notify05.xml"));
        assertEquals(0, new File(data, "gpspush").list().length);
        assertEquals(1, shownNotifications().size());
    }

    @Test
    public void aNoticeThatFlagsNoAreaWritesAndShowsNothing() {
        // Eighty zero flags name no area.
        receive("1" + "0".repeat(80) + "2608010900" + "012345" + "テスト情報", 48.86, 2.35);
        // The condition is never true, so only the 500 ms limit ends this wait, which gives any
        // late write time to appear.
        AppHost.idleUntil(() -> false, 500);

        assertEquals(0, new File(data, "gpspush").list().length);
        assertEquals(0, new File(data, "push").list().length);
        assertTrue(shownNotifications().isEmpty());
    }

    @Test
    public void clearingNoticesWhoseFoldersDoNotExistYetDoesNothing() {
        // File.delete removes a directory only when it is empty, so this also shows that both
        // unpacked folders start empty. The && skips the second delete if the first one fails.
        assertTrue(new File(data, "push").delete() && new File(data, "gpspush").delete());
        // Both calls must return without throwing and must not recreate the missing folders.
        NotifyFileManager.deleteNotifyFiles(app);
        NotifyFileManager.deleteGpsNotifyFiles(app);
        assertFalse(new File(data, "push").exists());
    }

    @Test
    public void typeNineNoticesHaveTheirOwnNameTitleLinkAndText() throws Exception {
        // Type 9 text is split at <br> into a name and a title. The builder returns the XML first
        // and the notification text second.
        String[] built = NotifyXmlBuilder.buildNotifyXml(app, NotifyXmlBuilder.parseSafetyNotice(
                "9" + "0".repeat(78) + "01" + "2608010900" + "012345" + "在フランス大使館<br>注意喚起"), "001");

        assertTrue(built[0], built[0].contains("<Name>在フランス大使館</Name>"));
        assertTrue(built[0], built[0].contains("<category>領事メール</category>"));
        assertTrue(built[0], built[0].contains("<title>注意喚起</title>"));
        // The type-9 link carries the id without its leading zero: 012345 becomes 12345.
        assertTrue(built[0], built[0].contains("<![CDATA[https://www.travel-safety.example/od/ryojiMailDetail.html?keyCd=12345]]>"));
        // Unlike type 1, this text puts the name in brackets and the date on its own line.
        assertEquals("【在フランス大使館】\n2026/08/01 09:00\n注意喚起", built[1]);
    }
}

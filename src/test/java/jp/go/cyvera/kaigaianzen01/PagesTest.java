/*
 * Robolectric tests of the app's WebView pages. They cover registering areas from the safety info
 * page into the Regist database, and the my-travel page that copies stored areas into numbered
 * files and deletes them. They also cover the address, info and tora pages opened from links, and
 * links that leave the app. Bundled data is unpacked before each test. follow feeds links straight
 * to a WebView's client and clickOk answers dialogs. Results are read from started intents, loaded
 * URLs, the database and files.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jp.go.cyvera.kaigaianzen01.activity.AddressActivity;
import jp.go.cyvera.kaigaianzen01.activity.InfoPageActivity;
import jp.go.cyvera.kaigaianzen01.activity.MyTravelPageActivity;
import jp.go.cyvera.kaigaianzen01.activity.SafetyInfoPageActivity;
import jp.go.cyvera.kaigaianzen01.activity.ToraPageActivity;
import jp.go.cyvera.kaigaianzen01.common.RegistrationDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File data = AppHost.dataDir(app);
    /**
     * The data folder's file URL with a trailing slash, on which the page URLs here are built.
     */
    private final String base = "file://" + data + "/";
    private final RegistrationDatabase db = new RegistrationDatabase();

    @Before
    public void unpack() throws Exception {
        AppHost.unpackBundledData(app);
    }

    @After
    public void settle() {
        AppHost.settle();
    }

    /** Follows a link of the activity's page, as its WebView does. */
    private static boolean follow(Activity activity, int webViewId, String url) {
        WebView webView = activity.findViewById(webViewId);
        // Reaches the WebView client the way a tapped link does; true means the app took the URL
        // instead of letting the WebView load it.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Runs the main looper so the dialogs and activity starts the client posted have happened
        // before assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static String latestDialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void clickOk() {
        // Clicks the positive button of the most recent AlertDialog, then runs what the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedName(String id) {
        try (SQLiteDatabase regist = SQLiteDatabase.openDatabase(app.getDatabasePath("Regist").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = regist.rawQuery("select itemName from Regist_table where itemId = ?", new String[] {id})) {
            // Null when the id was never stored.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(data, path).toPath());
    }

    @Test
    public void registeringAnAreaStoresItsNameAndItsOkOpensMyTravel() {
        SafetyInfoPageActivity page = Robolectric.buildActivity(SafetyInfoPageActivity.class).setup().get();
        assertEquals(base + "hs/hs.xml", shadowOf((WebView) page.findViewById(R.id.webview_safe)).getLastLoadedUrl());

        // An add_item link carries the area id after the equals sign; the stored name comes from
        // that area's file.
        assertTrue(follow(page, R.id.webview_safe, base + "hs/add_item=001"));
        assertEquals("フランス", storedName("001"));
        assertEquals(app.getString(R.string.resist_complete), latestDialogMessage());
        clickOk();
        Intent myTravel = AppHost.nextOpened(page);
        assertEquals(MyTravelPageActivity.class.getName(), myTravel.getComponent().getClassName());
        // OK opens MyTravelPageActivity asking for its list to be rebuilt, and the safety page
        // finishes.
        assertTrue(myTravel.getBooleanExtra("isUpdateList", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aDialogShownBeforeTheScreenIsRecreatedStillRoutesItsOk() {
        ActivityController<SafetyInfoPageActivity> controller = Robolectric.buildActivity(SafetyInfoPageActivity.class).setup();
        follow(controller.get(), R.id.webview_safe, base + "hs/add_item=001");
        // Recreation replaces the activity while the dialog is still open, so OK must reach the
        // new instance.
        SafetyInfoPageActivity recreated = controller.recreate().get();
        clickOk();
        assertEquals(MyTravelPageActivity.class.getName(), AppHost.nextOpened(recreated).getComponent().getClassName());
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void registeringRefusesDuplicatesPathsOutsideHsBrokenFilesAndTheFiftyFirst() throws Exception {
        SafetyInfoPageActivity page = Robolectric.buildActivity(SafetyInfoPageActivity.class).setup().get();
        follow(page, R.id.webview_safe, base + "hs/add_item=001");
        // A second add of the same id is still handled, but gives the duplicate message.
        assertTrue(follow(page, R.id.webview_safe, base + "hs/add_item=001"));
        assertEquals(app.getString(R.string.resist_error), latestDialogMessage());

        // An id that climbs out of the hs folder gives the general error and stores nothing.
        follow(page, R.id.webview_safe, base + "hs/add_item=/../../info");
        assertEquals(app.getString(R.string.error_general_msg), latestDialogMessage());
        assertNull(storedName("/../../info"));
        // Overwrites area 003 with malformed XML so its name cannot be read.
        Files.write(new File(data, "hs/hs_003.xml").toPath(), "<data><Name>タイ</Id>".getBytes());
        follow(page, R.id.webview_safe, base + "hs/add_item=003");
        assertNull(storedName("003"));

        // Ids 100 to 148 add 49 rows to the one stored for 001, making 50, so the next add is
        // refused.
        for (int i = 100; i < 149; i++) {
            db.insertRegist(app, String.valueOf(i), "地域" + i);
        }
        assertTrue(follow(page, R.id.webview_safe, base + "hs/add_item=004"));
        assertEquals(app.getString(R.string.resist_limit), latestDialogMessage());
        assertNull(storedName("004"));
    }

    @Test
    public void myTravelCopiesTheStoredAreasByNameAndDeletesOne() throws Exception {
        // The two stray files in regist are gone once the page starts, so old numbered and unknown
        // files are removed before copying.
        db.insertRegist(app, "001", "フランス");
        db.insertRegist(app, "003", "タイ");
        db.insertRegist(app, "004", "オーストラリア");
        db.insertRegist(app, "099", "ドイツ");
        Files.write(new File(data, "regist/itemDetail07.xml").toPath(), new byte[1]);
        Files.write(new File(data, "regist/old.txt").toPath(), new byte[1]);

        Intent intent = new Intent(app, MyTravelPageActivity.class).putExtra("isUpdateList", true);
        MyTravelPageActivity page = Robolectric.buildActivity(MyTravelPageActivity.class, intent).setup().get();
        String[] files = new File(data, "regist").list();
        Arrays.sort(files);
        // Ordered by name; 099 has no area file, so its number 03 stays free.
        assertArrayEquals(new String[] {"itemDetail.xml", "itemDetail.xsl", "itemDetail01.xml", "itemDetail02.xml", "itemDetail04.xml"}, files);
        // Name order puts オーストラリア (004) at 01, タイ (003) at 02, ドイツ (099) at 03 and フランス (001) at
        // 04.
        assertArrayEquals(read("hs/hs_004.xml"), read("regist/itemDetail01.xml"));
        assertArrayEquals(read("hs/hs_003.xml"), read("regist/itemDetail02.xml"));
        assertArrayEquals(read("hs/hs_001.xml"), read("regist/itemDetail04.xml"));
        assertEquals(base + "regist/itemDetail.xml", shadowOf((WebView) page.findViewById(R.id.webview_my_travel)).getLastLoadedUrl());

        follow(page, R.id.webview_my_travel, base + "regist/delete_item=003");
        // Deleting 003 leaves the other ids in the same name order.
        assertEquals(Arrays.asList("004", "099", "001"), db.getRegistList(app));
        assertEquals(app.getString(R.string.resist_delete_complete), latestDialogMessage());
        clickOk();
        Intent again = AppHost.nextOpened(page);
        assertEquals(MyTravelPageActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("isUpdateList", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void addressLinksOpenAnExistingFileOnlyWithinTheAppsFiles() {
        SafetyInfoPageActivity page = Robolectric.buildActivity(SafetyInfoPageActivity.class).setup().get();
        // A cn link is not loaded in place; it opens AddressActivity with the full URL as the
        // address extra.
        follow(page, R.id.webview_safe, base + "cn/cn_001.xml");
        Intent address = AppHost.nextOpened(page);
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals(base + "cn/cn_001.xml", address.getStringExtra("address"));
        AddressActivity shown = Robolectric.buildActivity(AddressActivity.class, address).setup().get();
        assertEquals(base + "cn/cn_001.xml", shadowOf((WebView) shown.findViewById(R.id.webview_address)).getLastLoadedUrl());

        // A link to a file that does not exist is handled with a general error, and nothing is
        // started.
        assertTrue(follow(page, R.id.webview_safe, base + "cn/cn_099.xml"));
        assertEquals(app.getString(R.string.error_general_title),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertNull(AppHost.nextOpened(page));

        // An address climbing out of the data folder to shared preferences is refused, so nothing
        // loads.
        Intent outside = new Intent(app, AddressActivity.class).putExtra("address", "file://" + data + "/../../../shared_prefs/token.xml");
        AddressActivity refused = Robolectric.buildActivity(AddressActivity.class, outside).setup().get();
        assertNull(shadowOf((WebView) refused.findViewById(R.id.webview_address)).getLastLoadedUrl());
    }

    @Test
    public void infoLinkOpensTheInfoPage() {
        SafetyInfoPageActivity page = Robolectric.buildActivity(SafetyInfoPageActivity.class).setup().get();
        follow(page, R.id.webview_safe, base + "info.xml");
        Intent info = AppHost.nextOpened(page);
        assertEquals(InfoPageActivity.class.getName(), info.getComponent().getClassName());
        InfoPageActivity shown = Robolectric.buildActivity(InfoPageActivity.class, info).setup().get();
        // The info page loads the URL it was opened with.
        assertEquals(base + "info.xml", shadowOf((WebView) shown.findViewById(R.id.webview_info)).getLastLoadedUrl());
    }

    @Test
    public void toraPageAndItsSeekBarFollowEachOther() throws Exception {
        SafetyInfoPageActivity page = Robolectric.buildActivity(SafetyInfoPageActivity.class).setup().get();
        follow(page, R.id.webview_safe, base + "toranomaki.html");
        Intent tora = AppHost.nextOpened(page);
        assertEquals(ToraPageActivity.class.getName(), tora.getComponent().getClassName());

        ToraPageActivity shown = Robolectric.buildActivity(ToraPageActivity.class, tora).setup().get();
        WebView webView = shown.findViewById(R.id.webview_tora);
        SeekBar seekBar = shown.findViewById(R.id.seekbar_tora);
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        seekBar.setProgress(3);
        // Progress p asks the page for page p + 1, so progress 3 loads pushToraPageNum(4).
        assertEquals("javascript:pushToraPageNum(4);", shadowOf(webView).getLastLoadedUrl());

        // The object the page's JavaScript reaches under the name android.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        Method pop = bridge.getClass().getMethod("popToraPageNum", int.class);
        // Lets reflection call the method even when its declaring class is not public.
        pop.setAccessible(true);
        pop.invoke(bridge, 7);
        // The page-to-bar direction subtracts one, so page 7 sets progress 6.
        assertEquals(6, seekBar.getProgress());
        Method back = bridge.getClass().getMethod("pageGoBack");
        back.setAccessible(true);
        back.invoke(bridge);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void telAndWebLinksOpenOutsideAndOtherLinksLoadInPlace() {
        SafetyInfoPageActivity page = Robolectric.buildActivity(SafetyInfoPageActivity.class).setup().get();
        // tel and https links go to other apps as ACTION_VIEW with the same URI.
        assertTrue(follow(page, R.id.webview_safe, "tel:+33100000001"));
        Intent dial = AppHost.nextOpened(page);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+33100000001", dial.getDataString());

        assertTrue(follow(page, R.id.webview_safe, "https://example.org/notice.html"));
        Intent web = AppHost.nextOpened(page);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/notice.html", web.getDataString());

        // A plain link inside the data folder returns false, so the WebView loads it itself, and
        // nothing is started or stored.
        assertFalse(follow(page, R.id.webview_safe, base + "hs/list.html"));
        assertNull(AppHost.nextOpened(page));
        assertEquals(Collections.emptyList(), db.getRegistList(app));
    }
}

/*
 * Robolectric tests of loading and updating the app's data. A first start unpacks bundled data or
 * shows a failure dialog. The first online update fetches one zip; later updates fetch only files
 * whose times changed in update.xml. A missing or unparsable file gives a failure dialog. The
 * Served rule is built with no folder, so serveCopy can start it after copying. Results are read
 * from the data folder, the upDateDay_and_Time preferences and the Update database.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final File data = AppHost.dataDir(app);
    @Rule
    public final AppHost.Served served = new AppHost.Served(null);
    private StandInServer server;

    /** Serves a copy of the bundled data that the test may change. */
    private Path serveCopy() throws IOException {
        Path folder = temp.newFolder().toPath();
        try (Stream<Path> files = Files.walk(AppHost.BUNDLED_DATA)) {
            // Files.walk gives a directory before its contents, so each folder exists before files
            // are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Keeps each file's place under the root: BUNDLED_DATA/cn/cn_001.xml becomes
                // folder/cn/cn_001.xml.
                Path target = folder.resolve(AppHost.BUNDLED_DATA.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // Started only after the copy is complete, so every request sees the full tree.
        server = served.start(folder);
        return folder;
    }

    private String updateDay() {
        return app.getSharedPreferences("upDateDay_and_Time", 0).getString("upDateDay", null);
    }

    private boolean dialogShown(int title) {
        // Waits up to five seconds for a dialog titled with the given string resource.
        return AppHost.idleUntil(() -> AppHost.dialog(app.getString(title)) != null, 5000);
    }

    private static void write(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartUnpacksBundledDataOrReportsFailure() throws Exception {
        // A file where the data folder belongs stops the unpacking.
        File blocker = new File(app.getFilesDir(), "data");
        // createNewFile fails when anything already exists there, so this also checks that the
        // files folder starts empty.
        assertTrue(blocker.createNewFile());
        AppHost.noNetwork(app);
        Robolectric.buildActivity(TopPageActivity.class).setup();
        assertTrue(dialogShown(R.string.get_failed_file_title));
        // The version stays at 0.0 after a failed unpack, and the next start unpacks again.
        assertEquals("0.0", new PreferenceStore().getAssetsFolderVersion(app));

        assertTrue(blocker.delete());
        Robolectric.buildActivity(TopPageActivity.class).setup();
        assertTrue(new File(data, "hs/hs_001.xml").isFile());
        assertTrue(new File(data, "gps").isDirectory());
        byte[] map = app.getAssets().open("country_code_map.png").readAllBytes();
        // The country code map asset lands byte for byte in the files folder.
        assertArrayEquals(map, Files.readAllBytes(new File(app.getFilesDir(), "country_code_map.png").toPath()));
        assertEquals("2.9.11", new PreferenceStore().getAssetsFolderVersion(app));
        // No network: the update is not tried.
        assertTrue(dialogShown(R.string.check_title));
        assertEquals(app.getString(R.string.network_error),
                String.valueOf(org.robolectric.Shadows.shadowOf(AppHost.dialog(app.getString(R.string.check_title))).getMessage()));
    }

    @Test
    public void updatesDownloadTheZipFirstThenOnlyWhatChanged() throws Exception {
        // Changing cn_001.xml on the server first shows that the downloaded zip, not the bundled
        // copy, supplies the file.
        Path served = serveCopy();
        write(served.resolve("cn/cn_001.xml"), "<data><Id>001</Id><Name>更新済み</Name></data>");
        TopPageActivity top = Robolectric.buildActivity(TopPageActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> updateDay() != null, 10000));
        // Lets the remaining queued background tasks finish before requests are counted.
        assertTrue(AppHost.awaitQueuedTasks());
        // The zip brings every file, so none is fetched on its own.
        Set<String> gets = new HashSet<>(server.requests);
        // Only GET requests are compared; the set ignores their order and repeats.
        gets.removeIf(request -> !request.startsWith("GET "));
        assertEquals(Set.of("GET /ImportantNotices.json", "GET /xml/xml.zip"), gets);
        // The cn files came as tmp_ files and now stand under their own names.
        assertEquals("<data><Id>001</Id><Name>更新済み</Name></data>",
                new String(Files.readAllBytes(new File(data, "cn/cn_001.xml").toPath()), StandardCharsets.UTF_8));
        for (String name : new File(data, "cn").list()) {
            assertFalse(name, name.startsWith("tmp_"));
        }
        // The Update database keeps each file's full time from update.xml, while the day
        // preference keeps only its date.
        assertEquals("2026/08/01 09:00:00", lastUpdate("hs/hs_001.xml"));
        assertEquals("2026/08/01", updateDay());

        // A later update fetches update.xml, then the file whose time changed and the new file.
        String update = new String(Files.readAllBytes(served.resolve("update.xml")), StandardCharsets.UTF_8);
        // Moves hs_001.xml's time later and adds an entry for hs_005.xml, so exactly two files
        // differ from what the database holds.
        write(served.resolve("update.xml"), update
                .replace("<Path>hs/hs_001.xml</Path><Update>2026/08/01 09:00:00", "<Path>hs/hs_001.xml</Path><Update>2026/09/01 10:30:00")
                .replace("</UpdateList>", "  <File><Path>hs/hs_005.xml</Path><Update>2026/08/01 09:00:00</Update></File>\n</UpdateList>"));
        write(served.resolve("hs/hs_005.xml"), "<data><Id>005</Id><Name>新しい地域</Name></data>");
        server.requests.clear();
        // Runs the update again on the same activity, with no restart.
        top.startGetFile();
        assertTrue(AppHost.idleUntil(() -> "2026/09/01".equals(updateDay()), 10000));
        assertTrue(new File(data, "hs/hs_005.xml").isFile());
        Set<String> requests = new HashSet<>(server.requests);
        // The zip is not fetched again; only update.xml and the two changed files are.
        assertEquals(Set.of("GET /ImportantNotices.json", "GET /xml/update.xml", "GET /xml/hs/hs_001.xml", "GET /xml/hs/hs_005.xml"), requests);
        // Holds the hours and minutes of the latest time with a fixed suffix.
        assertEquals("10:30(日本時間)", app.getSharedPreferences("upDateDay_and_Time", 0).getString("upDateTime", null));
        assertEquals("2026/09/01 10:30:00", lastUpdate("hs/hs_001.xml"));
    }

    private String lastUpdate(String fileName) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Update").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select updatetime from LastUpdate_table where filename = ?", new String[] {fileName})) {
            // Null when no row has this file name.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Starts the top page past the zip step, so that update.xml's files come one by one. */
    private void startFileByFile() {
        // Stored before the activity is built, so the flag is already in place during its start.
        new PreferenceStore().setFirstStartZip(app, false);
        Robolectric.buildActivity(TopPageActivity.class).setup();
    }

    @Test
    public void aFileTheServerLacksGivesGetFailedFile() throws Exception {
        // Removes the file from the served copy, not from the app's data.
        Files.delete(serveCopy().resolve("cn/cn_003.xml"));
        startFileByFile();
        assertTrue(dialogShown(R.string.get_failed_file_title));
    }

    @Test
    public void aFileThatDoesNotParseGivesGetFailedFileAndIsRemoved() throws Exception {
        // Mismatched tags make this file malformed XML.
        write(serveCopy().resolve("hs/hs_004.xml"), "<data><Id>004</Name></data>");
        startFileByFile();
        assertTrue(dialogShown(R.string.get_failed_file_title));
        // The bad file may disappear later than the dialog appears, hence the wait.
        assertTrue(AppHost.idleUntil(() -> !new File(data, "hs/hs_004.xml").exists(), 5000));
    }
}

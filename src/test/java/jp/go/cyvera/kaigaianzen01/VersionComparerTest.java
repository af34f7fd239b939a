/*
 * Checks VersionComparer.isOlderVersion on dotted versions. Parts compare as numbers, so 1.2 is
 * older than 1.10. Equal versions, a longer version, or one with a non-numeric part are not
 * reported older.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.go.cyvera.kaigaianzen01.common.VersionComparer;

import org.junit.Test;

public class VersionComparerTest {

    @Test
    public void partsCompareAsNumbersAndAMissingOrNonNumericPartIsNotOlder() {
        assertTrue(VersionComparer.isOlderVersion("1.2", "1.10"));
        assertTrue(VersionComparer.isOlderVersion("0.0", "1.5"));
        assertFalse(VersionComparer.isOlderVersion("1.5", "1.5"));
        assertFalse(VersionComparer.isOlderVersion("2.9.11", "2.9"));
        assertFalse(VersionComparer.isOlderVersion("1.x", "1.5"));
    }
}

package jp.go.cyvera.kaigaianzen01.common;

public class VersionComparer {

	/**
	 * Compare 2 dotted versions.
	 * @return true if a part of dbVersion is lower than the same part of newVersion and every
	 * earlier part is equal.
	 */
	public static boolean isOlderVersion(String dbVersion, String newVersion) {

		boolean bCompare = false;
		try {
			// Parts compare as numbers, so "1.2" is older than "1.10". A non-numeric part, or
			// reaching a part missing from newVersion, returns false.
			String[] dbVersionSplit = dbVersion.split("\\.");
			String[] newVersionSplit = newVersion.split("\\.");

			int partIndex = 0;

			for (String aDbVersionSplit : dbVersionSplit) {
				int iDbVersion = Integer.parseInt(aDbVersionSplit);
				int iNewVersion = Integer.parseInt(newVersionSplit[partIndex]);
				if (iDbVersion < iNewVersion) {
					return true;
				}
				if (iDbVersion > iNewVersion) {
					return false;
				}
				partIndex++;
			}
		} catch (Throwable rt) {
			bCompare = false;
		}
		return bCompare;
	}
}

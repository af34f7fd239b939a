/*
 * Two extractors read a ZipInputStream entry by entry and copy each file entry in 256-byte chunks.
 * extractAll keeps entry names under the app files directory; extractRenamed writes under a given
 * directory and renames entries inside the unzippedName folder. unzip opens a zip file path and
 * runs extractRenamed, logging I/O errors instead of throwing them. Both extractors close the
 * stream they are given, whether they finish or fail.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts ZIP archives, rejecting any entry whose canonical path does not lie inside the
 * destination's canonical path.
 */
public class FileUnzipper {

	/**
	 * ZIP解凍
	 * @param unzippedDirectory 解凍ディレクトリ
	 * @param unzippedName 解凍後フォルダ名
	 */
	public static void unzip(Context context, String zipFile, String unzippedDirectory, String unzippedName, String namePrefix) {
		// Logged when an IOException other than FileNotFoundException ends extraction; a missing
		// zip file logs "zipFileNotFound" instead.
		String errorMsg = "stramError";

		try {

			ZipInputStream in = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(zipFile)));

			// A SecurityException from a rejected entry is not an IOException, so it is not caught
			// here and reaches the caller.
			extractRenamed(in, unzippedDirectory, unzippedName, namePrefix);
			return;

		} catch (FileNotFoundException e) {
			errorMsg = "zipFileNotFound";
		} catch (IOException e) {
		}
		AppLog.log(errorMsg);

	}

	public static void extractAll(Context context, ZipInputStream zis) throws IOException {
		File destinationDir = context.getFilesDir();
		// Computed once; the canonical path of each entry is compared against it.
		String destDirCanonicalPath = destinationDir.getCanonicalPath();
		try {

			// 開始
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				String name = ze.getName();
				// エントリのパスが展開先ディレクトリ内を示しているかを検証する
				File destination = new File(destinationDir, name);
				String destinationCanonicalPath = destination.getCanonicalPath();
				// Canonical paths resolve "../" segments, so an entry like "../x" fails this
				// check. The separator keeps a sibling such as "files2" from matching.
				if (!destinationCanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {
					throw new SecurityException("contains path traversal characters");
				}
				if (ze.isDirectory()) {
					File unzipFolder = new File(destinationDir, name);
					if (!unzipFolder.exists()) {
						unzipFolder.mkdirs();
					}
				} else {
					File unzipFile = new File(destinationDir, name);
					// ファイル格納ディレクトリ作成
					if (!unzipFile.getParentFile().exists()) {
						unzipFile.getParentFile().mkdirs();
					}
					// 解凍後ファイルが存在するなら削除
					if(unzipFile.exists()){
						unzipFile.delete();
					}
					OutputStream bos = null;

					try {

						bos = new BufferedOutputStream(new FileOutputStream(unzipFile));
						byte[] buffer = new byte[256];
						while (true) {
							// zis.read returns -1 at the end of the current entry, not the whole
							// archive, so each file receives only its own bytes.
							int len = zis.read(buffer, 0, buffer.length);
							if (len == -1)
								break;
							bos.write(buffer, 0, len);
						}
						bos.flush();
					}
					finally {
						if (bos != null) {
							bos.close();
						}
					}

					//作成されたファイルのパーミッション
					unzipFile.setReadable(true, false);
					unzipFile.setWritable(true, false);

				}
				// Closing the current entry lets getNextEntry move on to the next one.
				zis.closeEntry();
			}
		}
		finally {
			// The method owns the stream once it is called. The stream is closed even when an
			// entry is rejected, so callers must not read from it afterwards.
			if (zis != null) {
				zis.close();
			}
		}
	}


	/**
	 * The traversal check runs on the entry's original name, before the rename below. Unlike
	 * extractAll, this method creates no parent folders for file entries, so the target folder
	 * must already exist or come from an earlier directory entry.
	 */
	public static void extractRenamed(ZipInputStream zis, String dest, String unzippedName, String namePrefix) throws IOException {
		File destinationDir = new File(dest);
		String destDirCanonicalPath = destinationDir.getCanonicalPath();
		try {

			// 開始
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				String name = ze.getName();
				// エントリのパスが展開先ディレクトリ内を示しているかを検証する
				File destination = new File(dest, name);
				String destinationCanonicalPath = destination.getCanonicalPath();
				if (!destinationCanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {
					throw new SecurityException("contains path traversal characters");
				}
				if (ze.isDirectory()) {
					File unzipFolder = new File(dest, name);
					if (!unzipFolder.exists()) {
						unzipFolder.mkdirs();
					}
				} else {
					String[] targets = name.split("/");
					// Keeps only the second path segment, prefixed with namePrefix. With
					// unzippedName "d" and namePrefix "p_", "d/a.xml" becomes "d/p_a.xml" and
					// "d/x/y.xml" becomes "d/p_x".
					if (name.startsWith(unzippedName)) { // フォルダ名置き換え
						name = unzippedName + "/" + namePrefix + targets[1];
					}

					File unzipFile = new File(dest, name);

					if (unzipFile.exists()) {
						unzipFile.delete();
					}
					OutputStream bos = null;
					try {

						bos = new BufferedOutputStream(new FileOutputStream(
								unzipFile));
						byte[] buffer = new byte[256];
						while (true) {
							int len = zis.read(buffer, 0, buffer.length);
							if (len == -1)
								break;
							bos.write(buffer, 0, len);
						}
						bos.flush();
					}
					finally {
						if (bos != null) {
							bos.close();
						}
					}
					//作成されたファイルのパーミッション
					unzipFile.setReadable(true, false);
					unzipFile.setWritable(true, false);
				}

				zis.closeEntry();
			}
		}
		finally {
			if (zis != null) {
				zis.close();
			}
		}
	}

}

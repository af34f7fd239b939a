/*
 * Copies a temporary file over the file in the same folder whose name lacks the tmp_ prefix,
 * replacing any existing file.
 */
package jp.go.cyvera.kaigaianzen01.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * cnディレクトリの一時ファイル処理
 */
public class XslTempCleaner {

	/**
	 * 一時ファイル cn/tmp_NAME の内容を cn/NAME に反映する
	 *
	 * @param path 一時ファイルのパス
	 * @throws IOException ファイル操作エラー
	 */
	public void process(String path) throws IOException {
		File tmpFile = new File(path);
		// Drops the first four characters of the name, so cn/tmp_cn_001.xml becomes cn/cn_001.xml.
		// Files.copy leaves the temporary file in place.
		File target = new File(tmpFile.getParentFile(), tmpFile.getName().substring("tmp_".length()));
		Files.copy(tmpFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

/*
 * Keeps numbered notification XML files in two folders under the app's files directory, push with
 * at most five and gpspush with at most ten. Each rotate shifts every file up by one number, from
 * the highest down so nothing is overwritten, which frees slot 01 for the caller, then deletes the
 * file pushed past the limit. The delete methods empty a folder.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;

import java.io.File;

public class NotifyFileManager {

	/**
	 * Rotate Notification files 
	 */
	public static boolean rotateNotifyFiles(Context applicationContext) {
		
		// mkdir creates only the last folder, so data/xml_data must already exist.
		String base = applicationContext.getFilesDir() + "/data/xml_data/push";
		String basename = applicationContext.getFilesDir() + "/data/xml_data/push/Notify0";
		File baseDir = new File(base);
		if(!baseDir.exists()) {
			baseDir.mkdir();
		}
		// The file count is taken as the highest number, so the folder must hold exactly Notify01
		// through Notify0n with nothing else.
		int filesCount = baseDir.listFiles().length;
		int count = filesCount;
	
		boolean renameOk = true;
		
		if(count > 0) {
			// With 5 files this renames 05 to 06, then 04 to 05, and so on down to 01 to 02.
			while(count > 0) {
				File src = new File(basename + count + ".xml");
				File dest = new File(basename + (count + 1) + ".xml");
				// A failed rename does not stop the loop, but it skips the delete below and makes
				// the result false.
				if(!src.renameTo(dest)) {
					renameOk = false;
				}
				count--;
			}
		}

		boolean deleteOk = true;
		// With 5 files, 5 + 1 reaches 6, so Notify06 is deleted and 02 to 05 remain; with 4 files
		// nothing is deleted.
		if(renameOk && filesCount + 1 >= 6) {
			File fl = new File(base + "/Notify06.xml");
			if(!fl.delete()) {
				deleteOk = false;
			}
		}
		
		return renameOk && deleteOk;
	}
	
	/**
	 * Delete all Notify files 
	 */
	public static void deleteNotifyFiles(Context applicationContext) {
		String baseDir = applicationContext.getFilesDir() + "/data/xml_data/push/";
        File fl = new File(baseDir);
        File[] files = fl.listFiles();
        // File.delete removes a subdirectory only when it is empty, and failures are ignored. A
        // folder that does not exist yet lists null and holds nothing to delete.
        for (int i = 0; files != null && i < files.length; i++) {
			String fileName = files[i].toString();
			fl = new File(fileName);
			fl.delete();
        }
	}
	
	/**
	 * Rotate GPS Notification files 
	 */
	public static boolean rotateGpsNotifyFiles(Context applicationContext) {
		
		String base = applicationContext.getFilesDir() + "/data/xml_data/gpspush";
		String basename = applicationContext.getFilesDir() + "/data/xml_data/gpspush/Notify";
		File baseDir = new File(base);
		if(!baseDir.exists()) {
			baseDir.mkdir();
		}
		int filesCount = baseDir.listFiles().length;
		int count = filesCount;
		
		boolean renameOk = true;
		
		if(count > 0) {
			while(count > 0) {
				// Numbers below 10 are zero-padded. With 10 files, Notify10 becomes Notify11 and
				// Notify09 becomes Notify10, down to 01 becoming 02, then Notify11 is deleted.
				File src = new File(basename + "0" + count + ".xml");
				if(count > 9) {
					src = new File(basename + count + ".xml");
				}
				File dest = new File(basename + "0" + (count + 1) + ".xml");
				if((count + 1) > 9) {
					dest = new File(basename + (count + 1) + ".xml");
				}
				if(!src.renameTo(dest)) {
					renameOk = false;
				}
				count--;
			}
		}
		
		boolean deleteOk = true;
		if(renameOk && filesCount + 1 >= 11) {
			File fl = new File(base + "/Notify11.xml");
			if(!fl.delete()) {
				deleteOk = false;
			}
		}
		
		return renameOk && deleteOk;
	}
	
	/**
	 * Delete all GPS Notification files 
	 */
	public static void deleteGpsNotifyFiles(Context applicationContext) {
		// Works the same way as deleteNotifyFiles, for the gpspush folder.
		String baseDir = applicationContext.getFilesDir() + "/data/xml_data/gpspush/";
        File fl = new File(baseDir);
        File[] files = fl.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
			String fileName = files[i].toString();
			fl = new File(fileName);
			fl.delete();
        }
	}
}

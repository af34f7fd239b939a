/*
 * Builds a list of registration ids from the gps directory under the app files directory. Each
 * file name is passed with "gps" to XmlDataReader.readIdFromDirectory, and the results are added
 * in the order File.listFiles returns them, which is unsorted.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class GpsFileLister {

public static ArrayList<String> listGpsFiles(Context context) throws IOException,XmlPullParserException {
	
	ArrayList<String> registIds = new ArrayList<String>();
	String path = context.getFilesDir() + "/data/xml_data/gps";
	File directory = new File(path);
	File[] initFiles = directory.listFiles();
	XmlDataReader xmlDataReader = new XmlDataReader();
	
	for(int i = 0 ; i < initFiles.length;i++){
		
		String fileName = initFiles[i].getName();
		String registId = xmlDataReader.readIdFromDirectory(context, fileName,"gps"); 
		registIds.add(registId);
	}
	
	return registIds;
}

}

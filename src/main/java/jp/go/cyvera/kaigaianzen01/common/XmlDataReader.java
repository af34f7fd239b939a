/*
 * Reads values from the app's XML files under the files directory with a pull parser.
 * readIdFromDirectory and readNameFromXml return the last non-blank text found after an Id or Name
 * start tag. readUpdateMap pairs Path and Update texts from update.xml into a map, and parseAll
 * only walks a file to its end. Each method walks every event up to END_DOCUMENT and closes the
 * stream in a finally block around that loop, passing parse and I/O errors to its caller.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads single values out of the app's local XML files with a pull parser; a read or parse failure
 * is thrown to the caller, and each file is closed either way.
 */
public class XmlDataReader {

	
	/*
	 * 任意のディレクトリにあるxmlからIdの値を取得
	 */
	public String readIdFromDirectory(Context context, String filename, String param) throws IOException, XmlPullParserException{
		
		String xmlDataDir_gps = context.getFilesDir().toString() + "/data/xml_data/gps/";
		String xmlDataDir_regist = context.getFilesDir().toString() + "/data/xml_data/regist/";
		
		String path = "";
		
		// Only gps and regist pick a directory; any other param leaves path empty, so opening the
		// file fails with FileNotFoundException.
		switch(param){
		
		case "gps":
			path = xmlDataDir_gps + filename;
			break;
			
		case "regist":
			path = xmlDataDir_regist + filename;
			break;
		}
		
		String idValue = "";
		
		File xmlFile;
		InputStream inputStream;
		int eventType;
		String tag ="";
		
		XmlPullParser parser = Xml.newPullParser();
		xmlFile = new File(path);
		inputStream = new FileInputStream(xmlFile);
		parser.setInput(new InputStreamReader(inputStream));
		
		try {
			// tag keeps the latest start-tag name and is not reset at end tags, so the result is
			// the last non-blank text seen while tag reads Id. With no such text, an empty string
			// comes back.
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					String txt = parser.getText();
					if (txt.trim().length() != 0 && tag.equals("Id")) {
						idValue = txt;
					}
					break;
				}
			}
		} finally {
			inputStream.close();
		}
		
		return idValue;
	}
	
	/*
	 * 任意のディレクトリにあるxmlファイルからNameの値を取得
	 */
	public String readNameFromXml(String path) throws IOException, XmlPullParserException{
				
		String nameValue = "";
		
		File xmlFile;
		InputStream inputStream;
		int eventType;
		String tag ="";
		
		XmlPullParser parser = Xml.newPullParser();
		xmlFile = new File(path);
		inputStream = new FileInputStream(xmlFile);
		parser.setInput(new InputStreamReader(inputStream));
		
		try {
			// Same walk as readIdFromDirectory, keyed on Name; a file without a matching element
			// yields an empty string.
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					String txt = parser.getText();
					if (txt.trim().length() != 0 && tag.equals("Name")) {
						nameValue = txt;
					}
					break;
				}
			}
		} finally {
			inputStream.close();
		}
		
		return nameValue;
		
	}
	
	/*
	 * updateフラグxmlから、ファイル名と更新フラグを取得
	 */
	public HashMap readUpdateMap(Context context) throws IOException, XmlPullParserException{
		
		String updatePath = context.getFilesDir().toString() + "/data/xml_data/update.xml";
		// Raw map from Path text to Update text, both strings.
		HashMap updateFlaglist = new HashMap();
		
		File xmlFile;
		InputStream inputStream;
		int eventType;
		String path = "";
		String update = "";
		String name = "";
		
		XmlPullParser parser = Xml.newPullParser();
		xmlFile = new File(updatePath);
		inputStream = new FileInputStream(xmlFile);
		parser.setInput(new InputStreamReader(inputStream));
		
		try {
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					break;
				case XmlPullParser.TEXT:
					String txt = parser.getText();
					if (txt.trim().length() != 0) {
						if (name.equals("Path")) {
							path = txt;
						}
						if (name.equals("Update")) {
							update = txt;
						}
						// A pair is stored once both texts are seen, in either order, and then
						// both are reset. A Path of a.xml followed by an Update of 1 maps a.xml to
						// 1, and a repeated path replaces the earlier flag.
						if(path.length() > 0 & update.length() > 0){
							updateFlaglist.put(path, update);
							path="";
							update="";
						}
					}
					break;
				}
			}
		} finally {
			inputStream.close();
		}
		return updateFlaglist;
	}
	
	/*
	 * xmlファイルを最後まで読み進める
	 */
	public void parseAll(String xmlPath) throws IOException, XmlPullParserException{
		
		File xmlFile;
		InputStream inputStream;
		int eventType;
		
		XmlPullParser parser = Xml.newPullParser();
		xmlFile = new File(xmlPath);
		inputStream = new FileInputStream(xmlFile);
		parser.setInput(new InputStreamReader(inputStream));
		
		// 値は取り出さずにドキュメントの終端まで読み進める
		try {
			// An empty loop: reaching END_DOCUMENT without an exception shows the whole file
			// parses.
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			}
		} finally {
			inputStream.close();
		}
		return;
	}	
}

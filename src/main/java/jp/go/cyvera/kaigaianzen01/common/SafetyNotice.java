/*
 * Holds the fields parsed from a pushed notice and tests its 80-hex-character area bitmap against
 * the user's areas. Both matching methods map a numeric area id to one bit in the bitmap and read
 * area ids from GpsFileLister.listGpsFiles. findFirstMatch also falls back to the favorites from
 * PreferenceStore.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SafetyNotice {

	private String type;
	private String bitmap;
	private String time;
	private String id;
	private String code;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * The bitmap has no getter; only the matching methods read it.
	 */
	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Return the first GPS or favorite area code flagged in the bitmap, or an empty string
	 */
	public String findFirstMatch(Context context) throws IOException, XmlPullParserException {

		String matchID = "";

		// A null or empty bitmap ends the check before any files or settings are read.
		if(this.bitmap == null || this.bitmap.length() <= 0) {
			return matchID;
		}
		ArrayList<String> gpsList = GpsFileLister.listGpsFiles(context);

		if(gpsList != null && gpsList.size() > 0) {
			for(String item: gpsList) {

				// Ids must be numeric and within 1 to 320: id 321 gives cityByte 40 and a negative
				// hexIndex, so substring throws.
				int cityId = Integer.parseInt(item);
				// hex char offset of the area's byte and bit index inside that byte
				int cityByte = (cityId - 1) / 8;
				// Bytes are counted from the right end, two hex chars each. Id 10 gives cityByte
				// 1, byteOffset 4, hexIndex 76, bitIndex 1 and bitMask 2.
				int byteOffset = cityByte > 0 ? 2 + cityByte + cityByte : 0;
				int cityBit = cityId % 8;
				int bitIndex = cityBit == 0 ? 7 : cityBit - 1;
				int hexIndex = 80 - byteOffset;
				// Ids 1 to 8 have byteOffset 0 and would start at 80, past the last pair; the
				// clamp reads chars 78 and 79. Id 8 gives bitIndex 7 and mask 128 there.
				if (hexIndex >= 79) hexIndex = 78;
				int bitMask = 1;
				// Bit 0 keeps bitMask 1, the same value as 1 << 0.
				if( bitIndex >= 1) bitMask = 1 << bitIndex;
				// Two hex chars give one byte, 0 to 255.
				int value = (int)Long.parseLong(bitmap.substring(hexIndex, hexIndex + 2), 16);
				if((value & bitMask) > 0) {
					return item;
				}
			}
		}

		// Favorites are checked only when no GPS area matched, so a GPS match is returned even if
		// a favorite also matches.
		PreferenceStore preferenceStore = new PreferenceStore();
		ArrayList<String> favoriteList = preferenceStore.getFavoritesList(context);

		if(favoriteList != null && favoriteList.size() > 0) {
			for (String item : favoriteList) {
				int cityId = Integer.parseInt(item);
				int cityByte = (cityId - 1) / 8;
				int byteOffset = cityByte > 0 ? 2 + cityByte + cityByte : 0;
				int cityBit = cityId % 8;
				int bitIndex = cityBit == 0 ? 7 : cityBit - 1;
				int hexIndex = 80 - byteOffset;
				if (hexIndex >= 79) hexIndex = 78;
				int bitMask = 1;
				if (bitIndex >= 1) bitMask = 1 << bitIndex;
				int value = (int) Long.parseLong(bitmap.substring(hexIndex, hexIndex + 2), 16);
				if ((value & bitMask) > 0) {
					return item;
				}
			}
		}

		return matchID;
	}

	/**
	 * Find safety notice which is match to this area
	 */
	public boolean hasMatchingArea(Context context) throws IOException, XmlPullParserException {

		if(this.bitmap == null || this.bitmap.length() <= 0) {
			return false;
		}
		ArrayList<String> gpsList = GpsFileLister.listGpsFiles(context);

		// An empty GPS list returns false; favorites are not checked by this method.
		if(gpsList != null && gpsList.size() == 0) {
			return false;
		}
		for(String item: gpsList) {
			
			int cityId = Integer.parseInt(item);
			int cityByte = (cityId - 1) / 8;
			int byteOffset = cityByte > 0 ? 2 + cityByte + cityByte : 0;
			int cityBit = cityId % 8;
			int bitIndex = cityBit == 0 ? 7 : cityBit - 1;
			int hexIndex = 80 - byteOffset;
			if (hexIndex >= 79) hexIndex = 78;
			int bitMask = 1;
			if( bitIndex >= 1) bitMask = 1 << bitIndex;
			int value = (int)Long.parseLong(bitmap.substring(hexIndex, hexIndex + 2), 16);
			if((value & bitMask) > 0) {
				return true;
			}
		}
		
		return false;
	}

}

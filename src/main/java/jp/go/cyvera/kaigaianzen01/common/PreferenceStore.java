/*
 * Reads and writes app settings, each in its own SharedPreferences file named after its key and
 * opened in private mode (0). Setters write with commit(), which blocks until the value is saved;
 * getters supply the default that applies before anything is saved. The prefs and editor fields
 * are overwritten on every call, so an instance shared between threads could mix them.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

public class PreferenceStore {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	public String getToken(Context context) {
		
		prefs = context.getSharedPreferences("token", 0);
		// Returns "" when no token has been saved.
		return prefs.getString("token", "");
	}
	
	public void saveToken(Context context, String token) {
		
		prefs = context.getSharedPreferences("token", 0);
		editor = prefs.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public void setReloadTopPage(Context context, Boolean value) {

		prefs = context.getSharedPreferences("isReloadTopPage", 0);
		editor = prefs.edit();
		editor.putBoolean("isReloadTopPage", value);
		editor.commit();
	}

	public void setFirstStartZip(Context context, boolean value) {

		prefs = context.getSharedPreferences("firstStartZip", 0);
		editor = prefs.edit();
		editor.putBoolean("firstStartZip", value);
		editor.commit();
	}

	public Boolean isFirstStartZip(Context context) {

		prefs = context.getSharedPreferences("firstStartZip", 0);
		// true until setFirstStartZip(false) is stored.
		return prefs.getBoolean("firstStartZip", true);
	}

	public void setTopPageForeground(Context context, Boolean value) {

		prefs = context.getSharedPreferences("isTopPageForeGround", 0);
		editor = prefs.edit();
		editor.putBoolean("isTopPageForeGround", value);
		editor.commit();
	}
	
	public boolean isTopPageForeground(Context context) {

		prefs = context.getSharedPreferences("isTopPageForeGround", 0);
		// false until a value is stored.
		return prefs.getBoolean("isTopPageForeGround", false);
	}

    public Boolean isShowMsg(Context context) {

        prefs = context.getSharedPreferences("isShowMsg", 0);
        // Defaults to true, so the message counts as enabled until it is turned off.
        return prefs.getBoolean("isShowMsg", true);
    }

    public void setShowMsg(Context context, Boolean value) {

        prefs = context.getSharedPreferences("isShowMsg", 0);
        editor = prefs.edit();
        editor.putBoolean("isShowMsg", value);
        editor.commit();
    }

    public void setRegistSns(Context context, boolean registSns) {

		prefs = context.getSharedPreferences("registSns", 0);
		editor = prefs.edit();
		editor.putBoolean("registSns", registSns);
		editor.commit();
    }

    public boolean isRegistSns(Context context) {

		prefs = context.getSharedPreferences("registSns", 0);
		// false until registration is recorded.
		return prefs.getBoolean("registSns", false);
    }

	public void saveGuidanceVersion(Context context, String version) {

		prefs = context.getSharedPreferences("guidanceVersion", 0);
		editor = prefs.edit();
		editor.putString("guidanceVersion", version);
		editor.commit();

	}

	public String getGuidanceVersion(Context context) {

		prefs = context.getSharedPreferences("guidanceVersion", 0);
		// "0.0" stands in for a version that was never saved.
		return prefs.getString("guidanceVersion", "0.0");
	}

	public void saveAssetsFolderVersion(Context context, String version) {

		prefs = context.getSharedPreferences("assetsFolderVersion", 0);
		editor = prefs.edit();
		editor.putString("assetsFolderVersion", version);
		editor.commit();

	}

	public String getAssetsFolderVersion(Context context) {

		prefs = context.getSharedPreferences("assetsFolderVersion", 0);
		// "0.0" stands in for a version that was never saved.
		return prefs.getString("assetsFolderVersion", "0.0");
	}

	public void setGpsTaskMidstream(Context context, Boolean isRunning) {

		prefs = context.getSharedPreferences("isGpsTaskMidstreamFlag", 0);
		editor = prefs.edit();
		editor.putBoolean("isGpsTaskMidstreamFlag", isRunning);
		editor.commit();
	}

	/**
	 * Both values go into one file in one commit, so they are saved together.
	 */
	public void saveUpdateDayAndTime(Context context, String day, String time) {

		prefs = context.getSharedPreferences("upDateDay_and_Time", 0);
		editor = prefs.edit();
		editor.putString("upDateDay", day);
		editor.putString("upDateTime", time);
		editor.commit();
	}

	/**
	 * Stored as the raw JSON text; parseFavorites expects an array of arrays whose first element
	 * is the code.
	 */
	public void saveFavoritesList(Context context, String list) {

		prefs = context.getSharedPreferences("favoritesList", 0);
		editor = prefs.edit();
		editor.putString("favoritesList", list);
		editor.commit();
	}

	/**
	 * get Favorites List
	 */
	private ArrayList<String> parseFavorites(String favoritesCodesJson) {

		// null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if(favoritesCodesJson == null || favoritesCodesJson.isEmpty()) return null;

		ArrayList<String> favorites = new ArrayList<>();
		if(!favoritesCodesJson.equals("")) {
			try {
				// For [["12","a"],["34","b"]] the result is ["12","34"].
				JSONArray entries = new JSONArray(favoritesCodesJson);
				for (int i = 0; i < entries.length(); i++) {
					JSONArray entry = entries.getJSONArray(i);
					String code = entry.getString(0);
					favorites.add(code);
				}
			} catch (Exception e) {
				// If parsing fails partway, the codes read before the error are kept and returned.
				e.printStackTrace();
			}
		}
		return favorites;
	}

	/** Pick out the first element (the code) of each entry
	 * of the saved favorites JSON array
	 * @param context
	 * @return listFavorite
	 */
	public ArrayList<String> getFavoritesList(Context context) {

		prefs = context.getSharedPreferences("favoritesList", 0);
		// Default null, so a list never saved yields null from parseFavorites.
		String jsonFavList = prefs.getString("favoritesList", null);
		ArrayList<String> listFavorite = parseFavorites(jsonFavList);
		return listFavorite;
	}

}

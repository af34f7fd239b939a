/*
 * Holds fixed app settings in one place: paths under the app's files directory for downloaded
 * data, action words looked for in URLs, simple activity class names that callers join to the
 * package name, item limits, and the registration server address. Every getter returns a value set
 * when the object is built, and there are no setters.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;

public class AppConfig {
	
	private String hsXmlPath = "/data/xml_data/hs/hs.xml";
	private String registItemPath = "/data/xml_data/regist/itemDetail.xml";
	private String infoXmlPath ="/data/xml_data/info.xml";
	/**
	 * A file-name prefix ending in "cn_", not a directory; URLs are matched against it as a
	 * substring.
	 */
	private String cnDirPath ="/data/xml_data/cn/cn_";
	private String toraHtmlPath = "/data/xml_data/toranomaki.html";
	private String addItemAction = "add_item";
	private String deleteItemAction = "delete_item";
	/**
	 * A file-name prefix, not a directory: callers append an id and ".xml", so id "abc" gives
	 * "/data/xml_data/hs/hs_abc.xml".
	 */
	private String hsDirPath = "/data/xml_data/hs/hs_";
	private String itemDetailXmlPath = "/data/xml_data/regist/itemDetail.xml";
	private String itemDetailXslPath = "/data/xml_data/regist/itemDetail.xsl";
	private String safetyInfoActivity = "SafetyInfoPageActivity";
	private String myTravelActivity = "MyTravelPageActivity";
	private String infoActivity = "InfoPageActivity";
	private String addressActivity = "AddressActivity";
	private String guidanceActivity = "GuidanceActivity";
    private String toraActivity = "ToraPageActivity";
	private int maxItems = 50;
	private int itemCodeLength = 11;
	/**
	 * Resolved once per AppConfig instance, so the origin property is read when the object is
	 * built; setting it later affects only new instances.
	 */
	private String registUrl = serverUrl("https://www3.travel-safety.example/api/mobile/v1/device_regist.php");

	/**
	 * The system property "kaigaianzen.server.origin" (such as http://127.0.0.1:8080), when set,
	 * replaces a server address's scheme and host, so that runs and tests reach a server on this
	 * machine.
	 */
	public static String serverUrl(String url) {
		String origin = System.getProperty("kaigaianzen.server.origin");
		return origin == null ? url : url.replaceFirst("^https?://[^/]+", origin);
	}
	
	public String getSafetyInfoActivity(){
		return this.safetyInfoActivity;
	}
	public String getAppPackage(Context context){
		return context.getPackageName();
	}
	
	public String getMyTravelActivity(){
		return this.myTravelActivity;
	}
	
	public String getHsXmlPath(){
		return this.hsXmlPath;
	}
	
	public String getRegistItemPath(){
		return this.registItemPath;
	}

	public String getToraHtmlPath() {
        return this.toraHtmlPath;
	}

	public String getInfoActivity() {
		return this.infoActivity;
	}

	public String getAddressActivity() {
		return this.addressActivity;
	}
	
	public String getInfoXmlPath(){
		return this.infoXmlPath;
	}
	
	public String getCnDirPath(){
		return this.cnDirPath;
	}
	
	public String getAddItemAction(){
		return this.addItemAction;
	}
	
	public String getDeleteItemAction(){
		return this.deleteItemAction;
	}
	
	public String getHsDirPath(){
		return this.hsDirPath;
	}
	
	public int getMaxItems(){
		return this.maxItems;
	}
	
	public String getItemDetailXmlPath(){
		return this.itemDetailXmlPath;
	}
	
	public String getItemDetailXslPath(){
		return this.itemDetailXslPath;
	}
	
	public int getItemCodeLength(){
		return this.itemCodeLength;
	}
	
	public String getRegistUrl(){
		return this.registUrl;
	}
	
	public int getDefaultFlag(){
		return 1;
	}
	
	public String getGuidanceActivity(){
		return this.guidanceActivity;
	}

	public String getToraActivity() {
		return this.toraActivity;
	}
}

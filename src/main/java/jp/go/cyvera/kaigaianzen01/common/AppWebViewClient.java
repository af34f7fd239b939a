/*
 * Intercepts navigation in the app's WebView and turns certain URLs into app actions. tel links
 * become ACTION_VIEW intents. The string overload of shouldOverrideUrlLoading builds fresh config,
 * database and XML-reader helpers on each call and checks the URL in a fixed order: known data
 * paths start app activities, other http URLs open outside the WebView, add_item and delete_item
 * URLs change registrations in RegistrationDatabase, and cn paths open the address screen if the
 * file exists. Outcomes are shown in MessageDialogFragment dialogs, with this object as the click
 * listener.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.go.cyvera.kaigaianzen01.activity.DialogClickListener;
import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;
import org.xmlpull.v1.XmlPullParserException;

public class AppWebViewClient extends WebViewClient implements DialogClickListener{
	public Activity activity;
	private Context context;
	private MessageDialogFragment messageBuilder = new MessageDialogFragment();
	/**
	 * Replaced by a new Intent on every string-overload navigation, so extras such as "address" or
	 * "isUpdateList" do not carry over from one navigation to the next.
	 */
	protected Intent launchIntent;
	private AppConfig appConfig;
	private RegistrationDatabase registrationDatabase;
	private XmlDataReader xmlReader;
	/**
	 * Set to the same id passed to showDialog just before every dialog this class shows.
	 */
	String lastDialogId;
	
	public AppWebViewClient(Activity activity,Context context){
		this.activity = activity;
		this.context = context;
	}
	/**
	 * The target class is the package name + ".activity." + the simple name, for example package +
	 * ".activity.SafetyInfoPageActivity". REORDER_TO_FRONT brings an existing instance forward
	 * instead of stacking a new one.
	 */
	private void startAddItemActivity(){
		this.launchIntent.setClassName(this.appConfig.getAppPackage(this.activity), this.appConfig.getAppPackage(this.activity) + ".activity."+this.appConfig.getSafetyInfoActivity());
		this.launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.activity.startActivityForResult(this.launchIntent, TopPageActivity.MOVE_TOP_RESULT_CODE);
	}
	
	private void startAddressActivity(String url){
		this.launchIntent.setClassName(this.appConfig.getAppPackage(this.activity), this.appConfig.getAppPackage(this.activity) + ".activity."+this.appConfig.getAddressActivity());
		this.launchIntent.putExtra("address", url);
		this.activity.startActivityForResult(this.launchIntent, TopPageActivity.MOVE_TOP_RESULT_CODE);		
	}
	
	
	/**
	 * Registers the id after the first "=" in the URL; for example "add_item?id=abc" gives "abc".
	 * The limit is checked before the duplicate check, so a full list shows "resist_limit" even
	 * for an id that is already registered. On success the item name is read from hs_abc.xml,
	 * "resist_complete" is shown and true is returned. IOException and parser errors propagate to
	 * the caller, which shows "resist_complete_error".
	 */
	private boolean resistItem(WebView view,String url) throws IOException,XmlPullParserException{
		
		boolean result;
		
		if(!this.registrationDatabase.isRegistLimitReached(this.context)){
			//文字列を分割してregistIdを取得
			String registId = url.split("=")[1];
			
			//すでに登録されていないか？
			if(!this.registrationDatabase.isRegistered(this.context,registId)){
				//hs_<registId>.xmlから名前を取得
				String detailFileName = this.activity.getFilesDir() + this.appConfig.getHsDirPath() + registId + ".xml";
				// The parent of ".../hs/hs_" is the hs directory itself. An id containing "../"
				// resolves to a canonical path outside it and is rejected before any file is read
				// or any row is inserted.
				File hsDir = new File(this.activity.getFilesDir() + this.appConfig.getHsDirPath()).getParentFile();
				String hsDirCanonicalPath = hsDir.getCanonicalPath() + File.separator;
				if (!new File(detailFileName).getCanonicalPath().startsWith(hsDirCanonicalPath)) {
					throw new IOException("registId points outside of hs directory");
				}
				String itemName = this.xmlReader.readNameFromXml(detailFileName);
				//データベースにデータを追加
				this.registrationDatabase.insertRegist(this.context,registId,itemName);
				//登録確認ポップアップ
				String dialogId = "resist_complete";
				lastDialogId = dialogId;
				HashMap<String,String> messages = this.messageBuilder.buildMessages(dialogId, this.context);
				this.messageBuilder.showDialog(this.activity,this, messages,dialogId);
				result = true;
			}else{
				String dialogId = "resist_error";
				lastDialogId = dialogId;
				HashMap<String,String> messages = this.messageBuilder.buildMessages(dialogId, this.context);
				this.messageBuilder.showDialog(this.activity,this, messages,dialogId);
				// Only the failure branches stop loading here; the caller also stops loading after
				// every add_item outcome.
				view.stopLoading();
				result = false;
			}
		}else{
				String dialogId = "resist_limit";
				lastDialogId = dialogId;
				HashMap<String,String> messages = this.messageBuilder.buildMessages(dialogId, this.context);
				this.messageBuilder.showDialog(this.activity,this, messages,dialogId);
				view.stopLoading();
				result = false;
		}
		return result;
	}
	
	private void startMyTravelActivity(){
		this.launchIntent.setClassName(this.appConfig.getAppPackage(this.activity), this.appConfig.getAppPackage(this.activity) + ".activity." + this.appConfig.getMyTravelActivity());
		this.launchIntent.putExtra("isUpdateList", true);
		this.activity.startActivityForResult(this.launchIntent, TopPageActivity.MOVE_TOP_RESULT_CODE);
	}
	
	private void openExternal(String url) {
        //WebView 以外の Activity を起動して url を開くためのアクション
        Uri uri = Uri.parse(url);
        // Hands the URL to whatever activity handles ACTION_VIEW for it, outside this WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.activity.startActivity(intent);
    }

	private void startToraActivity() {
        this.launchIntent.setClassName(this.appConfig.getAppPackage(this.activity), this.appConfig.getAppPackage(this.activity) + ".activity." + this.appConfig.getToraActivity());
        // Uses startActivity, as startInfoActivity does, so no result comes back. The other
        // starters use startActivityForResult with MOVE_TOP_RESULT_CODE.
        this.activity.startActivity(launchIntent);
    }
	
	/**
	 * Takes the id after the first "=" as resistItem does, deletes that registration and confirms
	 * with "resist_delete_complete". Any exception, including a URL with no "=", is caught by the
	 * caller and shown as "resist_delete_complete_error".
	 */
	private void deleteResist(String url) {
		//registIdを取得
		String registId = url.split("=")[1];
		//該当のregistIdの登録を削除
		this.registrationDatabase.deleteRegist(this.context,registId);
		//登録をやめたことを伝えるダイアログ
		String dialogId = "resist_delete_complete";
		lastDialogId = dialogId;
		HashMap<String,String> messages = this.messageBuilder.buildMessages(dialogId, this.context);
		this.messageBuilder.showDialog(this.activity,this, messages,dialogId);
	}
	
	@Override
	public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event){

		return super.shouldOverrideKeyEvent (view, event);
	}

	@Override
	public void onLoadResource (WebView view, String url){
		super.onLoadResource (view, url);
	}
	
	@Override
	public void onPageFinished (WebView view, String url){
		super.onPageFinished (view, url);
	}

	@Override
	public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error){
		super.onReceivedError (view, request, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
		// Only tel: links are handled in this overload. The platform default passes the URL string
		// to the deprecated overload below, where the full routing lives.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP&&request.getUrl().toString().startsWith("tel:")){
			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(request.getUrl().toString()));
			this.activity.startActivity(intent);
			return true;
		}
		return super.shouldOverrideUrlLoading(view,request);
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		
		// Helpers are rebuilt on every call. The private methods depend on these fields, so they
		// work only once this method has set them.
		this.launchIntent = new Intent();
		this.appConfig  = new AppConfig();
		this.registrationDatabase = new RegistrationDatabase();
		this.xmlReader = new XmlDataReader();
		
		if(url.startsWith("tel:")){
			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
			this.activity.startActivity(intent);
			return true;
		}
		// Order matters: the data-path checks come before the generic http test, so an http URL
		// containing one of these paths starts an activity instead of opening externally.
		if(url.contains(this.appConfig.getHsXmlPath())){
            startAddItemActivity();
        } else if(url.contains(this.appConfig.getRegistItemPath())) {
			startMyTravelActivity();
        } else if(url.contains(this.appConfig.getToraHtmlPath())) {
            startToraActivity();
		} else if (url.contains(this.appConfig.getInfoXmlPath())) {
			startInfoActivity();
		} else if (url.startsWith("http")) {
            openExternal(url);
        } else if(url.indexOf(this.appConfig.getAddItemAction())!=-1){
			
			try{
				// The boolean result is ignored; every add_item outcome ends with stopLoading and
				// true below.
				resistItem(view,url);
			}catch(Exception e){
		    	AppLog.logException(new Throwable());
		    	String dialogId = "resist_complete_error";
		    	lastDialogId = dialogId;
				HashMap<String,String> messages = this.messageBuilder.buildMessages(dialogId, this.context);
				this.messageBuilder.showDialog(this.activity,this, messages,dialogId);
			}
		}else if(url.indexOf(this.appConfig.getDeleteItemAction())!=-1){
			
			try{
				deleteResist(url);
			}catch(Exception e){
		    	AppLog.logException(new Throwable());
		    	String dialogId = "resist_delete_complete_error";
		    	lastDialogId = dialogId;
				HashMap<String,String> messages = this.messageBuilder.buildMessages(dialogId, this.context);
				this.messageBuilder.showDialog(this.activity,this, messages,dialogId);
			}
		}else if(url.indexOf(this.appConfig.getCnDirPath())!=-1){
			
			// The piece after the first "xml_data/" is taken as a relative path. For example
			// ".../data/xml_data/cn/cn_12.xml" gives "cn/cn_12.xml", which must exist under the
			// files directory before the full URL is passed on as the "address" extra.
			String[] separatedUrl = url.split("xml_data/");
			File addressFile = new File(this.context.getFilesDir()+"/data/xml_data/"+separatedUrl[1]);
			if (addressFile.exists()) {
				startAddressActivity(url);
			} else {
				String dialogId = "error_general_title";
				lastDialogId = dialogId;
				view.stopLoading();
				HashMap<String,String> messages = this.messageBuilder.buildMessages(dialogId, this.context);
				this.messageBuilder.showDialog(this.activity,this, messages,dialogId);
				return true;
			}

		}else{
			// URLs that match no branch return false, so the WebView loads them itself.
			return false;
		}
		// Handled URLs stop the current load and return true, so the WebView does not load them.
		view.stopLoading();
		return true;
	}
	
	private void startInfoActivity(){
		this.launchIntent.setClassName(this.appConfig.getAppPackage(this.activity), this.appConfig.getAppPackage(this.activity) + ".activity."+this.appConfig.getInfoActivity());
		this.activity.startActivity(this.launchIntent);
	}
	
	@Override
	public void doNegativeClick() {
	}
	@Override
	public void doPositiveClick() {
		// Routes by ActivityRouter's current dialog id, not by lastDialogId.
		ActivityRouter.route(this.activity, ActivityRouter.getCurrentDialogId());
		
	}
	
}

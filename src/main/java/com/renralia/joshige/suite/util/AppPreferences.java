package com.renralia.joshige.suite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.renralia.joshige.suite.R;

import java.util.Calendar;
import java.util.Date;

public class AppPreferences {
	
/**
 *
 * AppPreferences
 *
 * アプリ内で使用する各種値を保持する
 */
	Context context;
	String status = "";
	String confirmStatus = "";
	String snsId = "";
	String spareValue = "";
	String downloadVersion = "";
	String settingVersion = "";
	String battleBgmConfVersion = "";
	String fesBgmConfVersion = "";
	String fesBattleBgmConfVersion = "";
	String stopBgmConfVersion = "";
	String localPushMessageVersion = "";
	String opensocialOwnerId = "";
	String appStartTime = "";
	String callBack = "";
	String authToken = "";
	String logFlag = "";
	
	public AppPreferences(Context con){
		context = con;
	}
	

	private void clearStatusFields() {
		status = "";
		confirmStatus = "";
		snsId = "";
	}

	private void clearVersionFields() {
		downloadVersion = "";
		settingVersion = "";
		battleBgmConfVersion = "";
		fesBgmConfVersion = "";
		fesBattleBgmConfVersion = "";
		stopBgmConfVersion = "";
		localPushMessageVersion = "";
	}

	private void clearSnsFields() {
		opensocialOwnerId = "";
		appStartTime = "";
	}
	
	public String getCarrierName() {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tel.getSimOperator().equals("44010")){
			return "docomo"; //DoCoMo
		}else if(tel.getSimOperator().equals("44020")){
			return "softbank"; //SoftBank
		}else if(tel.getSimOperator().equals("44070")){
			return "au"; //au
		}else{
			return "unknown"; //Other
		}
	}

	public String getDeviceUniqueId(){
		TelephonyManager tel = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		String subscriberId = tel.getSubscriberId();
		String deviceId = tel.getDeviceId();
		String serialNumber = android.os.Build.SERIAL;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(subscriberId == null){ subscriberId = ""; }
		if(deviceId == null){ deviceId = ""; }
		if(serialNumber == null){ serialNumber = ""; }
		if(androidId == null){ androidId = ""; }
		String result = "";
		if(subscriberId != ""){ deviceId = subscriberId + "_" + deviceId; }
		if(deviceId != ""){ serialNumber = deviceId + "_" + serialNumber; }
		if(serialNumber != ""){ result = serialNumber + "_" + androidId; }else{ result = androidId; }
		return result;
	}
	

	public boolean hasReadPopupToday(){
		String prevReadDate = this.getPopupReadDate();

		if(!prevReadDate.equals("")) {
			long milliSec = Long.parseLong(prevReadDate);
			Date prevDate = new Date();
			prevDate.setTime(milliSec);
			Calendar prevCal = Calendar.getInstance();
			prevCal.setTime(prevDate);

			Date nowDate = new Date();
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(nowDate);
			
			Calendar day4 = Calendar.getInstance();
			Calendar day16 = Calendar.getInstance();
			Calendar cmpDate;
			day4.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH), 4, 0, 0);
			day16.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH), 16, 0, 0);
			cmpDate = Calendar.getInstance();
			if (nowCal.after(day4) && nowCal.before(day16)) {
				cmpDate = day4;
			} else {
				if (nowCal.before(day4)) {
					day16.add(Calendar.DATE, -1);
				}
				cmpDate = day16; 
			}
			
			if(prevCal.after(cmpDate)){
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	public boolean isTablet(){
		Configuration conf = context.getResources().getConfiguration();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
            return ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE);
        } else {
        	return (600 <= conf.smallestScreenWidthDp);
        }
	}

	public String getQueryParam(String param, String name){
		String result = "";

		int i = param.split("&").length - 1;
		param = param.substring(1);

		if(i == 0){
			if(param.startsWith(name + "=")){
				result = param.replace(name + "=", "");
			}
		}else{
			String[] params = param.split("&");
			for(int c=0; c < params.length; c++){
				if(params[c].startsWith(name + "=")){
					result = params[c].replace(name + "=", "");
					break;
				}
			}
		}

		return result;
	}

	public void saveVolume(int volume){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_volume_key), Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt("Volume", volume);
		edit.commit();
	}

	public void saveCallbackUrlIfEmpty(String callbackUrl){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
		if(prefs.getString("CallbackUrl", "").length() == 0){
			Editor edit = prefs.edit();
			edit.putString("CallbackUrl", callbackUrl);
			edit.commit();
		}
	}

	public void setCallbackUrl(String callbackUrl){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString("CallbackUrl", callbackUrl);
		edit.commit();
	}

	public boolean isCallbackUrlEmpty(){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
		return (prefs.getString("CallbackUrl", "").length() == 0);
	}

	public float volumeToRatio(int volume){
		return volume * 0.01f;
	}

	public String getCallbackUrl(){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
		return prefs.getString("CallbackUrl", "");
	}

	public String getCommaSeparatedParam(String jsonData, String name){
		String result = "";

		try{
			jsonData = jsonData.replace("{", "");
			jsonData = jsonData.replace("}", "");
			jsonData = jsonData.replaceAll("\"", "");
		} catch (IllegalArgumentException e){
			// 何もせずそのまま処理を続ける
		} catch (Exception e) {
			throw new RuntimeException(e);
		}


		if(-1 != jsonData.indexOf(',')){
			String[] jsonDataArray = jsonData.split(",");
			String jsonDataUnit = "";
			for(int c=0; c < jsonDataArray.length; c++){
				jsonDataUnit = jsonDataArray[c];
				if(jsonDataUnit.startsWith(name)){
					result = jsonDataUnit.substring(name.length() + 1);
				}
			}
		}else{
			if(jsonData.startsWith(name)){
				result = jsonData.substring(name.length() + 1);
			}
		}
		return result;
	}

	public void saveCookieIfEmpty(String cookie){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);

		if(prefs.getString("Cookie", "").length() == 0){
			Editor edit = prefs.edit();
			edit.putString("Cookie", cookie);
			edit.commit();
		}
	}

	public void setCookie(String cookie){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString("Cookie", cookie);
		edit.commit();
	}

	public String getStatus() {
		return status;
	}

	public String getAtSeparatedParam(String atValue, String rawname)
	{
		String result = "";

		String name = rawname.replace("@", "");

		int i = atValue.split("@").length - 1;
		atValue = atValue.substring(1);

		if(i == 0){
			if(-1 != atValue.indexOf(name)){
				result = atValue.replace(name + "=", "");
			}
		}else{
			String[] params = atValue.split("@");
			for(int c=0; c < params.length; c++){
				if(params[c].startsWith(name)){
					result = params[c].replace(name + "=", "");
					break;
				}
			}
		}

		return result;
	}



		public void saveWebCookie(String callbackUrl){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
			if(prefs.getString("Cookie", "").length() == 0){
				String cookie = CookieManager.getInstance().getCookie(callbackUrl);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("Cookie", cookie);
				edit.commit();
			}
		}

		public String getConfirmStatus() {
			return confirmStatus;
		}

		public void setOpensocialOwnerId(String opensocialOwnerId) {
			this.opensocialOwnerId = opensocialOwnerId;
		}

		public String getSnsId() {
			return snsId;
		}

		public void setAppStartTime(String appStartTime) {
			this.appStartTime = appStartTime;
		}

		public String getDownloadVersion() {
			return downloadVersion;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getSettingVersion() {
			return settingVersion;
		}

		public void setConfirmStatus(String confirmStatus) {
			this.confirmStatus = confirmStatus;
		}

		public String getBattleBgmConfVersion() {
			return battleBgmConfVersion;
		}

		public void setSnsId(String snsId) {
			this.snsId = snsId;
		}

		public String getFesBgmConfVersion() {
			return fesBgmConfVersion;
		}

		public void setDownloadVersion(String downloadVersion) {
			this.downloadVersion = downloadVersion;
		}

		public String getFesBattleBgmConfVersion() {
			return fesBattleBgmConfVersion;
		}

		public void setSettingVersion(String settingVersion) {
			this.settingVersion = settingVersion;
		}

		public String getStopBgmConfVersion() {
			return stopBgmConfVersion;
		}

		public void setBattleBgmConfVersion(String battleBgmConfVersion) {
			this.battleBgmConfVersion = battleBgmConfVersion;
		}

		public String getLocalPushMessageVersion() {
			return localPushMessageVersion;
		}

		public void setFesBgmConfVersion(String fesBgmConfVersion) {
			this.fesBgmConfVersion = fesBgmConfVersion;
		}

		public String getOpensocialOwnerId() {
			return opensocialOwnerId;
		}

		public void setFesBattleBgmConfVersion(String fesBattleBgmConfVersion) {
			this.fesBattleBgmConfVersion = fesBattleBgmConfVersion;
		}

		public String getAppStartTime() {
			return appStartTime;
		}

		public void setStopBgmConfVersion(String stopBgmConfVersion) {
			this.stopBgmConfVersion = stopBgmConfVersion;
		}

		public void saveStatus(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_status_key), Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("Status", this.getStatus());
			edit.putString("ConfirmStatus", this.getConfirmStatus());
			edit.putString("SnsId", this.getSnsId());
			edit.commit();
		}

		public void setLocalPushMessageVersion(String localPushMessageVersion) {
			this.localPushMessageVersion = localPushMessageVersion;
		}

		public void saveVersions(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_versions_key), Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("DownloadVersion", this.getDownloadVersion());
			edit.putString("SettingVersion", this.getSettingVersion());
			edit.putString("BattleBgmConfVersion", this.getBattleBgmConfVersion());
			edit.putString("FesBgmConfVersion", this.getFesBgmConfVersion());
			edit.putString("FesBattleBgmConfVersion", this.getFesBattleBgmConfVersion());
			edit.putString("StopBgmConfVersion", this.getStopBgmConfVersion());
			edit.putString("LocalPushMessageVersion", this.getLocalPushMessageVersion());
			edit.commit();
		}

		public void saveAdId(String adId){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_ad_id_key), Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("AdId", adId);
			edit.commit();
		}

		public void loadStatus(){
			clearStatusFields();
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_status_key), Context.MODE_PRIVATE);
			this.setStatus(prefs.getString("Status", ""));
			this.setConfirmStatus(prefs.getString("ConfirmStatus", ""));
			this.setSnsId(prefs.getString("SnsId", ""));
		}

		public void savePopupIds(String popupId){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_popup_key), android.content.Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("PopupIds", popupId);
			edit.commit();
		}

		public void loadVersions(){
			clearVersionFields();
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_versions_key), Context.MODE_PRIVATE);
			this.setDownloadVersion(prefs.getString("DownloadVersion", ""));
			this.setSettingVersion(prefs.getString("SettingVersion", ""));
			this.setBattleBgmConfVersion(prefs.getString("BattleBgmConfVersion", ""));
			this.setFesBgmConfVersion(prefs.getString("FesBgmConfVersion", ""));
			this.setFesBattleBgmConfVersion(prefs.getString("FesBattleBgmConfVersion", ""));
			this.setStopBgmConfVersion(prefs.getString("StopBgmConfVersion", ""));
			this.setLocalPushMessageVersion(prefs.getString("LocalPushMessageVersion", ""));
		}

		public void savePopupReadDate(String todayMillis){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_popup_key), android.content.Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("PopupReadDate", todayMillis);
			edit.commit();
		}

		public String getAdId(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_ad_id_key), Context.MODE_PRIVATE);
			return prefs.getString("AdId", "");
		}

		public void clearPreferences(String targetKey){
			try{
				SharedPreferences prefs = context.getSharedPreferences(targetKey, Context.MODE_PRIVATE);
				Editor edit = prefs.edit();
				edit.clear();
				edit.commit();
			}catch(Exception e){}
		}

		public void saveSnsInfo(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_sns_key), Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("SnsId", this.getOpensocialOwnerId());
			edit.putString("AppStartTime", this.getAppStartTime());
			edit.commit();
		}

		public void loadSnsInfo(){
			clearSnsFields();
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_sns_key), Context.MODE_PRIVATE);
			this.setOpensocialOwnerId(prefs.getString("SnsId", ""));
			this.setAppStartTime(prefs.getString("AppStartTime", ""));
		}

		public String getPopupIds(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_popup_key), android.content.Context.MODE_PRIVATE);
			return prefs.getString("PopupIds", "");
		}

		public String getPopupReadDate(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_popup_key), android.content.Context.MODE_PRIVATE);

			return prefs.getString("PopupReadDate", "");
		}

		public int getVolume(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_volume_key), Context.MODE_PRIVATE);

			return prefs.getInt("Volume", 100);
		}

		public String buildUserAgent() {
			this.loadSnsInfo();
			String osVersion = "; Android " + android.os.Build.VERSION.RELEASE;
			String appVersionCode = "; VoltageWebviewAndroid/" + this.getAppVersionCode();
			String deviceName = "; DeviceName/" + Build.MODEL;
			String deviceType = "; DeviceType/";
			if( this.isTablet() ){
				deviceType += "Tablet";
			}else{
				deviceType += "Mobile";
			}

			String telService = "; TelService/" + this.getCarrierName();

			String opensocialOwnerId = "; OpensocialOwnerId/" + this.getOpensocialOwnerId();

			String appid = context.getString(R.string.launch_item_force_fml_rating);
	        if(appid.equals("1")){
	        	appid = context.getString(R.string.sp_appid);
	        }else{
	        	appid = context.getString(R.string.phone_appid);
	        }
			String appId = "; AppId/" + appid + ";";

			return osVersion+appVersionCode+deviceName+deviceType+telService+opensocialOwnerId+appId;
		}


		public String getAppVersionCode() {
			PackageManager pm = context.getPackageManager();
			int version = 0;
			try {
				version = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return String.valueOf(version);
		}

		public String getDeviceType(){
			if( this.isTablet() ){
				return "Tablet";
			}else{
				return "Mobile";
			}
		}

		public String getOfficialUrl(){
			if(context.getString(R.string.domain_switch).equals("1")){
				return context.getString(R.string.app_site_url_for_app_test);
			}else{
				return context.getString(R.string.app_site_url);
			}
		}

		public void setCallBack(String callBack) {
			this.callBack = callBack;
		}

		public void setAuthToken(String authToken) {
			this.authToken = authToken;
		}

		public String getToken() {
			return authToken;
		}

		public void setLogFlag(String logFlag) {
			this.logFlag = logFlag;
		}

		public String getLogFlag() {
			return logFlag;
		}

		// ゲーム画面の会員情報 (コールバックURL・認証クッキー・SNS ID・ログフラグ) を保存
		public void save(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("CallbackUrl", this.callBack);
			edit.putString("Cookie", this.getToken());
			edit.commit();
			prefs = context.getSharedPreferences(context.getString(R.string.preference_status_key), Context.MODE_PRIVATE);
			edit = prefs.edit();
			edit.putString("SnsId", this.getSnsId());
			edit.putString("LogFlag", this.getLogFlag());
			edit.commit();
		}

		// ゲーム画面の会員情報を読込
		public void load(){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE);
			this.setCallBack(prefs.getString("CallbackUrl", ""));
			this.setAuthToken(prefs.getString("Cookie", ""));
			prefs = context.getSharedPreferences(context.getString(R.string.preference_status_key), Context.MODE_PRIVATE);
			this.setSnsId(prefs.getString("SnsId", ""));
			this.setLogFlag(prefs.getString("LogFlag", ""));
		}

		// レスポンスの項目を保存
		public void saveField(String jsonData, String name){
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_status_key), Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString(name, this.getCommaSeparatedParam(jsonData, name));
			edit.commit();
		}

}

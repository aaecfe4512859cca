package jp.melviria.tracking.android.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.Application;
import jp.melviria.tracking.android.Rest;
import jp.melviria.tracking.android.TrackVirgin;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public final class UnityConnector {


	private UnityConnector() {}
	
	public static void track(final Activity activity,String AccessCode,String ApiModel) {
		MetaDataProxy.putString(activity,MetaData.AccessCode,AccessCode);
		Logger.setup(activity);
		try {
			if(TrackVirgin.isOpenBlowserByFoce(activity)){
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try{
							new TrackVirgin().openBrowserByForce(activity,null);
							sleep();
							if(MetaDataProxy.getString(activity, MetaData.RedirectUrl) == null || MetaDataProxy.getString(activity, MetaData.RedirectUrl).length() == 0){
								backStartPage(activity);
							}
						    Application.generate(activity);
						    new Rest(activity).track();
						} catch (Exception e) {
							Logger.error(Service.name.getText() + " Track","trackのデータ送信が失敗しました", e);
						}
					}
				});
				thread.start();
			}else{
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try{
							Application application = Application.generate(activity);
							boolean flg = new TrackVirgin().openBrowser(activity, null, application);
							if(MetaDataProxy.getString(activity, MetaData.RedirectUrl) == null ){
								if(flg){
									sleep();
									new Thread(new Runnable() {
										@Override
										public void run() {
											backStartPage(activity);
										}
									}).start();
								}
							}
						    new Rest(activity).track();
						} catch (Exception e) {
							Logger.error( Service.name.getText() + " Track","アプリ起動に失敗しました", e);
						}
					}
				});
			
				thread.start();
			}
		} catch (Exception e) {
			Logger.error(Service.name.getText() + " Track","アプリ起動に失敗しました", e);
		}
	}


	static void sleep(){
		try {
			Thread.sleep(700);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	static void backStartPage(Activity activity){
		boolean judge = true;
		// wait while the app chooser is in front
		while(judge ){
			ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		    List<RunningTaskInfo> rt = am.getRunningTasks(1);
		    String activityName = rt.get(0).topActivity.getClassName();
		    if (!"com.android.internal.app.ResolverActivity".equals(activityName)) {
		    	sleep();
		    	judge = false;
		    }else{
		    	sleep();
		    }
		}
		String start = MetaDataProxy.getString(activity, MetaData.Activity);
		if(start==null ||start.length()<=0){
			start ="com.unity3d.player.UnityPlayerNativeActivity";
		}
	    Intent it = new Intent();
		it.setClassName(activity.getApplicationContext().getPackageName(),start);
	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    activity.getApplicationContext().startActivity(it);
	}

	public static void init(final Activity activity, String AccessCode,String isFull) {
		MetaDataProxy.putString(activity,MetaData.deviceId, AccessCode);
		MetaDataProxy.putBoolean(activity,MetaData.hash,Boolean.valueOf(isFull));
	}

	public static void event(final Activity activity, String AccessCode,String event) {
		event(activity,AccessCode,event, null);
	}
	
	public static void event(final Activity activity, String AccessCode,String event, String ApiModel) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, AccessCode);
		AdStoreConnector.event(activity,event, ApiModel);
	}
	
	public static void addCourse(final Activity activity, String AccessCode,String Course ,String ApiModel) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, AccessCode);
		AdStoreConnector.addCourse(activity,Course, ApiModel);
	}
	
	public static void removeCourse(final Activity activity, String AccessCode, String Course,String ApiModel) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, AccessCode);
		AdStoreConnector.removeCourse(activity,Course, ApiModel);
	}
	
	public static void changeCourse(final Activity activity, String AccessCode,String Course ,String ApiModel) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, AccessCode);
		AdStoreConnector.changeCourse(activity,Course, ApiModel);
	}

	public static String getDeviceId(final Activity activity) {
		return AdStoreDevice.getId(activity);
	}

	public static String getBrowserUrl(final Activity activity, String AccessCode) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, AccessCode);
		return AdStoreConnector.getBrowserUrl(activity, null);
	}
	
	
}

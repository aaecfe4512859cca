/*
 * Static bridge for Unity callers. Most methods first store the supplied access code in metadata
 * and then delegate to AdStoreConnector. track does its work on a background thread: it opens a
 * browser, may wait and switch back to the app's start activity, and then sends the tracking
 * request through Rest. backStartPage polls the front task until the system app chooser is gone,
 * then launches the start activity.
 */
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
	
	/**
	 * Returns at once. Errors thrown on the worker thread are logged there and never reach the
	 * caller.
	 */
	public static void track(final Activity activity,String accessCode,String apiModel) {
		MetaDataProxy.putString(activity,MetaData.AccessCode,accessCode);
		Logger.setup(activity);
		try {
			// Forced path: the browser opens before Application is generated. If no redirect URL
			// is stored 700 ms later, the return to the start page runs on this same thread, so
			// Application.generate and the track call wait until the chooser has gone.
			if(TrackVirgin.isOpenBlowserByFoce(activity)){
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try{
							new TrackVirgin().openBrowserByForce(activity,null);
							sleep();
							// Here both null and an empty string count as no redirect URL; the
							// other branch checks only for null.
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
							boolean opened = new TrackVirgin().openBrowser(activity, null, application);
							// The return to the start page runs on yet another thread, so the Rest
							// track call is not held up by the polling loop.
							if(MetaDataProxy.getString(activity, MetaData.RedirectUrl) == null ){
								if(opened){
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


	/**
	 * A fixed 700 ms pause. An interrupt ends it early and is only printed, and the thread's
	 * interrupt flag is left cleared.
	 */
	static void sleep(){
		try {
			Thread.sleep(700);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	static void backStartPage(Activity activity){
		boolean waiting = true;
		// wait while the app chooser is in front
		while(waiting ){
			ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		    // Asks for only the front task; rt.get(0) needs that list to have at least one entry.
		    List<RunningTaskInfo> rt = am.getRunningTasks(1);
		    String activityName = rt.get(0).topActivity.getClassName();
		    // The loop exits once the front activity is no longer the system resolver. Each pass
		    // sleeps 700 ms, so the launch comes at least 700 ms after the chooser closes.
		    if (!"com.android.internal.app.ResolverActivity".equals(activityName)) {
		    	sleep();
		    	waiting = false;
		    }else{
		    	sleep();
		    }
		}
		String start = MetaDataProxy.getString(activity, MetaData.Activity);
		// Null or empty falls back to the default Unity player activity name.
		if(start==null ||start.length()<=0){
			start ="com.unity3d.player.UnityPlayerNativeActivity";
		}
	    Intent it = new Intent();
		it.setClassName(activity.getApplicationContext().getPackageName(),start);
	    // NEW_TASK is needed because the intent is started from the application context rather
	    // than from an activity.
	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    activity.getApplicationContext().startActivity(it);
	}

	public static void init(final Activity activity, String deviceIdType,String hash) {
		MetaDataProxy.putString(activity,MetaData.deviceId, deviceIdType);
		// Boolean.valueOf gives true only for "true", ignoring case; null or any other text stores
		// false.
		MetaDataProxy.putBoolean(activity,MetaData.hash,Boolean.valueOf(hash));
	}

	public static void event(final Activity activity, String accessCode,String eventCode) {
		// Overload without a member id; null is passed on in its place.
		event(activity,accessCode,eventCode, null);
	}
	
	public static void event(final Activity activity, String accessCode,String eventCode, String memberId) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, accessCode);
		AdStoreConnector.event(activity,eventCode, memberId);
	}
	
	public static void addCourse(final Activity activity, String accessCode,String courseCode ,String memberId) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, accessCode);
		AdStoreConnector.addCourse(activity,courseCode, memberId);
	}
	
	public static void removeCourse(final Activity activity, String accessCode, String courseCode,String memberId) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, accessCode);
		AdStoreConnector.removeCourse(activity,courseCode, memberId);
	}
	
	public static void changeCourse(final Activity activity, String accessCode,String courseCode ,String memberId) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, accessCode);
		AdStoreConnector.changeCourse(activity,courseCode, memberId);
	}

	public static String getDeviceId(final Activity activity) {
		return AdStoreDevice.getId(activity);
	}

	public static String getBrowserUrl(final Activity activity, String accessCode) {
		MetaDataProxy.putString(activity,MetaData.AccessCode, accessCode);
		// The access code is stored before the URL is requested, and null is passed as the second
		// argument.
		return AdStoreConnector.getBrowserUrl(activity, null);
	}
	
	
}

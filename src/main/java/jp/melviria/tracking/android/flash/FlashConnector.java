/*
 * Serves as the extension entry point: createContext returns a context whose function map links
 * each ActionScript function name to a wrapper class, and every call is routed through that map.
 * dispose and initialize do nothing, so no state is kept here.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * AdStore Tracking Flash avmインタフェースクラス
 */
public class FlashConnector implements FREExtension {

	@Override
	public final FREContext createContext(String contextType) {
		// A new anonymous context is built on each call, and contextType is not read.
		return new FREContext() {

			@Override
			public void dispose() {
			}

			/**
			 * ActionScriptから呼び出せる関数一覧
			 */
			@Override
			public Map<String, FREFunction> getFunctions() {

				// The map is rebuilt with new wrapper instances on each call; its keys are the
				// names ActionScript calls, so renaming one cuts off that caller.
				final Map<String,FREFunction> map = new HashMap<String,FREFunction>();
				map.put("track" ,			new TrackFunction() );
				map.put("event" ,			new EventFunction() );
				map.put("eventWithMemberId" ,	new EventWithMemberIdFunction() );
				map.put("addCourse" ,		new AddCourseFunction() );
				map.put("changeCourse" ,	new ChangeCourseFunction() );
				map.put("removeCourse" ,	new RemoveCourseFunction() );
				map.put("order" ,			new OrderFunction() );
				map.put("getBrowserUrl" ,	new GetBrowserUrlFunction() );
				map.put("getDeviceId" ,		new GetDeviceIdFunction() );

				return map;
			}
		};
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}

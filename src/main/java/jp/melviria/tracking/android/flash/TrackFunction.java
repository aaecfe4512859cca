/*
 * Passes an ActionScript track call to AdStoreConnector.track with the application context and
 * returns null.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.AdStoreConnector;

/**
 * 広告リンク追跡ラッパークラス
 */
public class TrackFunction implements FREFunction {

	@Override
	public final FREObject call(FREContext context, FREObject[] args) {

		// Unlike the other wrappers, this call has no Logger setup or try/catch around it.
		AdStoreConnector.track(context.getActivity().getApplicationContext());

		return null;
	}

}

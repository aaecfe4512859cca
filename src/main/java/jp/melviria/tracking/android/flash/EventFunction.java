/*
 * Passes an ActionScript event call to AdStoreConnector.event with the application context and
 * only the first argument as a string.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.Logger;

/**
 * event呼び出しラッパークラス
 */

public class EventFunction implements FREFunction {

	@Override
	public final FREObject call(FREContext context, FREObject[] args) {

		//ログ生成初期化
		Logger.setup(context.getActivity().getApplicationContext());
		
		try{
			// An empty args array throws inside the try and is only logged, never rethrown.
			AdStoreConnector.event(
							context.getActivity().getApplicationContext(), 
							args[0].getAsString());

		} catch (Exception e){
			Logger.error(Service.name.getText() + " Event" , "eventのデータ送信が失敗しました" , e);
		}

		// Null is returned on success and failure alike, so ActionScript gets no result.
		return null;
	}

}

/*
 * Fetches the browser URL from AdStoreConnector.getBrowserUrl and returns it to ActionScript
 * wrapped in an FREObject.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.Logger;

/**
 * ブラウザURL取得ラッパークラス
 */
public class GetBrowserUrlFunction implements FREFunction {
	
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {

		//ログ生成初期化
		Logger.setup(context.getActivity().getApplicationContext());

		// Stays null if the lookup or the wrapping throws, so ActionScript then gets null after
		// the error is logged.
		FREObject browserUrl = null;

		try{
			browserUrl = FREObject.newObject(
					AdStoreConnector.getBrowserUrl(
							context.getActivity().getApplicationContext()));

		} catch (Exception e){
			Logger.error(Service.name.getText() + " getBrowserUrl" , "ブラウザURLの取得に失敗しました" , e);
		}

		return browserUrl;
	}

}

package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.Logger;

/**
 * デバイスID取得ラッパークラス
 */
public class GetDeviceIdFunction implements FREFunction {
	
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {

		//ログ生成初期化
		Logger.setup(context.getActivity().getApplicationContext());

		// Stays null if the lookup or the wrapping throws, so ActionScript then gets null after
		// the error is logged.
		FREObject deviceId = null;

		try{

			// Gets the identifier from AdStoreDevice.getId and wraps it so ActionScript can read
			// it.
			deviceId = FREObject.newObject(
					AdStoreDevice.getId(
							context.getActivity().getApplicationContext()));
			
		} catch (Exception e){
			Logger.error(Service.name.getText() + " getDeviceId" , "デバイスIDの取得に失敗しました" , e);
		}

		return deviceId;
	}

}

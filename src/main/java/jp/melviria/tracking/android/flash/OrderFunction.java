/*
 * Passes an ActionScript order call to AdStoreConnector.order, reading the first three arguments
 * as string, int and string. The fourth, a string of braced line items, is turned into an
 * AdStoreOrderDetail by createOrderDetail. Any exception, a parse error included, is only logged,
 * and null is returned.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.utils.Logger;

/**
 * order呼び出しラッパークラス
 */
public class OrderFunction implements FREFunction {
	
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {

		//ログ生成初期化
		Logger.setup(context.getActivity().getApplicationContext());
		
		try{
			AdStoreConnector.order(
					context.getActivity().getApplicationContext(),
					args[0].getAsString(), 
					args[1].getAsInt(),
					args[2].getAsString(), 
					createOrderDetail(args[3].getAsString()));

		} catch (Exception e){
			Logger.error(Service.name.getText() + " Order" , "orderのデータ送信が失敗しました" , e);
		}

		return null;
	}

	/**
	 * 明細情報作成
	 * @param 明細文字列
	 * @return AdStoreOrderDetail
	 */
	protected final AdStoreOrderDetail createOrderDetail(String detail){

		// The non-greedy match takes each brace pair on its own:
		// "{A,Tea,100.0,2,200.0}{B,Cake,50.0,1,50.0}" gives two groups.
		final Pattern pattern = Pattern.compile("\\{(.+?)\\}");
		final Matcher matcher = pattern.matcher(detail);

		final AdStoreOrderDetail result = new AdStoreOrderDetail();
		
		String[] data = null;

		while(matcher.find()){
			// The fields are taken as code, name, unit price, quantity, subtotal, the order
			// getParameterValeu writes. Fewer than five fields, or a number that will not parse,
			// throws before order is called.
			data = matcher.group(1).split(",");

			result.add(data[0], data[1], Double.valueOf(data[2]), Integer.valueOf(data[3]), Double.valueOf(data[4]));
		}

		// Text with no brace pair gives an empty detail; each subtotal is kept as given, not
		// recomputed.
		return result;
	}
}

package com.renralia.joshige.suite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renralia.joshige.suite.R;

public class ChargeReporter {
	private Context context = null;
	AppPreferences prefs;
	ChargeManager chargeData;
	BillingHelper billingHelper;
	String snsId;
	String productId;
	String chargeInfoId;
	String restTransactionCount;
	String baseUrl;
	String appId;

	public ChargeReporter(Context con, String baseUrl, String appId, String adStoreFlag, String trackingMode){
		prefs = new AppPreferences(con);
		chargeData = new ChargeManager(con, appId, adStoreFlag, trackingMode);
		billingHelper = new BillingHelper(con);

		context = con;
		this.baseUrl = baseUrl;
		this.appId = appId;
	}

	final void loadChargeState(){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_charge_flow_key), Context.MODE_PRIVATE);
		this.snsId = prefs.getString("sns_id", "");
		this.productId = prefs.getString("product_id", "");
		this.chargeInfoId = prefs.getString("u_charge_info_id", "0");
	}

	/**
	 *
	 * サーバに購入開始履歴を書き込む<br>	 *
	 * return：なし<br>
	 */
	public void reportChargeStartHistory(){
		new ReportTask(this, ReportType.ChargeStartHistory).execute("");
	}

	public void saveSnsIdAndLogFlag(String snsId, String logFlag){
		SharedPreferences chargeFlowPreferences = context.getSharedPreferences(context.getString(R.string.preference_charge_flow_key), Context.MODE_PRIVATE);
		Editor edit = chargeFlowPreferences.edit();
		if(!snsId.equals("")){ edit.putString("sns_id", snsId); }
		if(!logFlag.equals("")){ edit.putString("log_flag", logFlag); }
		edit.commit();
	}

	/**
	 *
	 * サーバにヘルパータイマーを起動した経緯を書き込む
	 *
	 * return：なし<br>
	 */
	public void reportStartHelperTimer(){
		new ReportTask(this, ReportType.StartHelperTimer).execute("");
	}

	public String getLogFlag(){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_charge_flow_key), Context.MODE_PRIVATE);
		return prefs.getString("log_flag", "0");
	}

	public void saveProductAndChargeInfo(String productId, String chargeInfoId){
		SharedPreferences chargeFlowPreferences = context.getSharedPreferences(context.getString(R.string.preference_charge_flow_key), Context.MODE_PRIVATE);
		Editor edit = chargeFlowPreferences.edit();
		edit.putString("product_id", productId);
		edit.putString("u_charge_info_id", chargeInfoId);
		edit.commit();
	}


	/**
	 * 課金サービスとの接続を切る
	 */
	public void dispose(){
		billingHelper.dispose();
	}

	/**
	 *
	 * ログフラグに従い問題報告を送る
	 */
	public void reportProblemIfNeeded(){
		if("1".equals(getLogFlag())){
			this.saveSnsIdAndLogFlag("", "0");
			this.loadChargeState();
			billingHelper = new BillingHelper(context);
			billingHelper.startSetup(new ProblemReportCallback(this));
		}
	}
}

package com.renralia.joshige.suite.util;

class ProblemReportCallback implements SetupFinishedListener {

	final ChargeReporter owner;

	ProblemReportCallback(ChargeReporter owner) {
		this.owner = owner;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		String purchaseData = owner.billingHelper.getPurchaseData(owner.productId);
		if(purchaseData != null){
			owner.restTransactionCount = "1";
		}else{
			owner.restTransactionCount = "0";
		}

		// 問題報告を送信する
		new ReportTask(owner, ReportType.ProblemReport).execute("");
	}
}

package com.renralia.joshige.suite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.renralia.joshige.suite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeReporterTest {
	@Test
	public void problemReportIsSentWhenLogFlagSaysSo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandInServer.start(Uri.parse(app.getString(R.string.devel_url)).getPort());
		StandInServer.received.clear();
		shadowOf(app).setComponentNameAndServiceForBindService(InAppBillingStandIn.COMPONENT, new InAppBillingStandIn(app));
		ChargeReporter reporter = new ChargeReporter(app, app.getString(R.string.devel_url), "9001", "0", "0");

		// サーバ同期で受けたログフラグが 0 なら送らない
		reporter.saveSnsIdAndLogFlag("5001", "0");
		reporter.reportProblemIfNeeded();
		reporter.saveSnsIdAndLogFlag("", "1");
		reporter.reportProblemIfNeeded();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && StandInServer.last("/android_app/problem_report") == null; i++) {
			Thread.sleep(50);
		}
		StandInServer.Received report = StandInServer.last("/android_app/problem_report");
		assertNotNull(report);
		JSONObject sent = new JSONObject(report.params.get("send_data"));
		assertEquals("5001", sent.getString("sns_id"));
		assertEquals("0", sent.getString("rest_transaction_count"));
		synchronized (StandInServer.received) {
			assertEquals(1, StandInServer.received.stream().filter(r -> r.path.endsWith("/problem_report")).count());
		}
		assertEquals("0", reporter.getLogFlag());
	}
}

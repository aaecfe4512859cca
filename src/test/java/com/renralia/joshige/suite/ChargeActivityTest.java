package com.renralia.joshige.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.renralia.joshige.suite.util.ChargeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
	final Application app = RuntimeEnvironment.getApplication();

	ChargeManager manager() {
		return new ChargeManager(app, app.getString(R.string.account_id_dev), app.getString(R.string.adstore_flag), app.getString(R.string.tracking_mode));
	}

	@Test
	public void timeoutEndsChargeWithToast() throws Exception {
		manager().handleUrl(WebviewActivityTest.chargeRequestUrl(app, "79"));
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).create().get();
		charge.timeoutTask.run();
		assertEquals("エラーが発生しました。(-0)", WebviewActivity.pendingToast);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(charge).getResultCode());
		assertTrue(charge.isFinishing());
		assertEquals(0, manager().getAction());
		assertEquals("", manager().loadRequestUrl());
	}
}

package com.renralia.joshige.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** コードが数値で持つリソースIDが、生成された R でも同じものを指す */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void pinnedIdsResolve() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.param_device_type), context.getString(2131165220));
		assertEquals(context.getString(R.string.server_check_device_param), context.getString(2131165233));
		assertEquals(context.getString(R.string.preference_server_check_key), context.getString(2131165298));
		assertTrue(context.getResources().openRawResource(2131034115).available() > 0);
		assertEquals(0x7f030005, R.layout.popup);
		assertEquals(0x7f0a0012, R.id.second_close);
	}
}

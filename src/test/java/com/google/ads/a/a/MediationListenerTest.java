package com.google.ads.a.a;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MediationListenerTest {
	final a adapter = new a();
	final List<String> events = new ArrayList<String>();

	// 受け取ったイベントを「名前 アダプタが同じか 残りの引数」で記録するメディエーションリスナー
	<T> T recorder(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			events.add(method.getName() + " " + (args[0] == adapter) + Arrays.toString(Arrays.copyOfRange(args, 1, args.length)));
			return null;
		}));
	}

	static void fireAll(AdListener listener) {
		listener.onAdLoaded();
		listener.onAdFailedToLoad(3);
		listener.onAdOpened();
		listener.onAdLeftApplication();
		listener.onAdClosed();
	}

	@Test
	public void bannerReportsOpenAsClickAndOpen() {
		fireAll(new b(adapter, recorder(MediationBannerListener.class)));
		assertEquals(Arrays.asList("onAdLoaded true[]", "onAdFailedToLoad true[3]", "onAdClicked true[]", "onAdOpened true[]",
				"onAdLeftApplication true[]", "onAdClosed true[]"), events);
	}

	@Test
	public void interstitialForwardsEveryEvent() {
		fireAll(new c(adapter, recorder(MediationInterstitialListener.class)));
		assertEquals(Arrays.asList("onAdLoaded true[]", "onAdFailedToLoad true[3]", "onAdOpened true[]",
				"onAdLeftApplication true[]", "onAdClosed true[]"), events);
	}
}

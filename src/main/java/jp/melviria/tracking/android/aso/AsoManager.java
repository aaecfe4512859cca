package jp.melviria.tracking.android.aso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * AdStore Tracking ASOサービス (メタデータ「_ASO_MANAGER」が active のとき起動される)
 */
public class AsoManager extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

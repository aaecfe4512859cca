package com.renralia.joshige.suite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StartupStandIn;

/**
 * アプリをランチャーから起動する。Robolectric が Android の役をし、スタンドインサーバを相手に、
 * 起動された画面・ダイアログ・トーストを現れた順に表示して、アプリが利用者を待つところで止まる。
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "launch"));
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@org.junit.Test
	public void launch() throws Exception {
		// 端末の時計 (Robolectric の既定は 1970 年)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		StandInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.devel_url)).getPort());
		// サーバが配信中の設定ファイル: 同梱の既定ファイルをバージョン 1 として置く
		String[][] files = { { "settings.txt", "home.txt" }, { "battlemusic_play_url.txt", "terms.txt" }, { "fes_play_url.txt", "privacy.txt" },
				{ "fes_battle_music_play_url.txt", "support.txt" }, { "music_stop_url.txt", "contact.txt" }, { "local_push_message.txt", "faq.txt" } };
		for (String[] file : files) {
			StandInServer.settings.put(file[0], new String(Files.readAllBytes(Paths.get("src/main/assets", file[1])), StandardCharsets.UTF_8));
		}
		for (String version : StartupStandIn.VERSION_KEYS) {
			StandInServer.settings.put(version, "1");
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), LogoActivity.class.getName());
		List<Activity> activities = new ArrayList<Activity>();
		activities.add(show(intent));
		List<Dialog> dialogs = new ArrayList<Dialog>();
		String toast = null;
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// 何も起きない状態が続けば、アプリは利用者の操作を待っている
		for (int quiet = 0; quiet < 20; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(100);
			for (Activity activity : new ArrayList<Activity>(activities)) {
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					activities.add(show(next));
					quiet = 0;
				} else if (next != null) {
					System.out.println("外部へのインテント: " + next);
				}
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (!dialogs.contains(dialog)) {
					dialogs.add(dialog);
					print(dialog);
					quiet = 0;
				}
			}
			String text = ShadowToast.getTextOfLatestToast();
			if (text != null && !text.equals(toast)) {
				toast = text;
				System.out.println("トースト: " + text);
				quiet = 0;
			}
			if (tasks.getActiveCount() > 0) {
				quiet = 0;
			}
		}
		System.out.println("利用者の操作待ち: " + activities.get(activities.size() - 1).getClass().getSimpleName());
	}

	/** インテントのアクティビティを作って表示する */
	static Activity show(Intent intent) throws ClassNotFoundException {
		System.out.println("画面: " + intent.getComponent().getShortClassName() + " " + intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void print(Dialog dialog) {
		if (!(dialog instanceof AlertDialog)) {
			System.out.println("ダイアログ: " + dialog.getClass().getSimpleName());
			return;
		}
		AlertDialog alert = (AlertDialog) dialog;
		StringBuilder line = new StringBuilder("ダイアログ: ");
		line.append(shadowOf(alert).getTitle()).append(" / ").append(shadowOf(alert).getMessage());
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = alert.getButton(which);
			if (button != null && button.getText().length() > 0) {
				line.append(" [").append(button.getText()).append("]");
			}
		}
		System.out.println(line);
	}
}

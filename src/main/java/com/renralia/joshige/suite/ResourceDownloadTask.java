/*
 * Brings the six settings text files up to date on the device behind a progress dialog, then fades
 * out the logo. In the background, downloadFiles compares current and saved version strings to
 * pick stale files, gets each size with a HEAD request, and resumes each incomplete file with a
 * ranged GET. A file that arrives intact is renamed to one of the activity's url* paths and its
 * version recorded. Byte counters shared with the UI thread drive the dialog. Afterwards the
 * download version is saved when every version matches; otherwise any missing target file goes
 * through copyAssetToFiles.
 */
package com.renralia.joshige.suite;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ResourceDownloadTask extends AsyncTask<Integer,Integer,Integer> {
	final LogoActivity activity;

	/**
	 * Bytes of the current file already on disk plus those received so far; reset for each file.
	 */
	int fileBytes = 0;
	/**
	 * Sum of the sizes from successful HEAD replies; used as the progress dialog's maximum.
	 */
	int totalBytes = 0;
	/**
	 * Bytes of files already complete, whether found at full size or committed after download.
	 */
	int doneBytes = 0;
	long contentLength = 0;
	/**
	 * Sizes keyed by the File instances created in downloadFiles; a file whose HEAD failed has no
	 * entry and is treated as size 0.
	 */
	HashMap<File, Long> contentLengths = new HashMap<File, Long>();


	public ResourceDownloadTask(LogoActivity activity) {
		super();
		this.activity = activity;
	}
	protected Integer downloadFiles(Integer... params) {

		// Saved versions must be loaded before the getters below are read.
		activity.settings.loadVersions();

		// キャッシュが存在しなかったらキャッシュする
		String savedDownloadVersion = activity.settings.getDownloadVersion();
		String savedSettingVersion = activity.settings.getSettingVersion();
		String savedBattleBgmConfVersion = activity.settings.getBattleBgmConfVersion();
		String savedFesBgmConfVersion = activity.settings.getFesBgmConfVersion();
		String savedFesBattleBgmConfVersion = activity.settings.getFesBattleBgmConfVersion();
		String savedStopBgmConfVersion = activity.settings.getStopBgmConfVersion();
		String savedLocalPushMessageVersion = activity.settings.getLocalPushMessageVersion();

		File settingsTxt = new File("settings.txt");
		File battleMusicPlayUrlTxt = new File("battlemusic_play_url.txt");
		File fesPlayUrlTxt = new File("fes_play_url.txt");
		File fesBattleMusicPlayUrlTxt = new File("fes_battle_music_play_url.txt");
		File musicStopUrlTxt = new File("music_stop_url.txt");
		File localPushMessageTxt = new File("local_push_message.txt");


		// 初回起動時
		if (savedDownloadVersion.equals("")) {
			activity.cachedFiles.add(settingsTxt);
			activity.cachedFiles.add(battleMusicPlayUrlTxt);
			activity.cachedFiles.add(fesPlayUrlTxt);
			activity.cachedFiles.add(fesBattleMusicPlayUrlTxt);
			activity.cachedFiles.add(musicStopUrlTxt);
			activity.cachedFiles.add(localPushMessageTxt);
		} else {
			if (!activity.settingVersion.equals(savedSettingVersion)) {
				activity.cachedFiles.add(settingsTxt);
			}

			if (!activity.battleBgmConfVersion.equals(savedBattleBgmConfVersion)) {
				activity.cachedFiles.add(battleMusicPlayUrlTxt);
			}
			if (!activity.fesBgmConfVersion.equals(savedFesBgmConfVersion)) {
				activity.cachedFiles.add(fesPlayUrlTxt);
			}
			if (!activity.fesBattleBgmConfVersion.equals(savedFesBattleBgmConfVersion)) {
				activity.cachedFiles.add(fesBattleMusicPlayUrlTxt);
			}
			if (!activity.stopBgmConfVersion.equals(savedStopBgmConfVersion)) {
				activity.cachedFiles.add(musicStopUrlTxt);
			}
			if (!activity.localPushMessageVersion.equals(savedLocalPushMessageVersion)) {
				activity.cachedFiles.add(localPushMessageTxt);
			}
		}


		// キャッシュファイルのコンテントサイズを取得
		for (File fname : activity.cachedFiles) {
			try {
	    		URL url = null;
		    	// Maps each queued File to its URL by identity with the six instances created
		    	// above.
		    	if (fname == settingsTxt) {
		    		url = new URL(activity.settingsUrl+"settings.txt");
		    	} else
		    	if (fname == battleMusicPlayUrlTxt) {
		    		url = new URL(activity.settingsUrl+"battlemusic_play_url.txt");
		    	} else
		    	if (fname == fesPlayUrlTxt) {
		    		url = new URL(activity.settingsUrl+"fes_play_url.txt");
		    	} else
		    	if (fname == fesBattleMusicPlayUrlTxt) {
		    		url = new URL(activity.settingsUrl+"fes_battle_music_play_url.txt");
		    	} else
		    	if (fname == musicStopUrlTxt) {
		    		url = new URL(activity.settingsUrl+"music_stop_url.txt");
		    	} else
		    	if (fname == localPushMessageTxt) {
		    		url = new URL(activity.settingsUrl+"local_push_message.txt");
		    	}

		    	HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
				httpConn.setRequestMethod("HEAD");
				httpConn.connect();

				// Only a 200 reply records a size; any other status or a swallowed exception
				// leaves the file out of the map and out of totalBytes.
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					contentLength = httpConn.getContentLength();
					contentLengths.put(fname, contentLength);
					totalBytes += (int) contentLength;
				}

				httpConn.disconnect();
			} catch (MalformedURLException e) {
	    	} catch (ProtocolException e) {
	    	} catch (IOException e) {
	    	}
		}

		for (File fname : activity.cachedFiles) {

			// dataReady set to true marks this file as failed, and downloadStarted marks that the
			// request completed; the finally block commits only when the first is false and the
			// second is true.
			activity.downloadStarted = false;
			activity.dataReady = false;

			File cacheFile = new File(activity.filesDir + fname.toString());
			// このファイル自身のサイズと比べる
			contentLength = contentLengths.containsKey(fname) ? contentLengths.get(fname) : 0;
			fileBytes = 0;
	    	if (cacheFile.exists()) {
	    		fileBytes = (int)cacheFile.length();
	    	}
	    	// A local file that matches the reported size counts as complete: a 5000-byte file
	    	// with a 5000-byte HEAD size adds 5000 to doneBytes and is skipped. When HEAD failed,
	    	// size 0 matches a missing file, so that file is skipped.
	    	if (fileBytes == (int) contentLength) {
	    		doneBytes += (int) contentLength;
	    		continue;
	    	}
	    	String cacheFileName = "";
	    	// The file is identified by whether its path contains one of the six names; that name
	    	// decides both the local target and the URL.
	    	if (cacheFile.toString().indexOf(settingsTxt.toString()) != -1) {
	    		cacheFileName = "settings.txt";
	    	} else
	    	if (cacheFile.toString().indexOf(battleMusicPlayUrlTxt.toString()) != -1) {
	    		cacheFileName = "battlemusic_play_url.txt";
	    	} else
	    	if (cacheFile.toString().indexOf(fesPlayUrlTxt.toString()) != -1) {
	    		cacheFileName = "fes_play_url.txt";
	    	} else
	    	if (cacheFile.toString().indexOf(fesBattleMusicPlayUrlTxt.toString()) != -1) {
	    		cacheFileName = "fes_battle_music_play_url.txt";
	    	} else
	    	if (cacheFile.toString().indexOf(musicStopUrlTxt.toString()) != -1) {
	    		cacheFileName = "music_stop_url.txt";
	    	} else
	    	if (cacheFile.toString().indexOf(localPushMessageTxt.toString()) != -1) {
	    		cacheFileName = "local_push_message.txt";
	    	}

	    	File gcacheFile = new File(activity.filesDir + cacheFileName);
	    	// An existing target's length becomes the resume point; otherwise an empty file is
	    	// created, and if creation throws, the file is marked failed.
	    	if (gcacheFile.exists()) {
	    		fileBytes = (int)gcacheFile.length();
	    	} else {
	    		fileBytes = 0;
	    		try {
	    			gcacheFile.createNewFile();
	    		} catch (IOException e) {
	    			activity.dataReady = true;
	    		}
	    	}

			try {
				URL url = null;
		    	if (cacheFile.toString().indexOf(settingsTxt.toString()) != -1) {
		    		url = new URL(activity.settingsUrl+"settings.txt");
		    	} else
		    	if (cacheFile.toString().indexOf(battleMusicPlayUrlTxt.toString()) != -1) {
		    		url = new URL(activity.settingsUrl+"battlemusic_play_url.txt");
		    	} else
		    	if (cacheFile.toString().indexOf(fesPlayUrlTxt.toString()) != -1) {
		    		url = new URL(activity.settingsUrl+"fes_play_url.txt");
		    	} else
		    	if (cacheFile.toString().indexOf(fesBattleMusicPlayUrlTxt.toString()) != -1) {
		    		url = new URL(activity.settingsUrl+"fes_battle_music_play_url.txt");
		    	} else
		    	if (cacheFile.toString().indexOf(musicStopUrlTxt.toString()) != -1) {
		    		url = new URL(activity.settingsUrl+"music_stop_url.txt");
		    	} else
		    	if (cacheFile.toString().indexOf(localPushMessageTxt.toString()) != -1) {
		    		url = new URL(activity.settingsUrl+"local_push_message.txt");
		    	}

				HttpURLConnection httpConn1 = (HttpURLConnection)url.openConnection();
				// Both connections send the same ranged GET: the first body is read as text only
				// to validate it, and the second body is what gets written.
				HttpURLConnection httpConn2 = (HttpURLConnection)url.openConnection();
				httpConn1.setRequestMethod("GET");
				// The range runs from the bytes already held up to the HEAD size: 1200 bytes on
				// disk and a 5000-byte size give bytes=1200-5000.
				httpConn1.setRequestProperty("Range", String.format("bytes=%d-%d", fileBytes, contentLength));
				httpConn1.connect();
				httpConn2.setRequestMethod("GET");
				httpConn2.setRequestProperty("Range", String.format("bytes=%d-%d", fileBytes, contentLength));
				httpConn2.connect();

				int response=httpConn1.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_PARTIAL) {
					InputStream is1 = httpConn1.getInputStream();
					ArrayList<String> linebuffer = new ArrayList<String>();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is1));
					String line;
					line = reader.readLine();
					while (line != null) {
						linebuffer.add(line);
						line = reader.readLine();
					}
					reader.close();
					// 空の応答やHTMLが返ってきた場合はエラー扱い
					if (linebuffer.isEmpty() || linebuffer.get(0).equals("") || linebuffer.get(0).startsWith("<")) {
						activity.dataReady = true;
					} else {
						InputStream is2 = httpConn2.getInputStream();
						// A 206 reply appends to the partial file; a 200 reply carries the whole
						// body, so the file is overwritten from the start.
						FileOutputStream fos1 = new FileOutputStream(gcacheFile, response == HttpURLConnection.HTTP_PARTIAL);
						byte[] data1 = new byte[4096];
						int readByte1 = is2.read(data1);
						while (readByte1 != -1) {
							fos1.write(data1, 0, readByte1);
							fileBytes += readByte1;
							// Progress is completed files plus this file's bytes: doneBytes 3000
							// and fileBytes 1200 publish 4200.
							publishProgress((doneBytes+fileBytes));
							// Cancelling stops the copy and marks the file failed so it is not
							// committed.
							if (isCancelled()) {
								activity.dataReady = true;
								break;
							}
							readByte1 = is2.read(data1);
						}
						fos1.close();
						cacheFile.exists();
					}
				} else {
					activity.dataReady = true;
				}

				// This is set even when validation failed; in that case dataReady still blocks the
				// commit.
				activity.downloadStarted = true;

				httpConn1.disconnect();
				httpConn2.disconnect();
			} catch (MalformedURLException e) {
				activity.dataReady = true;
			} catch (ProtocolException e) {
				activity.dataReady = true;
			} catch (IOException e) {
				activity.dataReady = true;
			} finally {
				// Commit step: adds this file's bytes to doneBytes, stores its new version in
				// settings and renames the file to the matching url* path under filesDir.
				if (activity.downloadStarted && !activity.dataReady) {
					doneBytes += fileBytes;
					if (cacheFile.toString().indexOf(settingsTxt.toString()) != -1) {
						activity.settings.setSettingVersion(activity.settingVersion);
						gcacheFile.renameTo(new File(activity.filesDir+activity.urlHome));
					} else if (cacheFile.toString().indexOf(battleMusicPlayUrlTxt.toString()) != -1) {
						activity.settings.setBattleBgmConfVersion(activity.battleBgmConfVersion);
						gcacheFile.renameTo(new File(activity.filesDir+activity.urlTerms));
					} else if (cacheFile.toString().indexOf(fesPlayUrlTxt.toString()) != -1) {
						activity.settings.setFesBgmConfVersion(activity.fesBgmConfVersion);
						gcacheFile.renameTo(new File(activity.filesDir+activity.urlPrivacy));
					} else if (cacheFile.toString().indexOf(fesBattleMusicPlayUrlTxt.toString()) != -1) {
						activity.settings.setFesBattleBgmConfVersion(activity.fesBattleBgmConfVersion);
						gcacheFile.renameTo(new File(activity.filesDir+activity.urlSupport));
					} else if (cacheFile.toString().indexOf(musicStopUrlTxt.toString()) != -1) {
						activity.settings.setStopBgmConfVersion(activity.stopBgmConfVersion);
						gcacheFile.renameTo(new File(activity.filesDir+activity.urlContact));
					} else if (cacheFile.toString().indexOf(localPushMessageTxt.toString()) != -1) {
						activity.settings.setLocalPushMessageVersion(activity.localPushMessageVersion);
						gcacheFile.renameTo(new File(activity.filesDir+activity.urlFaq));
					}
				}
			}
		}

		// 全ファイルが最新ならバージョンを保存し、そうでなければ欠けているファイルを補う
		if (activity.settings.getSettingVersion().equals(activity.settingVersion) && activity.settings.getBattleBgmConfVersion().equals(activity.battleBgmConfVersion)
				&& activity.settings.getFesBgmConfVersion().equals(activity.fesBgmConfVersion) && activity.settings.getFesBattleBgmConfVersion().equals(activity.fesBattleBgmConfVersion)
				&& activity.settings.getStopBgmConfVersion().equals(activity.stopBgmConfVersion) && activity.settings.getLocalPushMessageVersion().equals(activity.localPushMessageVersion)) {
			// saveVersions is reached only here, when all six stored versions equal the activity's
			// current ones.
			activity.settings.setDownloadVersion(activity.downloadVersion);
			activity.settings.saveVersions();
		} else {
			// At least one file is stale, so each of the six target paths that is missing on disk
			// is passed to copyAssetToFiles.
			File homeFile = new File(activity.filesDir+activity.urlHome);
			File termsFile = new File(activity.filesDir+activity.urlTerms);
			File privacyFile = new File(activity.filesDir+activity.urlPrivacy);
			File supportFile = new File(activity.filesDir+activity.urlSupport);
			File contactFile = new File(activity.filesDir+activity.urlContact);
			File faqFile = new File(activity.filesDir+activity.urlFaq);
			boolean homeExists = homeFile.exists();
			boolean termsExists = termsFile.exists();
			boolean privacyExists = privacyFile.exists();
			boolean supportExists = supportFile.exists();
			boolean contactExists = contactFile.exists();
			boolean faqExists = faqFile.exists();
			if (!homeExists) {
				activity.copyAssetToFiles(activity.urlHome);
			}
			if (!termsExists) {
				activity.copyAssetToFiles(activity.urlTerms);
			}
			if (!privacyExists) {
				activity.copyAssetToFiles(activity.urlPrivacy);
			}
			if (!supportExists) {
				activity.copyAssetToFiles(activity.urlSupport);
			}
			if (!contactExists) {
				activity.copyAssetToFiles(activity.urlContact);
			}
			if (!faqExists) {
				activity.copyAssetToFiles(activity.urlFaq);
			}
		}

		// The result is always 0, and onDownloadComplete does not read it.
		return 0;
	}
	/**
	 * Runs on the UI thread after the background work. It closes the progress dialog, then fades
	 * the splash view from opaque to clear over 2000 ms after a 1000 ms delay, held at the end,
	 * and FadeOutListener moves on from there.
	 */
	protected void onDownloadComplete(Integer result) {

		// フェードアウトした後に次の画面へ
		AlphaAnimation logoFadeOut = new AlphaAnimation(1.0f, 0.0f);
		logoFadeOut.setAnimationListener(new FadeOutListener(this));
		if (activity.dataDialog != null) {
			activity.dataDialog.dismiss();
			activity.dataDialog = null;
		}
		logoFadeOut.setStartOffset(1000);
		logoFadeOut.setDuration(2000);
		logoFadeOut.setFillAfter(true);
		logoFadeOut.setFillEnabled(true);

		activity.splashView.startAnimation(logoFadeOut);
	}
	/**
	 * Ignores the published value and reads the shared counters directly, so the bar shows them as
	 * they stand when the update runs.
	 */
	protected void publishDownloadProgress(Integer... values) {

		activity.dataDialog.setMax(totalBytes);
		activity.dataDialog.setProgress(doneBytes+fileBytes);
	}
	@Override
	protected Integer doInBackground(Integer... params) {
        return downloadFiles(params);
	}
	@Override
	protected void onCancelled() {

		if (activity.dataDialog != null) {
			activity.dataDialog.dismiss();
			activity.dataDialog = null;
		}
	}
	@Override
	protected void onPostExecute(Integer result) {

		onDownloadComplete(result);
	}
	@Override
	protected void onPreExecute() {

        activity.loadDialog.dismiss();
        activity.dataDialog = new ProgressDialog(activity);
        activity.dataDialog.setIcon(R.drawable.downloade);
        activity.dataDialog.setTitle("Downloading...");
        activity.dataDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.dataDialog.setProgress(0);
        activity.dataDialog.setCancelable(false);
        activity.dataDialog.show();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {

		publishDownloadProgress(values);
	}
}

/*
 * Handles the game WebView's page lifecycle for WebviewActivity, using that activity's fields and
 * static flags as shared state. onPageStarted resets the scroll position, shows or hides the
 * disconnected view, starts status and base-info requests, picks a looping sound into loopData and
 * may resume a stored charge request. onPageFinished then hides the loading layouts, shows charge
 * error dialogs and plays the player that loopData names. onReceivedError sets the disconnect or
 * reload flags, and the page callbacks clear them afterwards. shouldOverrideUrlLoading consumes
 * charge, install-command, authentication and mailto URLs by returning true, and lets every other
 * URL load.
 */
package com.renralia.joshige.suite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class GameWebViewClient extends WebViewClient {
	/**
	 * The activity whose views, flags and settings every callback reads and writes; the dialog
	 * listeners also reach it through this field.
	 */
	final WebviewActivity activity;
	public GameWebViewClient(WebviewActivity activity) {
		this.activity = activity;
	}

	//ページリソース取得
    @Override
    public void onLoadResource(WebView view, String url) {
    }

    //ページ読込完了時
    @Override
    public void onPageFinished(WebView view, String url) {
    	// ロードを終了させる
    	activity.inApp.finishLoading();

    	// エラー定義ページ
    	String errorUrl = activity.inApp.getCallBackUrl();

    	// A finished charge page clears chargeLoading and the normal loading overlay. Java
    	// precedence groups the next test as (callback URL non-empty and matched) or (the fixed
    	// chargeResponseError URL matched).
    	if(url.startsWith(activity.chargeBaseUrl + activity.getString(R.string.REQ_CHARGE_PAGE))) {
    		activity.chargeLoading = false;
        		activity.loadingLayout.setVisibility(View.GONE);	// 通常ローディング
    	} else if(!errorUrl.equals("") && url.startsWith(errorUrl)
    			|| url.startsWith("http://joshige/charge/chargeResponseError")) {
    		// エラーダイアログ表示
    		activity.chargeLoading = false;
        		activity.loadingLayout.setVisibility(View.GONE);	// 通常ローディング

        		// Only inApp actions 1 and 5 also get the product error message.
        		if(1 == activity.inApp.getAction() || 5 == activity.inApp.getAction()) {
        			activity.showStatusMessage(activity.getString(R.string.product_error));		// エラーダイアログ
        		}

		// This runs only for the error pages matched above. Codes 0 and 1 show no dialog. Code 7
		// points the detail button at the getcharge error page, and any other code points it at a
		// second error page. Both dialogs are non-cancelable, so the user must press a button.
		if(WebviewActivity.chargeErrorCode == 0 || WebviewActivity.chargeErrorCode == 1) {
			// エラーダイアログを出さない
			// NOP
		} else if(WebviewActivity.chargeErrorCode == 7) {
			// This must be set before the dialog is shown, because ChargeDetailClickListener loads
			// chargeErrorUrl when its button is pressed.
			activity.chargeErrorUrl = activity.chargeBaseUrl + activity.getString(R.string.REQ_GETCHARGE_ERROR_PAGE) + activity.urlSuffix;
			// 課金エラーダイアログ表示
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("課金エラー");
			builder.setMessage("追加購入できませんでした。\n【 よくある質問 】をご確認の上、お問い合わせ下さい。");
			builder.setCancelable(false);
			builder.setPositiveButton("詳細", new ChargeDetailClickListener(this));
			builder.setNegativeButton("閉じる", new ChargeErrorCloseClickListener(this));
			builder.show();
			// The reset makes a later load of the error page fall into the no-dialog branch until
			// the code is set again. For example, code 7 shows one dialog, and reloading the same
			// page shows none.
			WebviewActivity.chargeErrorCode = 0;
		} else {
			activity.chargeErrorUrl = activity.chargeBaseUrl + activity.getString(R.string.REQ_SOFTBANK_ERROR_PAGE) + activity.urlSuffix;
			// 課金エラーダイアログ表示
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("課金エラー");
			builder.setMessage("追加購入できませんでした。\n【 よくある質問 】をご確認の上、お問い合わせ下さい。");
			builder.setCancelable(false);
			builder.setPositiveButton("詳細", new ChargeDetailClickListener(this));
			builder.setNegativeButton("閉じる", new ChargeErrorCloseClickListener(this));
			builder.show();
			WebviewActivity.chargeErrorCode = 0;
        		}
    	}

    	// 切断時画面表示
	if(activity.isDisconnected) {
		// While onReceivedError's disconnected flag holds, the disconnected layout replaces the
		// WebView; otherwise the WebView is shown again.
		activity.disconnectedLayout.setVisibility(View.VISIBLE);
		activity.webView.setVisibility(View.GONE);
	}
	else {
		activity.disconnectedLayout.setVisibility(View.GONE);
		activity.webView.setVisibility(View.VISIBLE);
	}
    	// This clears the pending flag that onReceivedError set, so the next onPageStarted hides
    	// the disconnected layout unless isDisconnected is still true.
    	activity.disconnectPending = false;

    	// 画面再表示通信エラー時
    	if(activity.isReloading) {
        		// This undoes onReceivedError's reload overlay: it hides the overlay, restores the
        		// half-transparent grey background (alpha 0x7F) and clears isReloading so the
        		// restore runs once per reload.
        		activity.loadingLayout.setVisibility(View.GONE);	// 通常ローディング
        		activity.loadingLayout.setBackgroundColor(Color.argb(0x7F, 128, 128, 128));	// 通常ローディング透過度ON
        		activity.isReloading = false;
    	}

    	// ループＳＥの設定
	if(activity.loopData.equals(activity.getString(R.string.GAME_LOOPDATA_1))) {
	    	// Plays the player that onPageStarted chose through loopData; any value matching none
	    	// of the four resource strings reaches playLoop(null).
	    	activity.playLoop(activity.loopPlayer1);
	    }
    	else if(activity.loopData.equals(activity.getString(R.string.GAME_LOOPDATA_2))) {
    		activity.playLoop(activity.loopPlayer2);
    	} else if(activity.loopData.equals(activity.getString(R.string.GAME_LOOPDATA_3))) {
    		activity.playLoop(activity.loopPlayer3);
    	} else if(activity.loopData.equals(activity.getString(R.string.GAME_LOOPDATA_4))) {
    		activity.playLoop(activity.loopPlayer4);
    	} else {
	    	activity.playLoop(null);
	    }
    }

    //ページ読込開始時
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	activity.handlePageStart(url);
        	// Every new page starts at the top-left scroll position.
        	activity.webView.scrollTo(0, 0);

        	// 切断時画面表示
	if(activity.isDisconnected) {
		activity.disconnectedLayout.setVisibility(View.VISIBLE);
		activity.webView.setVisibility(View.GONE);
	}
	else {
		// After a connection error, the disconnected layout stays visible over a visible WebView
		// until onPageFinished clears disconnectPending.
		if (activity.disconnectPending) {
			activity.disconnectedLayout.setVisibility(View.VISIBLE);
		} else {
			activity.disconnectedLayout.setVisibility(View.GONE);
		}
		activity.webView.setVisibility(View.VISIBLE);
	}

    	// 特定画面用ローディングの表示
	if(url.startsWith(activity.gameBaseUrl + activity.getString(R.string.REQ_AUTH_PAGE))) {
		// Auth and status pages get their own loading messages; other pages get none here.
		activity.showStatusMessage(activity.getString(R.string.authLoading));
	} else if(url.startsWith(activity.gameBaseUrl + activity.getString(R.string.REQ_STATUS_PAGE))) {
		activity.showStatusMessage(activity.getString(R.string.statusLoading));
	}

	// ループするBGM/SEの制御
	if(url.startsWith(activity.gameBaseUrl)) {
		// エリアごとのURLを取得
		String firstUrl = activity.settings.getCallbackUrl();
		activity.settings.getOfficialUrl();

		// Everything from here through the status error dialog runs only for pages under
		// gameBaseUrl.
		String siteId = activity.settings.getSnsId();
		String siteKey = activity.settings.getToken();

		// ステータスを再取得
		if(activity.statusCount <= 3 && !siteId.equals("")) {
			// Status is fetched again on each game page start while statusCount is at most 3 and
			// an SNS id is stored.
			activity.refreshStatus();
		}

		//基本情報の取得
		if(!firstUrl.equals("") && !siteId.equals("") && !siteKey.equals("")
				&& !activity.isRequesting && !activity.hasBaseInfo()) {
			// The base-info request needs a callback URL, SNS id and token, and no base info yet.
			// isRequesting is set before the task starts, so later page starts do not launch a
			// second request.
			activity.isRequesting = true;
			String userAgent = activity.webView.getSettings().getUserAgentString();
			new WebRequestTask(activity, 1, userAgent).execute("");
		}

		// 効果音の設定
		activity.ringerMode = activity.audioManager.getRingerMode();
		// In silent or vibrate ringer mode, loopData is cleared and none of the URL lists are
		// checked.
		if((activity.ringerMode == AudioManager.RINGER_MODE_SILENT) || (activity.ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			activity.loopData = "";
		} else {
			// skipFlag holds String.indexOf results: -1 means no list entry occurs in url, and
			// anything else is a match. The tiers are tried as BGM1, BGM2, BGM3, BGM4, and a
			// disabled or unmatched tier falls to the next. Example: url contains a bgm1Urls entry
			// but no bgm1SkipUrls entry, and loopPlayer2 is idle, so loopData becomes LOOPDATA_2
			// and onPageFinished plays loopPlayer2.
			int skipFlag = -1;

			// BGM １
			if(!activity.bgm1Disabled) {
				for(String str : activity.bgm1Urls) {
					skipFlag = url.indexOf(str);
					if(skipFlag != -1) break;
				}
			} else {
				skipFlag = -1;
			}
			// For a tier match, the skip list decides between stopping and playing that tier's
			// loop. When the target player is already playing, loopData is left unchanged.
			if(skipFlag != -1) {
				skipFlag = -1;
				for(String str : activity.bgm1SkipUrls) {
					skipFlag = url.indexOf(str);
					if(skipFlag != -1) break;
				}
				if(skipFlag != -1) {
		 			// ループ音を止める
		 			if(activity.loopPlayer1.isPlaying() || activity.loopPlayer2.isPlaying() || activity.loopPlayer3.isPlaying()) {
		 				activity.loopData = activity.getString(R.string.GAME_LOOPDATA_0);
		 			}
				} else {
					// ループ音２を鳴らす
					if(!activity.loopPlayer2.isPlaying()) {
						activity.loopData = activity.getString(R.string.GAME_LOOPDATA_2);
					}
				}
			} else {
				// BGM ２
				if(!activity.bgm2Disabled) {
					for(String str : activity.bgm2Urls) {
						// An entry equal to NULL in any letter case ends the scan with no match.
						// Later entries are ignored, so a list starting with NULL never matches.
						if(str.equalsIgnoreCase("NULL")) {
							skipFlag = -1;
							break;
						} else {
							skipFlag = url.indexOf(str);
						}
						if(skipFlag != -1) break;
					}
				} else {
					skipFlag = -1;
				}
				if(skipFlag != -1) {
					skipFlag = -1;
					for(String str : activity.bgm2SkipUrls) {
						skipFlag = url.indexOf(str);
						if(skipFlag != -1) break;
					}
					if(skipFlag != -1) {
			 			// ループ音を止める
			 			if(activity.loopPlayer1.isPlaying() || activity.loopPlayer4.isPlaying() || activity.loopPlayer3.isPlaying()) {
			 				// The stop checks in BGM2 and BGM3 look at players 1, 4 and 3, not
			 				// player 2.
			 				activity.loopData = activity.getString(R.string.GAME_LOOPDATA_0);
			 			}
					} else {
						// ループ音４を鳴らす
						if(!activity.loopPlayer4.isPlaying()) {
							activity.loopData = activity.getString(R.string.GAME_LOOPDATA_4);
						}
					}
				} else {
					// BGM ３
					if(!activity.bgm3Disabled) {
						for(String str : activity.bgm3Urls) {
							if(str.equalsIgnoreCase("NULL")) {
								skipFlag = -1;
								break;
							} else {
								skipFlag = url.indexOf(str);
							}
							if(skipFlag != -1) break;
						}
					} else {
						skipFlag = -1;
					}
					if(skipFlag != -1) {
						skipFlag = -1;
						for(String str : activity.bgm3SkipUrls) {
							skipFlag = url.indexOf(str);
							if(skipFlag != -1) break;
						}
						if(skipFlag != -1) {
				 			// ループ音を止める
				 			if(activity.loopPlayer1.isPlaying() || activity.loopPlayer4.isPlaying() || activity.loopPlayer3.isPlaying()) {
				 				activity.loopData = activity.getString(R.string.GAME_LOOPDATA_0);
				 			}
						} else {
							// ループ音１の対象URLか確認
							skipFlag = -1;
							// Within BGM3, URLs that also appear in bgm3Loop1Urls get loop 1, and
							// the rest get loop 3.
							for(String str : activity.bgm3Loop1Urls) {
								skipFlag = url.indexOf(str);
								if(skipFlag != -1) break;
							}
							if(skipFlag != -1) {
								// ループ音１を鳴らす
								if(!activity.loopPlayer1.isPlaying()) {
						 			activity.loopData = activity.getString(R.string.GAME_LOOPDATA_1);
								}
							} else {
								// ループ音３を鳴らす
								if(!activity.loopPlayer3.isPlaying()) {
						 			activity.loopData = activity.getString(R.string.GAME_LOOPDATA_3);
								}
							}
						}
					} else {
						// BGM 4
						if(!activity.bgm4Disabled) {
							for(String str : activity.bgm4Urls) {
								skipFlag = url.indexOf(str);
								if(skipFlag != -1) break;
							}
						} else {
							skipFlag = -1;
						}
						// A BGM4 match stops the loop without checking any player. A page matching
						// no tier falls back to loop 1 if that player is idle.
						if(skipFlag != -1) {
							// ループ音を止める
							activity.loopData = activity.getString(R.string.GAME_LOOPDATA_0);
						} else {
							// ループ音１を鳴らす
							if(!activity.loopPlayer1.isPlaying()) {
								activity.loopData = activity.getString(R.string.GAME_LOOPDATA_1);
							}
						}
					}
				}
			}
		}

		// ステータスエラー時に表示するエラーダイアログ
		if(activity.isStatusError) {
			// The status error dialog needs both the error state and statusErrorEnabled, and it is
			// only considered for game pages.
			if(activity.statusErrorEnabled) {
				activity.showStatusErrorDialog(url);
			}
		}
	}

	// 再送処理の設定
	if(( (!WebviewActivity.isRetrying && url.startsWith(activity.topUrl)
			||
			url.startsWith(activity.gameBaseUrl + activity.getString(R.string.REQ_RETRYCHARGE_PAGE))) )
			&& !activity.inApp.loadRequestUrl().equals("")) {
		// isRetrying is set first, so later loads of topUrl do not re-enter this block. The
		// retry-charge page ignores that flag and can trigger again while loadRequestUrl is
		// non-empty. handleUrl results 1 to 3 pick the charge start, and other results do nothing.
		// Unlike shouldOverrideUrlLoading, result 1 here sets no static flag.
		WebviewActivity.isRetrying = true;
		activity.retryCount = 0;
		switch(activity.inApp.handleUrl(activity.inApp.loadRequestUrl())) {
		case 1:
			activity.startDocomoCharge();

			break;
		case 2:
			activity.startSoftbankCharge();

			break;
		case 3:
			activity.startEricssonCharge();

			break;
		default:
			break;
		}
	}

	// ＨＯＭＥへ
	if(!WebviewActivity.isRetrying && !WebviewActivity.isNonmember) {
		// Home is tracked only outside a retry, for members, with no request task pending. A page
		// that just started a retry above is therefore never tracked.
		if(!activity.isRequesting) {
        			activity.tracker.trackHome();
		}
	}
    }

    //ページ読込エラー時
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	// Host lookup, timeout and connect errors set both disconnect flags for the page
    	// callbacks. Error codes other than these and unknown or redirect loop are ignored.
    	if(errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT) {
    		// 接続エラー時
    		activity.isDisconnected = true;
    		activity.disconnectPending = true;
    		activity.showNetworkError();
    	} else if(errorCode == ERROR_UNKNOWN || errorCode == ERROR_REDIRECT_LOOP) {
    		// 画面再表示
    		activity.loadingLayout.setBackgroundColor(Color.argb(0, 128, 128, 128));	// 通常ローディング透明
    		// A fully transparent overlay (alpha 0) covers the page during the retry;
    		// onPageFinished hides it and restores its background.
    		activity.loadingLayout.setVisibility(View.VISIBLE);

    		// 画面再表示表示通信エラー時
    		activity.isReloading = true;

    		// With history, the previous page is shown again; without history, topUrl is loaded
    		// instead.
    		if (activity.webView.canGoBack()) {
    			activity.webView.goBack();
    		} else {
    			activity.webView.loadUrl(activity.topUrl);
    		}
    	}
    }

    //ページ読込指示時
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	/**
    	 * 課金系
    	 */
    	if(activity.inApp.isChargeUrl(url)) {
    		// Every charge URL resets retryCount and is consumed here, never loaded by the
    		// WebView.
    		activity.retryCount = 0;
    		if(url.startsWith("http://joshige/chargeRequest?send_data=") && url.indexOf("?") != -1) {
    			// The substring starts after the first '=', which is the one in send_data=, so any
    			// trailing Base64 padding is kept. Every '_' becomes '+' before decoding.
    			String data = url.substring(url.indexOf('=') + 1).replace('_', '+');
    			try {
					byte[] decodeData = Base64.decode(data, Base64.NO_WRAP);
					// new String uses the platform default charset. Removing braces and double
					// quotes turns {"a":"1","b":"2"} into a:1,b:2, the text the lookups below
					// read.
					data = new String(decodeData);
					data = data.replace("{", "");
					data = data.replace("}", "");
					data = data.replaceAll("\"", "");
				} catch (IllegalArgumentException e) {
					// BASE64の解析に失敗した場合はそのまま使う
				} catch(Exception e) {
					// Failures other than bad Base64 abort the callback as an unchecked exception.
					throw new RuntimeException(e);
				}
				String productId = activity.settings.getCommaSeparatedParam(data, "product_id");
				String purchaseId = activity.settings.getCommaSeparatedParam(data, "u_charge_info_id");

				// Logへ
				activity.tracker.trackCharge(productId,purchaseId);
    		}

			// Result 1 also sets a static flag on WebviewActivity before starting that charge.
			// Results 2 and 3 start their charge directly, and other results do nothing.
			switch(activity.inApp.handleUrl(url)) {
			case 1:
				WebviewActivity.isDocomoCharge = true;

				activity.startDocomoCharge();

				break;
			case 2:
				activity.startSoftbankCharge();

				break;
			case 3:
				activity.startEricssonCharge();

				break;
			default:
				break;
			}

        		return true;
    	}
        /**
         * インストール系
         */
        else if(url.startsWith(activity.getString(R.string.REQ_CHECKINSTALL_PAGE))) {
        		// iURL is the URL with every occurrence of the install prefix removed. Each block
        		// below tests iURL on its own, so one URL can trigger several actions in this
        		// order.
        		String iURL = url.replace(activity.getString(R.string.REQ_CHECKINSTALL_PAGE), "");
			//アプリのインストールの確認
			String Url = activity.settings.getAtSeparatedParam(iURL, activity.getString(R.string.REQ_CHECKINSTALL_PACKAGENAME));
			if(Url != "") {
				try{
					//インストール済みのアプリのうち,ゲームで指定するPackage名のアプリがインストールの中にあるか検索する.
					activity.getPackageManager().getApplicationInfo(Url , PackageManager.GET_META_DATA); // Url == パッケージ名
					// アプリの起動
					Intent i = new Intent();
					// If the package exists, its LogoActivity starts in a new task.
					// NameNotFoundException from the lookup opens the market details page for that
					// package instead.
					i.setClassName(Url, Url + ".LogoActivity");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(i);
				}catch(PackageManager.NameNotFoundException e){
					// アプリ紹介ページへ
					Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(i);
				}
			}
			// Marketへの遷移
			Url = activity.settings.getAtSeparatedParam(iURL, activity.getString(R.string.REQ_CHECKINSTALL_MARKETURL));
			if(Url != "") {
				try{
					// Any failure to start the market intent is ignored.
					Intent iMarket = new Intent(Intent.ACTION_VIEW);
					iMarket.setData(Uri.parse(Url));
					iMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(iMarket);
				}catch(Exception e){
				}
			}
			//画像を保存
			Url = activity.settings.getAtSeparatedParam(iURL, activity.getString(R.string.REQ_CHECKINSTALL_IMAGEURL));
			if(Url != "") {
				new ImageSaveTask(activity, Url).execute();
			}

			// Page-forward goes back in history. With no history in a nonmember session, cookies
			// are cleared, the WebView is destroyed and nulled, and NonmemberActivity replaces
			// this activity.
			if(iURL.indexOf(activity.getString(R.string.REQ_CHECKINSTALL_PAGEFOWARD)) != -1) {
    				if(activity.webView.canGoBack()) {
    					activity.webView.goBack();
    				} else {
    					if(WebviewActivity.isNonmember) {
    						CookieManager.getInstance().removeAllCookie();
    						// WebView破棄
    						if(activity.webView != null) {
    							activity.webView.clearCache(true);
    							activity.webView.clearHistory();	//履歴の強制削除
    							activity.webView.stopLoading();
					        	activity.webView.setWebChromeClient(null);
					        	activity.webView.setWebViewClient(null);
					        	activity.webView.destroy();
					        	activity.webView = null;
    						}
						Intent i = new Intent(activity, NonmemberActivity.class);
						activity.startActivity(i);
						activity.finish();
    					}
    				}
			}
			// The null check covers the page-forward block above having just destroyed the
			// WebView.
			if(iURL.indexOf(activity.getString(R.string.REQ_CHECKINSTALL_PAGERELOAD)) != -1 && activity.webView != null) {
		    	activity.webView.reload();
			}

			// メニューの表示切替
	        if(iURL.indexOf(activity.getString(R.string.REQ_RETRYCHARGE)) != -1) {
	            // The menu opens, with the loading overlay, only when neither the menu nor the
	            // popup is visible; otherwise hideMenu closes it. Nonmembers get a disabled grey
	            // account button, and members get an enabled one in the highlight colour.
	            if(activity.menuLayout.getVisibility()!=View.VISIBLE && activity.popupLayout.getVisibility()!=View.VISIBLE) {
	            	// メニュー表示
	                activity.menuLayout.setVisibility(View.VISIBLE);	// メニューレイアウト
	            	activity.loadingLayout.setVisibility(View.VISIBLE);
	    			if (WebviewActivity.isNonmember) {
	    				activity.accountButton.setEnabled(false);
	    				activity.accountButton.setTextColor(Color.rgb(0x89, 0x89, 0x89));
	    			} else {
	    				activity.accountButton.setEnabled(true);
	    				activity.accountButton.setTextColor(Color.rgb(255, 20, 147));
	    			}
	            } else {
	            	// メニュー非表示
	            	activity.hideMenu();
	            }
	        }

	        // アカウント変更の処理
	        if(iURL.indexOf(activity.getString(R.string.REQ_CHANGEACCOUNT)) != -1) {
	        	// Account change acts only for nonmembers, with the same cookie and WebView
	        	// teardown as logout.
	        	if(WebviewActivity.isNonmember) {
		        	// クッキーを消す
					CookieManager.getInstance().removeAllCookie();

					// WebView破棄
					if(activity.webView != null) {
						activity.webView.clearCache(true);
						activity.webView.clearHistory();	//履歴の強制削除
						activity.webView.stopLoading();
			        	activity.webView.setWebChromeClient(null);
			        	activity.webView.setWebViewClient(null);
			        	activity.webView.destroy();
			        	activity.webView = null;
					}
				Intent i = new Intent(activity, NonmemberActivity.class);
				activity.startActivity(i);
				activity.finish();
	        	}
	        }

	        // トップ画面に戻る
	        if(iURL.indexOf(activity.getString(R.string.REQ_RELOADMAIN)) != -1) {
    				// The main page URL is the saved callback URL, then '?', the main-page request
    				// string and urlSuffix; ResumeGameClickListener builds the same form.
    				activity.webView.loadUrl(activity.settings.getCallbackUrl() + "?" + activity.getString(R.string.REQ_MAIN_PAGE) + activity.urlSuffix);
	        }

	        // 課金トップ画面に戻る
	        if(iURL.indexOf(activity.getString(R.string.REQ_RELOADCHARGETOP)) != -1) {
				// The menu is closed before the charge top page loads.
				activity.hideMenu();
				activity.webView.loadUrl(activity.chargeBaseUrl + activity.getString(R.string.REQ_CHARGETOP_PAGE) + activity.urlSuffix);
	        }

			//外部ＵＲＬシステムブラウザで開く
			Url = activity.settings.getAtSeparatedParam(iURL, activity.getString(R.string.REQ_CHECKINSTALL_OPENURL));
			if(Url != "") {
		        // The URL opens in an external app, and ActivityNotFoundException is ignored when
		        // no app handles it.
		        Uri uri = Uri.parse(Url);
		        Intent intent_open = new Intent(Intent.ACTION_VIEW, uri);
				try{
			        activity.startActivity(intent_open);
				}catch(ActivityNotFoundException e){
				}
			}
			// Install commands are always consumed, even when no block matched.
			return true;
        	}
        /**
         * 認証系
         */
        else if(url.startsWith(activity.getString(R.string.REQ_AUTHREQUEST_PAGE))) {
        		// status, call_back and sns_id are read as query values from the URL with the auth
        		// prefix removed.
        		String Url = url.replace(activity.getString(R.string.REQ_AUTHREQUEST_PAGE), "");
        		String status = activity.settings.getQueryParam(Url, "status");
        		String callBack = activity.settings.getQueryParam(Url, "call_back");
        		String sns_id = activity.settings.getQueryParam(Url, "sns_id");

			// コールバックのURLデコード
			if(status.equals("0")) {
				try {
				    // call_back arrives URL-encoded and is decoded as UTF-8; on
				    // UnsupportedEncodingException the raw value is kept.
				    callBack = URLDecoder.decode(callBack, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			// The callback, SNS id and an empty auth token are stored and saved. A status request
			// then starts unless one is already running.
			activity.settings.setCallBack(callBack);
        			activity.settings.saveCallbackUrlIfEmpty(callBack);
			activity.settings.setSnsId(sns_id);
      			activity.settings.setAuthToken("");
      	    	  	activity.settings.save();
			if(!activity.isRequesting) {
				activity.isRequesting = true;
      	    			new StatusRequestTask(activity).execute("");
			}

				// 成功ダイアログを表示して、WebViewに戻る
				WebviewActivity.isNonmember = false;
				// The user is now a member. OK in the non-cancelable success dialog rebuilds
				// topUrl and loads the main page.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("認証成功");
				builder.setMessage("データ引継に成功しました。\nゲームを再開します。");
				builder.setCancelable(false);
	        		builder.setPositiveButton("OK", new ResumeGameClickListener(this));
				builder.show();

			} else {
				// エラーダイアログを表示
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Any status other than "0" is a failure: Yes reloads topUrl, and No logs out to
				// NonmemberActivity.
				builder.setTitle("認証エラー");
				builder.setMessage("IDまたはパスワードに誤りがあります。再入力しますか？");
				builder.setCancelable(false);
	        		builder.setPositiveButton("はい", new ReloadUrlClickListener(this));
	        		builder.setNegativeButton("いいえ", new LogoutClickListener(this));
				builder.show();
			}
			return true;
        } else if(activity.urlHandler.isMailto(url)) {
        		// mailto links go to urlHandler instead of the WebView.
        		activity.urlHandler.openMailto(url);
			return true;
        }
        // Any other URL loads normally in the WebView.
        return false;
    }
}

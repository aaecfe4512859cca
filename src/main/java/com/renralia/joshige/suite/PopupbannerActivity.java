/*
 * Shows up to two stacked web-view banners over a dimmed overlay, posting one popup ID per showing
 * from the comma-separated list in preferences. onCreate finds the views, attaches listeners and
 * calls initWebViews, which parses the IDs and configures both WebViews. onResume calls
 * showNextBanner whenever the top layout is hidden; it posts the current ID, sizes both layouts to
 * the screen and advances urlIndex. The dismiss methods hide a layer and start one shared slide
 * animation, whose listener receives this activity. The web clients, touch listeners and close
 * buttons are separate classes that are handed this activity.
 */
package com.renralia.joshige.suite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renralia.joshige.suite.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("SetJavaScriptEnabled")
public class PopupbannerActivity extends Activity {

    float screenWidth = 0; //画面の幅
    private float screenHeight = 0; //画面の高さ
    float availableHeight = 0; //ステータスバーを除いた高さ
    float bannerWidth = 0; //バナーの幅(scale反映後)
    float bannerHeight = 0; //上部のバナーの高さ(scale反映後)
    float secondHeight = 0; //下部のバナーの高さ(scale反映後)
    float topMargin = 0; //指定上マージン
    float leftMargin = 0; //指定左マージン
    float secondTopMargin = 0; //指定2階層目の上マージン
    AppPreferences appPrefs;
    RelativeLayout topLayout;
    RelativeLayout bottomLayout; //2階層目のバナーレイアウト
    RelativeLayout secondLayer;
    RelativeLayout secondWebLayout;
    private RelativeLayout attentionLayout;
    WebView topWebView;
    WebView secondWebView;
    private Animation slideAnimation;
    private Button topCloseButton;
    private Button secondCloseButton;
    ProgressBar topProgressBar;
    ProgressBar secondProgressBar;
    View topOverlay;
    View secondOverlay;
    
    //バナー用URLのインデックス
    int urlIndex = 0;
    /**
     * urlCount is the number of parsed IDs, set in initWebViews; urlIndex above is read and then
     * incremented by showNextBanner, so each showing moves one entry forward.
     */
    int urlCount = 0;
    /**
     * Stays null until initWebViews runs, so showNextBanner must not be called before onCreate has
     * finished.
     */
    ArrayList<String> urls = null;
    private String urlList = "";
    /**
     * Chosen in onCreate: the test site URL when the domain_switch resource equals "1", otherwise
     * the normal site URL.
     */
    private String baseUrl; //サーバURL
    /**
     * Replaced in onResume by the launching screen's activity_name extra and compared against
     * "attention" and "webview".
     */
    String activityName = "";
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //サーバURLの取得
        baseUrl = (getString(R.string.domain_switch).equals("1"))
                ? getString(R.string.app_site_url_for_app_test) : getString(R.string.app_site_url);

        //設定値読み込み
        appPrefs = new AppPreferences(PopupbannerActivity.this);

        // Set before any banner loads; onPause checks this static flag together with activityName.
        WebviewActivity.launchFromNotice = true;

        setContentView(R.layout.popup);

        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        // Starts hidden so that onResume's visibility check triggers the first showNextBanner.
        topLayout.setVisibility(View.GONE);

        // Loaded once and shared by dismissBanner and dismissSecondBanner; both get the same
        // listener.
        slideAnimation = AnimationUtils.loadAnimation(PopupbannerActivity.this, R.anim.popupslider);
        slideAnimation.setAnimationListener(new PopupAnimationListener(PopupbannerActivity.this));

        bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);

        //WebViewの生成/設定
        initWebViews();

        //アテンション画面用
        attentionLayout = (RelativeLayout) findViewById(R.id.attentionLayout);
        attentionLayout.setVisibility(View.GONE); //アテンション画面表示はonResume()のタイミングなので最初は隠す
        //1階層目の暗幕とバナーと閉じるボタンのレイアウト
        topOverlay = findViewById(R.id.topOverlayView);
        topCloseButton = (Button) findViewById(R.id.topBanner_close);
        topCloseButton.setOnClickListener(new PopupTopCloseClickListener(PopupbannerActivity.this));
        topProgressBar = (ProgressBar) findViewById(R.id.webViewProgressBar);

        //2階層目のバナーと閉じるボタンのレイアウト
        secondLayer = (RelativeLayout) findViewById(R.id.banner2);
        secondLayer.setVisibility(View.GONE); //最初は隠す
        secondCloseButton = (Button) findViewById(R.id.second_close);
        secondCloseButton.setOnClickListener(new PopupSecondCloseClickListener(PopupbannerActivity.this));
        secondWebLayout = (RelativeLayout) findViewById(R.id.secondBanner_layout);
        secondProgressBar = (ProgressBar) findViewById(R.id.webViewProgressBar2);
        secondOverlay = findViewById(R.id.secondOverlayView);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each WebView is stopped, detached from its clients and destroyed, then nulled so the
        // null checks here and in clearWebView skip it afterwards.
        if (topWebView != null) {
            topWebView.clearCache(true);
            topWebView.clearHistory();
            topWebView.stopLoading();
            topWebView.setWebChromeClient(null);
            topWebView.setWebViewClient(null);
            topWebView.destroy();
            topWebView = null;
        }
        if (secondWebView != null) {
            secondWebView.clearCache(true);
            secondWebView.clearHistory();
            secondWebView.stopLoading();
            secondWebView.setWebChromeClient(null);
            secondWebView.setWebViewClient(null);
            secondWebView.destroy();
            secondWebView = null;
        }
    }

    //WebViewのキャッシュと履歴を消して読み込みを止める
    final void clearWebView(final WebView view) {
        // Unlike onDestroy, this only blanks the view; it keeps the view and its clients attached.
        if (view != null) {
            view.clearCache(true);
            view.clearHistory();
            view.stopLoading();
            view.clearView();
        }
    }
    
    //上段バナーの終了
    final void dismissBanner() {
        // The second-layer layout is hidden before the top layout starts sliding.
        bottomLayout.setVisibility(View.GONE); //2階層目レイアウトを隠す
        //収納アニメーションの再生
        slideAnimation.setDuration(500);
        // The duration is set on every call because the same Animation object also serves
        // dismissSecondBanner.
        topLayout.startAnimation(slideAnimation);
    }
    
    //2段階目バナーの終了
    final void dismissSecondBanner() {
        secondWebLayout.setVisibility(View.GONE); // WebViewを隠す
        clearWebView(secondWebView); //WebViewをクリア
        //収納アニメーションの再生
        slideAnimation.setDuration(500);
        // Uses the same shared animation and listener as dismissBanner.
        secondLayer.startAnimation(slideAnimation);
    }

    //次の広告を読み込みバナーを表示
    final void showNextBanner() {
        // The form body is the ID parameter prefix plus the current ID. The precondition is
        // urlIndex < urls.size(), or urls.get throws IndexOutOfBoundsException.
        String postParamsStr = getString(R.string.param_pm_id) + urls.get(urlIndex);
        String postURL = baseUrl + getString(R.string.banner_action_path);
        // getBytes() encodes with the platform default charset.
        topWebView.postUrl(postURL, postParamsStr.getBytes());

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        screenWidth = disp.getWidth();
        screenHeight = disp.getHeight();
        // Taken in pixels, so availableHeight is the raw screen height minus the status bar
        // height.
        float statusBarSize = getStatusBarHeight();
        availableHeight = (screenHeight - statusBarSize);
        //バナーの幅と高さを取得
        bannerWidth = (float) 267;
        bannerHeight = (float) 355;
        secondHeight = (float) 304;

        //バナー幅に合わせて高さを調整する
        float scale = screenWidth/320;
        bannerWidth = bannerWidth * scale;
        bannerHeight = bannerHeight * scale;
        secondHeight = secondHeight * scale;

        //バナーの高さが画面サイズ以上の場合は画面サイズに合わせる
        if (availableHeight < bannerHeight) {
            // Continuing the example with availableHeight 700: the overflow is 98.75, bannerHeight
            // becomes 700 and secondHeight shrinks to 585.25.
            float plusHeight = bannerHeight - availableHeight;
            bannerHeight = availableHeight;
            secondHeight = secondHeight - plusHeight;
        }

        //1/3、2/3に分ける
        topMargin = (availableHeight - bannerHeight) / 3;
        // The spare height is split one third above and two thirds below. In the example topMargin
        // is 0, leftMargin is (720-600.75)/2 = 59.6 and secondTopMargin is (700-585.25)/3 = 38.25.
        leftMargin = (screenWidth - bannerWidth) / 2;
        secondTopMargin = (bannerHeight - secondHeight) / 3;

        // The int casts truncate, so 600.75 becomes 600.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)bannerWidth, (int)bannerHeight);
        params.setMargins((int)leftMargin, (int)topMargin, 0, 0);
        topLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)bannerWidth, (int)secondHeight);
        // The lower layout is only offset vertically; it keeps the banner width.
        params2.setMargins(0, (int)secondTopMargin, 0, 0);
        bottomLayout.setLayoutParams(params2);

        bottomLayout.setVisibility(View.VISIBLE);//2階層目レイアウトを表示
        topLayout.setVisibility(View.VISIBLE); //1階層目のレイアウトを表示
        
        // Incremented after the post, so the next call loads the following ID.
        urlIndex++;
    }

    private int getStatusBarHeight() {
        int statusHeight = 0;
        Window window = getWindow();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (window != null) {
            Rect windowRect = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(windowRect);
            // The top of the visible display frame gives the status bar height once the window is
            // laid out; before that it can be 0.
            statusHeight = windowRect.top;
        }

        //Windowによる値が取れない場合は画面密度ごとの値を設定する
        if (statusHeight == 0) {
            // The fallback uses a fixed pixel height per density bucket, and any unlisted density
            // uses the medium value.
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                statusHeight = 38;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                statusHeight = 25;
                break;
            case DisplayMetrics.DENSITY_LOW:
                statusHeight = 19;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                statusHeight = 50;
                break;
            default:
                statusHeight = 25;
                break;
            }
        }
        return statusHeight;
    }

    //バナー表示処理に関するエラーダイアログを出す
    final void showCommErrorDialog() {
        // The dialog cannot be cancelled, so the user can only leave through the exit button and
        // its listener.
        AlertDialog.Builder commErrorDialogBuilder = new AlertDialog.Builder(PopupbannerActivity.this);
        commErrorDialogBuilder.setIcon(R.drawable.alert_icon);
        commErrorDialogBuilder.setTitle("通信エラー");
        commErrorDialogBuilder.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
        commErrorDialogBuilder.setCancelable(false);
        commErrorDialogBuilder.setPositiveButton("アプリ終了", new PopupExitDialogListener(this));
        commErrorDialogBuilder.show();
    }
    
    //WebViewの初期設定
    public void initWebViews() {
        urlList = appPrefs.getPopupIds();
        // Example: "12,34" gives [12, 34] and urlCount 2. String.split also drops trailing empty
        // entries, so "12,34," gives the same result.
        if (-1 != urlList.indexOf(',')) {
            urls = new ArrayList<String>(Arrays.asList(urlList.split(",")));                
            urlCount = urls.size();
        } else {
            // Without a comma the whole string becomes one entry, even when it is empty, so
            // urlCount is always at least 1.
            urls = new ArrayList<String>();
            urls.add(urlList);
            urlCount = urls.size();
        }

        //上段のwebViewインスタンス生成
        topWebView = (WebView)findViewById(R.id.sampleWebView);
        // Each client is constructed with this activity, passed twice.
        topWebView.setWebViewClient(new PopupTopBannerWebClient(this, PopupbannerActivity.this));
        topWebView.setOnTouchListener(new PopupTopOverlayTouchListener(this));

        //2段目のwebViewインスタンス生成
        secondWebView = (WebView)findViewById(R.id.secondWebView);
        secondWebView.setWebViewClient(new PopupSecondBannerWebClient(this, PopupbannerActivity.this));
        secondWebView.setOnTouchListener(new PopupSecondOverlayTouchListener(this));

        //WebDatabaseの配置場所に使う
        String dbPath = getApplicationContext().getDir("localstorage", MODE_PRIVATE).getPath();

        //WebStorageの設定
        topWebView.getSettings().setDomStorageEnabled(true);
        // Both WebViews share one private localstorage directory for web databases.
        topWebView.getSettings().setDatabasePath(dbPath);
        secondWebView.getSettings().setDomStorageEnabled(true);
        secondWebView.getSettings().setDatabasePath(dbPath);
        
        //UA情報指定
        String extensionUa = appPrefs.buildUserAgent();
        String browserUa;
        // The app's extension string is appended to each WebView's own default user agent.
        browserUa = topWebView.getSettings().getUserAgentString();
        String browserUa2 = secondWebView.getSettings().getUserAgentString();
        topWebView.getSettings().setUserAgentString(browserUa + extensionUa);
        secondWebView.getSettings().setUserAgentString(browserUa2 + extensionUa);

        //JavaScript/Pluginを有効化する
        topWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.getSettings().setJavaScriptEnabled(true);

        //キャッシュは毎回消す
        topWebView.clearCache(true);
        secondWebView.clearCache(true);

        topWebView.setVerticalScrollbarOverlay(true);
        secondWebView.setVerticalScrollbarOverlay(true);

        //特定機種はソフトウェア描画にする
        if ("SC-04E".equals(Build.MODEL)) {
            // Two specific device models force software rendering for both WebViews; all other
            // models keep the default layer type.
            topWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            secondWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        } else if ("L-05E".equals(Build.MODEL)) {
            topWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            secondWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }
    
    //戻るボタンは不許可
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Returning false without calling super skips the default back-key handling, so back
            // does not close the banners.
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This applies only when the screen was opened from "webview" and the static flag set in
        // onCreate is still true.
        if (activityName.equals("webview") && WebviewActivity.launchFromNotice) {
            WebviewActivity.skipAppStatusOnce = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Intentでアクティビティ名を受け取る
        Intent intent = getIntent();
        // The launching screen supplies this extra; AttentionEndListener passes "attention".
        activityName = intent.getStringExtra("activity_name");
        
        if (activityName.equals("attention")) {
            attentionLayout.setVisibility(View.VISIBLE);
        }
        // On the first resume the layout is still hidden from onCreate. On later resumes a banner
        // that is already visible is not posted again.
        if (topLayout.getVisibility() != View.VISIBLE) {
            showNextBanner();
        }
    }
}

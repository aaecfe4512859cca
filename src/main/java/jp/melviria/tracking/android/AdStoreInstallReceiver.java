/*
 * Broadcast receiver that handles the referrer extra of an incoming intent. It strips text
 * enclosed in '#' from the decoded referrer, stores that text as the mark, and saves the
 * re-encoded remainder in preferences. It compares that remainder with a referrer value from the
 * app metadata and opens a browser through ReceiverVirgin only when the two match ignoring case.
 * If a mark is stored, the referrer is sent on a background thread. If the raw referrer fits a
 * fixed underscore-separated pattern, a non-click install request is built from its parts and sent
 * on another thread.
 */
package jp.melviria.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.CvKeyType;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/**
 * インストールパラメータを取得します。
 * 
 */
public class AdStoreInstallReceiver extends BroadcastReceiver {

    /**
     * Keys for the preferences from MetaDataProxy (MARK, REFERRER) and names of the non-click
     * install parameters.
     */
    public static final String MARK = "Mark";
    public static final String PARAM_CLICK_TIME = "clickTime";
    public static final String PARAM_CV_KEY_TYPE = "cvKeyType";
    public static final String PARAM_CV_KEY_VALUE = "cvKeyValue";
    public static final String PARAM_DEGEST = "degest";
    private static final String PARAM_PUBLISHER_KEY = "publisherKey";
    public static final String REFERRER = "Referrer";

    /**
     * ラインの非クリックリワードを送るかを検証します。
     * パターン認識
     * LINE
     * 認識文字(32文字)
     * 10～13桁のタイムスタンプ
     * 1～10文字のコード
     * 
     * 例 LINE_0123456789abcdefghijABCDEFGHIJkl_1441263329493_none
     * 
     * @return パターンに一致する場合 true
     */
    private boolean checkLineReward(String text) {
        // Four underscore-joined parts: a fixed prefix, 32 letters or digits, a 10 to 13 digit
        // timestamp, and a 1 to 10 character code of letters, digits or hyphens; matches()
        // requires the whole text to fit.
        String regex = "LINE_[A-Za-z0-9]{32}_[0-9]{10,13}_[A-Za-z0-9-]{1,10}";
        Pattern p = Pattern.compile(regex);
        return p.matcher(text).matches();
    }

    /**
     * インストール時に送られたリファラを取得します。
     * 
     * @param context
     *            コンテキスト
     * @return リファラ
     */
    public static String getReferrer(Context context) {
        // Returns null when onReceive has not stored a referrer.
        return MetaDataProxy.getPreferences(context).getString(REFERRER, null);
    }

    /**
     * リファラから「#」で囲まれたマークを取り出して保存し、マークを除いたリファラを返却します。
     * 
     * @param context
     *            コンテキスト
     * @param source
     *            リファラ
     * @return マークを除いたリファラ
     */
    private String getReferrer(Context context, String source) {
        SharedPreferences sp = MetaDataProxy.getPreferences(context);
        // The non-greedy group takes the text between the first pair of '#', and find() looks only
        // at that first match.
        Matcher m = Pattern.compile("#(.+?)#").matcher(Encoder.decode(source));
        if (m.find()) {
            // Only the first mark is stored; when the referrer has no mark, an earlier stored mark
            // is kept.
            sp.edit().putString(MARK, m.group(1)).commit();
        }
        // replaceAll resets the matcher and removes every '#...#' section, not only the first; for
        // example 'a#x#b' stores 'x' and returns the encoding of 'ab'.
        return Encoder.encode(m.replaceAll(""));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.setup(context);
        Logger.info("referrer : ", intent.getStringExtra("referrer"));

        // Without a referrer extra the empty string is used, so checkLineReward below cannot
        // match.
        String rawReferrer = intent.hasExtra("referrer") ? intent.getStringExtra("referrer") : "";

        String referrer = getReferrer(context, rawReferrer);
        SharedPreferences sp = MetaDataProxy.getPreferences(context);
        // An empty result leaves any previously saved referrer in place.
        if (referrer != null && referrer.length() > 0) {
            sp.edit().putString(REFERRER, referrer).commit();

            String beforeReferrer = MetaDataProxy.getString(context, MetaData.referrer);
            // The browser opens only when the metadata referrer exists and equals the received one
            // ignoring case; the other two branches just log.
            if (beforeReferrer == null || beforeReferrer.length() == 0) {
                Logger.info(MetaData.referrer.name(), "null");
            } else if (!beforeReferrer.equalsIgnoreCase(referrer)) {
                Logger.info(MetaData.referrer.name(), beforeReferrer);
                Logger.info("referrer", referrer);
            } else {
                // 可能ならブラウザを開くで。
                new ReceiverVirgin().openBrowser(context);
            }
        }
        // The mark may come from an earlier broadcast, since an old mark is not cleared here.
        String mark = sp.getString(MARK, "");
        if (mark != null && mark.length() > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        new ReceiverVirgin().sendReferrer(context);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Referrer", "アプリ起動に失敗しました", e);
                    }
                }
            }).start();
            Logger.info("mark", mark);
        }

        if (checkLineReward(rawReferrer)) {
            // After the pattern match the split yields exactly four parts, because no matched part
            // contains an underscore; index 2 is the timestamp and index 3 the code.
            String[] lineParam = rawReferrer.split("_");

            final Map<String, String> param = new HashMap<String, String>();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            // A 10-digit timestamp is taken as seconds and scaled to milliseconds, 11 to 13 digits
            // as milliseconds; e.g. 1441263329 becomes 1441263329000.
            date.setTime(Long.parseLong(lineParam[2]) * (lineParam[2].length() == 10 ? DateUtils.SECOND_IN_MILLIS : 1));
            // The whole raw referrer is sent as the publisher key.
            param.put(PARAM_PUBLISHER_KEY, rawReferrer);
            // Formatted in the device's default time zone as year through milliseconds with no
            // separators.
            param.put(PARAM_CLICK_TIME, format.format(date));
            param.put(PARAM_CV_KEY_TYPE, CvKeyType.clickKey.name());
            param.put(PARAM_CV_KEY_VALUE, lineParam[3]);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        new Rest(context).nonclickInstall(param);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " NonclickInstall",
                                "nonclickInstallのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }
}

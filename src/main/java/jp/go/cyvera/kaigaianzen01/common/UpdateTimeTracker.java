package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * インフォメーション更新時間処理
 *
 */
public class UpdateTimeTracker {
    private String[] _timeParts;
    private String _dateText;
    private String _timeText;

    /**
     * 日時をテキスト表現に変換する。
     *
     * @param date 日時
     * @return テキスト表現
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }

        // A new formatter is built on each call. The pattern must stay identical to the one in
        // parseDate, or saved text will not parse back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 日付テキスト表現を年月日と時分秒に分離
     *
     * @param dateText 日付テキスト表現
     * @return 年月日と時分秒
     */
    private String[] splitDateTime(String dateText) {
        // formatDate output has exactly one space, between date and time, so this yields two
        // parts.
        return dateText.split(" ");
    }

    /**
     * 日付テキスト表現をDate型に変換
     *
     * @param dateText 日付テキスト表現
     * @return Date型表現
     * @throws ParseException 日付テキスト表現の変換エラー
     */
    public Date parseDate(String dateText) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.parse(dateText);
    }

    /**
     * 2つの日付を比較し、日付の進んでいる方を取得する。
     *
     * @param a 日付A
     * @param b 日付B
     * @return 時刻の進んでいる方
     */
    public Date laterDate(Date a, Date b) {
        // When the dates are equal, b is returned.
        if (a.compareTo(b) > 0) {
            return a;
        }

        return b;
    }

    /**
     * 最終更新日時を保存する。
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @param values 国名コード毎インフォメーション更新時間連想配列
     * @throws ParseException 日付テキスト表現の変換エラー
     */
    public void saveLatestUpdate(Context ctx, Map<String, String> values) throws ParseException {
        PreferenceStore pref = new PreferenceStore();

        // 最新の公開日を探す
        Date latestUpdate = null;
        // With an empty map latestUpdate stays null, and nothing is saved.
        boolean isFirst = true;

        for (String key : values.keySet()) {
            String timeText = values.get(key);
            // One unparseable value throws ParseException before anything is saved.
            Date parsedDate = parseDate(timeText);

            if (isFirst) {
                latestUpdate = parsedDate;
                isFirst = false;
            } else {
                latestUpdate = laterDate(parsedDate, latestUpdate);
            }
        }

        if (latestUpdate == null) {
            return;
        }

        // 表現形式を変えて保存
        String latestDate = formatDate(latestUpdate);
        String[] dateParts = splitDateTime(latestDate);

        _dateText = dateParts[0];
        _timeParts = dateParts[1].split(":");
        // Seconds are dropped. "14:07:09" is saved as "14:07(日本時間)".
        _timeText = _timeParts[0] + ":" + _timeParts[1] + "(日本時間)";

        pref.saveUpdateDayAndTime(ctx, _dateText, _timeText);
    }
}

/*
 * Decides whether to show the rating dialog and records each showing in app preferences. It
 * returns null without showing when the context is null, the user has already rated, three
 * showings have happened, or one was shown today. Otherwise it shows the dialog, increments the
 * count, stores the time, and resets the previewed and shared flags.
 */
package com.pelvefen.document.util;

import android.content.Context;

import com.pelvefen.document.feedback.RatingDialog;
import com.pelvefen.document.prefs.AppPreferences;

public class RatingUtils {

    public static RatingDialog showRatingDialog(Context context, RatingTrigger trigger, RatingCallback callback) {
        if (context == null) {
            return null;
        }
        // 已评价过，不再提醒
        if (AppPreferences.getInstance().getBoolean("rating_us", false)) {
            return null;
        }
        // 已经提示过3次了
        int times = AppPreferences.getInstance().getInt("rating_trigger_times", 0);
        // For example, a stored count of 2 allows one more showing and stores 3, after which every
        // call returns null.
        if (times >= 3) {
            return null;
        }

        // 是否在同一天
        boolean sameDay = DateUtils.isToday(AppPreferences.getInstance().getLong("rating_is_show_today", 0L));
        if (sameDay) {
            Logger.debug("RatingDialogUtils", "same day,rating is shown");
            return null;
        }

        // Only the 24-hour trigger clears this flag, and only after every check above has passed.
        if (trigger == RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS) {
            AppPreferences.getInstance().putBoolean("install_app_over_day_frist_open", false);
        }

        // Count and timestamp are written only after show, so a showing always counts toward the
        // limit of 3.
        final RatingDialog ratingDialog = new RatingDialog(context, callback).build();
        ratingDialog.show();
        // 更新提醒次数
        int nextTimes = times + 1;
        AppPreferences.getInstance().putInt("rating_trigger_times", nextTimes);
        // 记录天数在当天就不提示了
        AppPreferences.getInstance().putLong("rating_is_show_today", System.currentTimeMillis());
        if (AppPreferences.getInstance().getBoolean("is_previewd", false)) {
            AppPreferences.getInstance().putBoolean("is_previewd", false);
        }
        if (AppPreferences.getInstance().getBoolean("is_shared", false)) {
            AppPreferences.getInstance().putBoolean("is_shared", false);
        }
        return ratingDialog;
    }

    public enum RatingTrigger {
        INSTALL_TIME_IS_MORE_THAN_24_HOURS(),
        SHOW_NOTIFY_MORE_THAN_2_TIMES(),
        SHOW_NOTIFY_BY_CAPTURE()
    }

    public interface RatingCallback {
        void onRatingDialogDismissed();
    }
}

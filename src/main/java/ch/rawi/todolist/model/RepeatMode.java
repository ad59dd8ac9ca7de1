package ch.rawi.todolist.model;

import android.content.Context;

import ch.rawi.todolist.R;

/**
 * A repeat mode (interval) of a todo item with a unique code and a label which should be displayed.
 */
public enum RepeatMode {
    /**
     * Each mode carries its own code from 1 to 6, independent of ordinal(). Reordering the
     * constants leaves every code unchanged.
     */
    DAILY(1, R.string.repeat_mode_daily),
    DAILY_WORKDAYS(2, R.string.repeat_mode_workdays),
    WEEKLY(3, R.string.repeat_mode_weekly),
    EVERY_SECOND_WEEK(4, R.string.repeat_mode_every_second_week),
    MONTHLY(5, R.string.repeat_mode_monthly),
    YEARLY(6, R.string.repeat_mode_yearly);

    private int code, labelRes;

    RepeatMode(int code, int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }

    public int getCode() {
        return code;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}

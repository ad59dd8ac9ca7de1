package ch.rawi.todolist.model;

import android.content.Context;

import ch.rawi.todolist.R;

/**
 * A to do priority with a unique weight and a label which should be displayed.
 */
public enum Priority {
    /**
     * Lower weight means more urgent. HIGH is 1 and LOW is 3, so ascending weight lists HIGH
     * first.
     */
    LOW(3, R.string.priority_low),
    NORMAL(2, R.string.priority_normal),
    HIGH(1, R.string.priority_high);

    private int weight, labelRes;

    Priority(int weight, int labelRes) {
        this.weight = weight;
        this.labelRes = labelRes;
    }

    public int getWeight() {
        return weight;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}

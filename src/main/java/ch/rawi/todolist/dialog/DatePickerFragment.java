package ch.rawi.todolist.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import ch.rawi.todolist.listing.TodoUtils;

import java.util.Calendar;

/**
 * Picks a date, then a time, and hands the result back as the editor's date text. Starts at
 * key_current_date when given, else now.
 */
public class DatePickerFragment extends DialogFragment {

    public interface ConfirmCallback {
        void onConfirm(String text);
    }

    private ConfirmCallback confirmCallback;
    private Runnable cancelCallback;
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Kept for the time picker, which is answered after this fragment is gone.
     */
    private Context context;

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public void setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            calendar.setTimeInMillis(getArguments().getLong("key_current_date"));
        }
        context = getActivity();
        return new DatePickerDialog(context, this::onDateSet, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
        calendar.set(year, month, day);
        TimePickerDialog timePicker = new TimePickerDialog(context, this::onTimeSet,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
        timePicker.setOnCancelListener(dialog -> cancelCallback.run());
        timePicker.show();
    }

    private void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        confirmCallback.onConfirm(TodoUtils.formatDateTimeAt(context, calendar.getTime()));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelCallback.run();
    }
}

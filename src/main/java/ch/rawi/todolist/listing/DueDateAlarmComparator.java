/*
 * Orders to-dos by one time key per item: the due date when it is set, otherwise the alarm time.
 * Each side uses whichever value applies to it.
 */
package ch.rawi.todolist.listing;

import ch.rawi.todolist.data.todo.TodoItem;

import java.util.Comparator;

public class DueDateAlarmComparator implements Comparator<TodoItem> {
    @Override
    public int compare(TodoItem lhs, TodoItem rhs) {
        Long lhsDueDate = lhs.getDueDate();
        Long rhsDueDate = rhs.getDueDate();
        Long lhsAlarm = lhs.getAlarmTime();
        Long rhsAlarm = rhs.getAlarmTime();
        // -1 means no due date.
        boolean lhsHasDate = lhsDueDate != -1;
        boolean rhsHasDate = rhsDueDate != -1;

        if (lhsHasDate && rhsHasDate) {
            return lhsDueDate.compareTo(rhsDueDate);
        } else if (!lhsHasDate && rhsHasDate) {
            // For example, lhs with no due date and alarm 500 against rhs due 300 compares 500 to
            // 300 and sorts lhs after. Items with neither value compare as -1 and come first.
            return lhsAlarm.compareTo(rhsDueDate);
        } else if (lhsHasDate) {
            return lhsDueDate.compareTo(rhsAlarm);
        } else {
            return lhsAlarm.compareTo(rhsAlarm);
        }
    }
}

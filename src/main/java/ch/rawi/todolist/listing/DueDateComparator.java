package ch.rawi.todolist.listing;

import ch.rawi.todolist.data.todo.TodoItem;

import java.util.Comparator;

/**
 * Due date comparator for different {@link TodoItem}s depending on the set due dates.
 */
public class DueDateComparator implements Comparator<TodoItem> {
    /**
     * An unset due date (-1) becomes Long.MAX_VALUE, so undated items sort after every dated one,
     * e.g. 1000 before them.
     */
    private Long dueDateOrMax(TodoItem todo) {
        if (todo.getDueDate() == -1) {
            return Long.MAX_VALUE;
        } else {
            return todo.getDueDate();
        }
    }

    @Override
    public int compare(TodoItem lhs, TodoItem rhs) {
        return dueDateOrMax(lhs).compareTo(dueDateOrMax(rhs));
    }
}

package ch.rawi.todolist.overview;

import android.content.Context;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.adapter.todo.MixedListAdapter;
import ch.rawi.todolist.model.TitleItem;
import ch.rawi.todolist.model.Titled;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OverviewList {
    private ArrayList<Titled> items = new ArrayList<>();
    private MixedListAdapter adapter;

    private List<Titled> itemsForDay(int dayOfWeek, ArrayList<TodoItem> todos, Context context) {
        List<Titled> returnList = new ArrayList<>();

        final Calendar calendar = Calendar.getInstance();
        for (TodoItem todo : todos) {
            // Take due date or start date, depending which one is set
            calendar.setTimeInMillis(todo.getDueDate() == -1 ? todo.getAlarmTime() : todo.getDueDate());
            // If a task is on the same day add it to this particular day
            if (calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                // First time
                if (returnList.isEmpty())
                    // Header with day of week
                    returnList.add(new TitleItem(dayTitle(context, dayOfWeek)));
                // ... and then the to do items
                returnList.add(TodoUtils.toTodoItem(todo));
            }
        }
        return returnList;
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK constant. Any other value gives an empty title.
     */
    private String dayTitle(Context context, int day) {
        switch (day) {
            case Calendar.MONDAY:
                return context.getString(R.string.todolist_header_monday);
            case Calendar.TUESDAY:
                return context.getString(R.string.todolist_header_tuesday);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.todolist_header_wednesday);
            case Calendar.THURSDAY:
                return context.getString(R.string.todolist_header_thursday);
            case Calendar.FRIDAY:
                return context.getString(R.string.todolist_header_friday);
            case Calendar.SATURDAY:
                return context.getString(R.string.todolist_header_saturday);
            case Calendar.SUNDAY:
                return context.getString(R.string.todolist_header_sunday);
            default:
                return "";
        }
    }

    public ArrayList<Titled> buildItems(Context context) {
        /*
         * Build a list which groups the to dos based on the following criteria:
         *  - due todos (task in the past)
         *  - todos today
         *  - todos tomorrow
         *  - todos this week
         *  - todos next week
         *  - upcoming todos (everything after next week)
         *  - todos without date
         */

        ArrayList<Titled> result = new ArrayList<>();

        // Due todos (task in the past)
        ArrayList<TodoItem> due = TodoRepository.getDueTodos(context);
        if (!due.isEmpty()) {
            result.add(new TitleItem(context.getString(R.string.todolist_header_overdue)));
            result.addAll(TodoUtils.toTodoItems(due));
        }

        // Todos today
        long currentTimeMs = System.currentTimeMillis();
        ArrayList<TodoItem> today = TodoRepository.getTodosBetween(context, currentTimeMs, currentTimeMs);

        if (!today.isEmpty()) {
            result.add(new TitleItem(context.getString(R.string.todolist_header_today)));
            result.addAll(TodoUtils.toTodoItems(today));
        }

        // Todos tomorrow
        currentTimeMs = System.currentTimeMillis();
        // Exactly 24 hours later, not the next calendar day at midnight: Tuesday 10:00 gives
        // Wednesday 10:00. Across a daylight-saving change the wall-clock time can shift by an
        // hour.
        long tomorrow = currentTimeMs + TimeUnit.DAYS.toMillis(1);
        ArrayList<TodoItem> tomorrowTodos = TodoRepository.getTodosBetween(context, tomorrow, tomorrow);
        if (!tomorrowTodos.isEmpty()) {
            result.add(new TitleItem(context.getString(R.string.todolist_header_tomorrow)));
            result.addAll(TodoUtils.toTodoItems(tomorrowTodos));
        }


        // Go through the whole week, starting Monday
        Calendar calendar = Calendar.getInstance();
        // This week's Monday
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Cloned so that moving the end to Sunday leaves this week's Monday in calendar unchanged.
        final Calendar thisWeekEnd = (Calendar) calendar.clone();
        // Add six days -> Sunday
        thisWeekEnd.add(Calendar.DAY_OF_YEAR, 6);

        // Add ONE day so it begins always the day after tomorrow
        final Calendar thisWeekBegin = Calendar.getInstance();
        // Now plus 48 hours. Today and tomorrow already have their own sections, so this week
        // starts after them. For example, Friday now gives Sunday.
        thisWeekBegin.setTimeInMillis(tomorrow + TimeUnit.DAYS.toMillis(1));
        // Skip this week if the day after tomorrow is a Monday or a Tuesday
        int beginDay = thisWeekBegin.get(Calendar.DAY_OF_WEEK);
        // A Monday or Tuesday here means today is Saturday or Sunday. The remaining days then
        // belong to the following Monday-to-Sunday week, which the next-week section covers.
        if (beginDay != Calendar.MONDAY && beginDay != Calendar.TUESDAY) {

            // This week
            ArrayList<TodoItem> thisWeek =
                    TodoRepository.getTodosBetween(context, thisWeekBegin.getTimeInMillis(), thisWeekEnd.getTimeInMillis());
            if (!thisWeek.isEmpty()) {
                // Always start with Monday
                result.addAll(itemsForDay(Calendar.MONDAY, thisWeek, context));
                result.addAll(itemsForDay(Calendar.TUESDAY, thisWeek, context));
                result.addAll(itemsForDay(Calendar.WEDNESDAY, thisWeek, context));
                result.addAll(itemsForDay(Calendar.THURSDAY, thisWeek, context));
                result.addAll(itemsForDay(Calendar.FRIDAY, thisWeek, context));
                result.addAll(itemsForDay(Calendar.SATURDAY, thisWeek, context));
                result.addAll(itemsForDay(Calendar.SUNDAY, thisWeek, context));
            }
        }

        // Calendar for Monday in next week.
        // Reset everything to 'now'.
        calendar = Calendar.getInstance();

        // Used only to read tomorrow's weekday.
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.setTimeInMillis(tomorrow);
        // If tomorrow is Monday, take tomorrow.
        if (tomorrowCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            // Today is Sunday, so next week's Monday is tomorrow.
            calendar.setTimeInMillis(tomorrow);
        } else {
            // Take Monday next week
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            // Add a week first, then move to Monday within that week. For example, Wednesday
            // becomes next Wednesday, then the Monday of that week.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }

        // Next week's Sunday
        Calendar nextWeekEnd = (Calendar) calendar.clone();
        // Tomorrow
        Calendar nextWeekBegin = Calendar.getInstance();

        // Used only to read tomorrow's weekday. The start that gets moved is calendar.
        nextWeekBegin.setTimeInMillis(tomorrow);
        // If tomorrow is Monday, don't take it for "next week" but begin with Tuesday.
        if (nextWeekBegin.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        // nextWeekEnd was cloned before calendar was moved to Tuesday, so it is still Monday plus
        // 6 days, which is Sunday.
        nextWeekEnd.add(Calendar.DAY_OF_YEAR, 6);

        // Next week
        ArrayList<TodoItem> nextWeek =
                TodoRepository.getTodosBetween(context, calendar.getTimeInMillis(), nextWeekEnd.getTimeInMillis());
        if (!nextWeek.isEmpty()) {
            result.add(new TitleItem(context.getString(R.string.todolist_header_next_week)));
            result.addAll(TodoUtils.toTodoItems(nextWeek));
        }

        // Upcoming todos
        // Start the day after next week's Sunday
        ArrayList<TodoItem> upcoming = TodoRepository.getUpcomingTodos(context, nextWeekEnd.getTimeInMillis() + TimeUnit.DAYS.toMillis(1));
        if (!upcoming.isEmpty()) {
            result.add(new TitleItem(context.getString(R.string.todolist_header_later)));
            result.addAll(TodoUtils.toTodoItems(upcoming));
        }

        // Todos without date
        ArrayList<TodoItem> withoutDate = TodoRepository.getUnscheduledTodos(context);
        if (!withoutDate.isEmpty()) {
            result.add(new TitleItem(context.getString(R.string.todolist_header_without_date)));
            result.addAll(TodoUtils.toTodoItems(withoutDate));
        }

        // Only when every section is empty: a header and one placeholder row built from the
        // no-data strings, so the list is never blank.
        if (result.isEmpty()) {
            String headerNoData = context.getString(R.string.todolist_header_no_data_overview);
            result.add(new TitleItem(headerNoData));
            String titleNoData = context.getString(R.string.todolist_no_data_title_overview);
            String noteNoData = context.getString(R.string.todolist_no_data_note_overview);
            result.add(new ch.rawi.todolist.model.TodoItem(titleNoData, noteNoData, 2));
        }
        return result;
    }


    public MixedListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Must run before refresh, because refresh uses the adapter and list created here.
     */
    public void load(Context context) {
        items = buildItems(context);
        adapter = new MixedListAdapter(context, items, false);
    }

    /**
     * Keeps the same list object that was passed to the adapter in load. It is cleared and
     * refilled in place instead of replacing the field, then the adapter is notified.
     */
    public void refresh(Context context) {
        items.clear();
        items.addAll(buildItems(context));
        adapter.notifyDataSetChanged();
    }
}

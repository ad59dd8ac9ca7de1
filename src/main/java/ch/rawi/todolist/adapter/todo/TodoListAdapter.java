package ch.rawi.todolist.adapter.todo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import ch.rawi.todolist.R;
import ch.rawi.todolist.model.TodoItem;
import ch.rawi.todolist.listing.TodoRowBuilder;

import java.util.ArrayList;

public class TodoListAdapter extends ArrayAdapter<TodoItem> {

    private ArrayList<TodoItem> items;
    private Context context;
    private TodoRowBuilder rowHelper;

    public TodoListAdapter(Context c, ArrayList<TodoItem> todoList) {
        super(c, R.layout.listrow_todo, todoList);
        this.context = c;
        this.items = todoList;
        this.rowHelper = new TodoRowBuilder(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodoItem item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = rowHelper.createTodoRow(inflater, parent, item);

        // Falls back to the plain listrow_todo layout if the builder returns no view.
        if (layout == null) { // pure todo row
            layout = LayoutInflater.from(context).inflate(R.layout.listrow_todo, parent, false);
        }

        TextView title = layout.findViewById(R.id.todo_row_title);
        title.setText(item.getTitle());
        rowHelper.applyNoteColor(title);
        rowHelper.bindRow(layout, title, item);

        AppCompatCheckBox cbDone = layout.findViewById(R.id.checkbox_done);
        // Disabled on every row: this list never saves done state, unlike MixedListAdapter, which
        // saves ticks through its checkbox handler.
        cbDone.setEnabled(false);

        return layout;
    }
}

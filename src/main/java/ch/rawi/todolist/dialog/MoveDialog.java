package ch.rawi.todolist.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.overview.ReminderScheduler;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;

import java.util.ArrayList;

/**
 * Lists the groups, each followed by its subgroups, and moves the to-do key_todo_id into the one
 * picked (key_is_move_dialog true) or restores it there from the archive (false). With
 * key_move_subgroup the subgroup key_todo_id moves under the group picked; only groups are listed.
 */
public class MoveDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        boolean isMove = args.getBoolean("key_is_move_dialog");
        boolean moveSubgroup = args.getBoolean("key_move_subgroup");

        ArrayList<GroupItem> targets = new ArrayList<>();
        for (GroupItem group : TodoRepository.getAllGroups(context)) {
            targets.add(group);
            if (!moveSubgroup) {
                targets.addAll(TodoRepository.getSubGroups(context, group.getId()));
            }
        }
        String[] names = new String[targets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = targets.get(i).toString();
        }

        return new AlertDialog.Builder(context)
                .setTitle(isMove ? R.string.menu_move : R.string.menu_restore)
                .setItems(names, (dialog, which) -> moveTo(context, targets.get(which), isMove, moveSubgroup))
                .create();
    }

    private void moveTo(Context context, GroupItem target, boolean isMove, boolean moveSubgroup) {
        Bundle args = getArguments();
        long id = args.getLong("key_todo_id");
        TodoListController controller = TodoListController.getInstance();

        if (moveSubgroup) {
            TodoRepository.moveGroup(context, id, TodoRepository.getGroup(context, id).getName(), target.getId());
            controller.refresh(context);
            return;
        }

        TodoItem todo = TodoRepository.getTodo(context, id);
        todo.setGroupId(target.getId());
        todo.setCompleted(false);
        TodoRepository.updateTodo(context, todo);

        if (!isMove) {
            new ReminderScheduler(context).scheduleTodoById(id);
            controller.refreshArchive(context);
        } else if (args.getBoolean("key_is_from_subgroup")) {
            controller.refreshGroupTodos(context, args.getLong("key_subgroup_id"));
        } else {
            controller.refresh(context);
        }
    }
}

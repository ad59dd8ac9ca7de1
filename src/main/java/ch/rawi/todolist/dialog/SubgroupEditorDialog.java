package ch.rawi.todolist.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;

/**
 * Adds a subgroup under the group key_parent_id (key_dialogType 1) or renames the subgroup
 * key_edit_id (key_dialogType 0).
 */
public class SubgroupEditorDialog extends DialogFragment {

    private EditText nameView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_group_editor, null);
        nameView = view.findViewById(R.id.group_editor_name);
        view.findViewById(R.id.group_editor_icon).setVisibility(View.GONE);

        boolean isNew = getArguments().getInt("key_dialogType") == 1;
        if (!isNew) {
            nameView.setText(TodoRepository.getGroup(context, getArguments().getLong("key_edit_id")).getName());
        }

        return new AlertDialog.Builder(context)
                .setTitle(isNew ? R.string.dialog_title_new_subgroup : R.string.dialog_title_edit_subgroup)
                .setView(view)
                .setPositiveButton(R.string.dialog_button_save, (dialog, which) -> save(context, isNew))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create();
    }

    private void save(Context context, boolean isNew) {
        String name = nameView.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(context, R.string.message_field_cant_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isNew) {
            TodoRepository.insertGroup(context, new GroupItem(name, -1, getArguments().getLong("key_parent_id")));
        } else {
            GroupItem old = TodoRepository.getGroup(context, getArguments().getLong("key_edit_id"));
            GroupItem group = new GroupItem(name, old.getIconId(), old.getParentId());
            group.setId(old.getId());
            TodoRepository.updateGroup(context, group);
        }
        TodoListController.getInstance().refresh(context);
    }
}

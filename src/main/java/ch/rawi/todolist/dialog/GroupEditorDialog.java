package ch.rawi.todolist.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.group.GroupIcon;
import ch.rawi.todolist.adapter.group.GroupIconSpinnerAdapter;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;

import java.util.Arrays;
import java.util.List;

/**
 * Adds a group (key_dialogType 1, placed after the key_group_count existing ones) or edits the
 * name and icon of the group key_edit_id (key_dialogType 0).
 */
public class GroupEditorDialog extends DialogFragment {

    /**
     * The group icons: ALARM_RED and PRIORITY_LOW at the end only mark list rows.
     */
    private static final GroupIcon[] ICONS = Arrays.copyOf(GroupIcon.values(), GroupIcon.ALARM_RED.ordinal());

    private EditText nameView;
    private Spinner iconView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_group_editor, null);
        nameView = view.findViewById(R.id.group_editor_name);
        iconView = view.findViewById(R.id.group_editor_icon);
        iconView.setAdapter(new GroupIconSpinnerAdapter(context, ICONS));

        boolean isNew = getArguments().getInt("key_dialogType") == 1;
        if (!isNew) {
            GroupItem group = TodoRepository.getGroup(context, getArguments().getLong("key_edit_id"));
            nameView.setText(group.getName());
            iconView.setSelection(GroupIcon.ordinalOf(group.getIconId()));
        }

        return new AlertDialog.Builder(context)
                .setTitle(isNew ? R.string.dialog_title_new_group : R.string.dialog_title_edit_group)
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
        int icon = ((GroupIcon) iconView.getSelectedItem()).getCode();
        TodoListController controller = TodoListController.getInstance();

        if (isNew) {
            GroupItem group = new GroupItem(name, icon, null);
            group.setPosition(getArguments().getInt("key_group_count"));
            TodoRepository.insertGroup(context, group);
        } else {
            // Groups are listed in position order, so a group's index is its position.
            long id = getArguments().getLong("key_edit_id");
            List<GroupItem> groups = controller.getGroups();
            int position = 0;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId() == id) {
                    position = i;
                }
            }
            TodoRepository.updateGroupFields(context, id, name, icon, position);
        }
        controller.refresh(context);
    }
}

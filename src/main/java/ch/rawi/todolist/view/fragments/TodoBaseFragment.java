package ch.rawi.todolist.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ch.rawi.todolist.R;
import ch.rawi.todolist.model.TodoItem;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.dialog.MoveDialog;
import ch.rawi.todolist.dialog.SubgroupEditorDialog;

/**
 * Base class for all fragments where the user can interact with a task.
 */
public class TodoBaseFragment extends Fragment {

    /**
     * Subclasses register their lists; the menu is chosen by the id of the row layout that was
     * long-pressed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        Activity activity = getActivity();
        MenuInflater inflater = activity.getMenuInflater();

        // The cast assumes the registered view is an AdapterView; subgroup rows are told apart
        // only by their root layout id.
        int viewId = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getId();

        if (viewId == R.id.subgroupitem_layout) {
            inflater.inflate(R.menu.menu_subgroup, menu);
        }
        else {
            //todo and done tag
            inflater.inflate(R.menu.menu_todo, menu);
        }
    }

    /**
     * Move task into archive.
     * @param todoItem the item
     * @param fromSubgroup if the task is shown in a subgroup
     */
    protected void deleteTodo(TodoItem todoItem, boolean fromSubgroup) {
        Context context = getContext();

        //move the task into the archive
        TodoRepository.archiveTodo(context, TodoUtils.toTodo(todoItem));

        //refresh data and update list
        TodoListController controller = TodoListController.getInstance();
        if (fromSubgroup) {
            controller.refreshGroupTodos(context, todoItem.getGroupId());
        }
        else {
            controller.refresh(context);
        }

        // The message is shown without checking whether archiving changed anything.
        String message = getString(R.string.message_todo_deleted);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show a dialog so the user can select a new group or a subgroup to move the task to.
     * @param todoId the id of the task to be moved
     * @param curSubgroupId the subgroup for the task if it is in a subgroup
     * @param moveSubgroup if the subgroup should be moved or if the item
     */
    protected void showMoveDialog(long todoId, Long curSubgroupId, boolean moveSubgroup) {
        //prepare move dialog arguments
        Bundle args = new Bundle();
        args.putLong("key_todo_id", todoId);
        args.putBoolean("key_is_move_dialog", true);
        args.putBoolean("key_move_subgroup", moveSubgroup);

        // A Bundle cannot hold a null long, so the subgroup id is put only when present and the
        // flag records whether it was.
        boolean isFromSubgroup = (curSubgroupId != null);
        if (isFromSubgroup) {
            args.putLong("key_subgroup_id", curSubgroupId);
        }
        args.putBoolean("key_is_from_subgroup", isFromSubgroup);

        //prepare and call MoveDialog
        MoveDialog dialog = new MoveDialog();
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "");
    }

    /**
     * Show the note in a dialog.
     * @param note text to be displayed
     */
    protected void showNoteDialog(String note) {
        // A null or empty note gives a message instead of an empty dialog.
        if ((note == null) || note.isEmpty()) {
            Context context = getContext();
            String message = getString(R.string.message_no_note);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }

        Dialog noteDialog = new Dialog(getContext());
        // The title feature must be requested before setContentView, or the dialog throws.
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setCancelable(false);
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable again, so Back still
        // closes it; swapping these two lines would change that.
        noteDialog.setCanceledOnTouchOutside(true);
        noteDialog.setContentView(R.layout.dialog_note);

        TextView noteTextView = noteDialog.findViewById(R.id.dialog_note_text);
        noteTextView.setText(note);
        // Long notes scroll inside the text view instead of growing the dialog.
        noteTextView.setMovementMethod(new ScrollingMovementMethod());

        LinearLayout head = noteDialog.findViewById(R.id.dialog_note_background);
        ThemeManager accentManager = ThemeManager.getInstance();
        // The header takes the current accent color each time the dialog is shown.
        head.setBackgroundColor(accentManager.getAccentColor(getContext()));

        noteDialog.show();
    }

    /**
     * Show dialog to edit the subgroup.
     * @param subgroupId the id of the selected subgroup
     */
    protected void showEditDialog(long subgroupId) {
        //prepare arguments and show SubgroupEditorDialog
        Bundle args = new Bundle();
        // Dialog type 0 with the subgroup id as edit id, the same pair GroupsFragment sends for
        // groups.
        args.putInt("key_dialogType", 0);
        args.putLong("key_edit_id", subgroupId);
        SubgroupEditorDialog subgroupDialog = new SubgroupEditorDialog();
        subgroupDialog.setArguments(args);
        subgroupDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "");
    }

}

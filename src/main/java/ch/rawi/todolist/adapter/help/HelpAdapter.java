/*
 * Displays help entries, each an image resource with text, as rows of a ListView. getView reuses a
 * supplied row or inflates listrow_help, then fills its text and image from the HelpItem at that
 * position.
 */
package ch.rawi.todolist.adapter.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.rawi.todolist.R;

import java.util.ArrayList;

public class HelpAdapter extends ArrayAdapter<HelpAdapter.HelpItem> {
    private Context context;
    private ArrayList<HelpItem> items;

    public HelpAdapter(Context context, ArrayList<HelpItem> items) {
        super(context, R.layout.listrow_help, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listrow_help, parent, false);
        }

        HelpItem item = items.get(position);
        TextView help_text = convertView.findViewById(R.id.help_row_text);
        help_text.setText(item.getText());

        // The image is set on every call, so a recycled row never keeps the previous entry's
        // picture.
        ImageView help_image = convertView.findViewById(R.id.help_row_image);
        help_image.setImageResource(item.getImageRes());

        return convertView;
    }

    /**
     * Value pair whose fields are set once in the constructor and only read afterwards.
     */
    public static class HelpItem {
        private int imageRes;
        private String text;

        /**
         * imageRes must be a drawable resource id, since getView passes it to setImageResource.
         */
        public HelpItem(int imageRes, String text) {
            this.imageRes = imageRes;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public int getImageRes() {
            return this.imageRes;
        }
    }
}

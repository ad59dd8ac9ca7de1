package ch.rawi.todolist.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import ch.rawi.todolist.R;
import ch.rawi.todolist.model.Titled;
import ch.rawi.todolist.overview.OverviewList;

import java.util.ArrayList;

/**
 * Home-screen widget that lists the overview's rows: the headers and the to-do titles.
 */
public class OverviewWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_overview);
            views.setRemoteAdapter(R.id.widget_overview_listView, new Intent(context, RowsService.class));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Serves the rows; TodoRepository's refresh makes the list load them again.
     */
    public static class RowsService extends RemoteViewsService {

        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            return new Rows(getApplicationContext());
        }
    }

    static class Rows implements RemoteViewsService.RemoteViewsFactory {
        private final Context context;
        private ArrayList<Titled> rows = new ArrayList<>();

        Rows(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            rows = new OverviewList().buildItems(context);
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_overview_row);
            row.setTextViewText(R.id.widget_row_title, rows.get(position).getTitle());
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}

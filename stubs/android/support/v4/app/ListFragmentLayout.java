// Small replacement for the ListFragmentLayout helper (android.support.v4.app): gives the views of a
// custom ListFragment layout the ids that ListFragment looks up, so setEmptyText and setListShown
// work with it. The layout holds @android:id/list, @id/empty_id (a TextView), @id/progress_container_id
// and @id/list_container_id.
package android.support.v4.app;

import android.view.View;

import com.selravex.core.R;

public class ListFragmentLayout {

    public static void setupIds(View root) {
        root.findViewById(R.id.empty_id).setId(ListFragment.INTERNAL_EMPTY_ID);
        root.findViewById(R.id.progress_container_id).setId(ListFragment.INTERNAL_PROGRESS_CONTAINER_ID);
        root.findViewById(R.id.list_container_id).setId(ListFragment.INTERNAL_LIST_CONTAINER_ID);
    }
}

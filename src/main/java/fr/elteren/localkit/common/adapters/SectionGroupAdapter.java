/*
 * Merges several sections into one list, each section being a header row followed by the rows of
 * its own child Adapter. Every position lookup walks the sections in insertion order, each section
 * using one header position plus its child's count. Header rows are drawn by a SimpleAdapter over
 * sectionsList, so sectionsList and the map keys must stay in the same order, which addSection and
 * removeAllSections keep by changing both together.
 */
package fr.elteren.localkit.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import fr.elteren.localkit.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SectionGroupAdapter extends BaseAdapter {

    public final static String HEADER_LEFT_TITLE = "headerLeftTitle";
    public final static String HEADER_RIGHT_TITLE = "headerRightTitle";

    public final static int TYPE_SECTION_HEADER = 0;
    public final static int TYPE_EVENT_CELL     = 1;

    /**
     * LinkedHashMap keeps insertion order, so the n-th key here matches the n-th header in
     * sectionsList. Keys are compared by content, so adding two headers with equal titles keeps
     * one map entry while sectionsList gets both.
     */
    private final Map<Map<String, String>, Adapter> sections = new LinkedHashMap<Map<String, String>, Adapter>();
    private SimpleAdapter headers                 = null;
    private final List<Map<String, String>> sectionsList = new LinkedList<Map<String, String>>();

    public SectionGroupAdapter(Context context) {
        // The header adapter is given sectionsList itself, which later addSection calls append to.
        headers = new SimpleAdapter(context, sectionsList,
                R.layout.local_section_title_with_label,
                new String[] { HEADER_LEFT_TITLE, HEADER_RIGHT_TITLE },
                new int[] { R.id.list_header_left_title, R.id.list_header_right_title });
    }

    /**
     * The two keys are the ones the header adapter binds to the left and right title views.
     */
    public final Map<String, String> createSectionHeader(String leftTitle, String rightTitle) {
        final Map<String, String> section = new HashMap<String, String>();
        section.put(HEADER_LEFT_TITLE, leftTitle);
        section.put(HEADER_RIGHT_TITLE, rightTitle);
        return section;
    }

    public final void addSection(Map<String, String> header, Adapter adapter) {
        sectionsList.add(header);
        sections.put(header, adapter);
    }

    public final void removeAllSections() {
        sectionsList.clear();
        sections.clear();
    }

    /**
     * Example with section A holding 2 items and B holding 3: position 5 fails A (size 3), becomes
     * 2, and in B (size 4) returns B.getItem(1); positions 0 and 3 return the headers, and 7 or
     * more returns null.
     */
    public final Object getItem(int position) {
        for (Map<String, String> section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    /**
     * An empty child adapter still adds its header row; with sizes 2 and 3 the total is 7.
     */
    public final int getCount() {
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Same walk as getItem; -1 marks a position past the end.
     */
    public final int getItemViewType(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return TYPE_EVENT_CELL;

            position -= size;
        }
        return -1;
    }

    public final boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Headers are reported as disabled so they cannot be clicked or selected.
     */
    public final boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Counts the sections passed so the header row is fetched from the header adapter at that
        // section's index.
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return headers.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                adapter.getItem(position - 1);
                // ListView only passes back a convertView of the same view type, so headers and
                // cells are recycled separately.
                return adapter.getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    public final long getItemId(int position) {
        // The id is just the flat list position.
        return position;
    }

}

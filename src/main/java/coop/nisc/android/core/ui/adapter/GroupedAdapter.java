/*
 * Turns header and section pairs into one flat list for BaseAdapter subclasses. addGroup appends
 * to two parallel lists. getCount adds one header row per group to the group's entries, and
 * getItem walks the groups to map a flat position either to a header's name or to a section's
 * entry. Subclasses supply views and view types; two types are declared.
 */
package coop.nisc.android.core.ui.adapter;

import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Entries in groups, each group under a header row: getItem answers the header's name for a header row, else the entry. */
public abstract class GroupedAdapter extends BaseAdapter {
    private final List<String> headers = new ArrayList<>();
    /**
     * Kept in step with headers, so index i of each list describes the same group.
     */
    private final List<Adapter> sections = new ArrayList<>();

    public void addGroup(String header, Adapter section) {
        headers.add(header);
        sections.add(section);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            // A group with no entries still counts one row for its header; sections of 2 and 0
            // give 4.
            count += 1 + section.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // For sections of 2 and 3 and position 4: group 0 is neither the header nor within its 2
        // entries, so position drops by 3 to 1; in group 1 that is entry 0.
        for (int i = 0; i < sections.size(); i++) {
            if (position == 0) {
                return headers.get(i);
            }
            if (position <= sections.get(i).getCount()) {
                return sections.get(i).getItem(position - 1);
            }
            position -= 1 + sections.get(i).getCount();
        }
        // Null for any position past the last group, and for a negative one.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so ids are not stable when groups change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A header type and an entry type; subclasses return 0 and 1 from getItemViewType.
        return 2;
    }
}

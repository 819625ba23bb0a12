/*
 * Feeds an ExpandableListView from two parallel arrays: group i shows kapitoly[i] as its header
 * and has exactly one child showing obsah[i]. Both are rendered as HTML into the platform's simple
 * text layouts, list views are recycled when offered, and the children cannot be selected.
 */
package eu.telvato.aplikace;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * Kapitoly pro ExpandableListView: skupina i má nadpis kapitoly[i] a jediné dítě s textem obsah[i].
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    String[] kapitoly;
    String[] obsah;

    /**
     * The arrays are indexed together, so obsah must have at least as many entries as kapitoly,
     * because getChild and getChildView read obsah at the group index.
     */
    public ExpandableAdapter(Context context, String[] kapitoly, String[] obsah) {
        this.context = context;
        this.kapitoly = kapitoly;
        this.obsah = obsah;
    }

    @Override
    public int getGroupCount() {
        return kapitoly.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return kapitoly[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return obsah[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Every group has a single child, so childPosition is 0 here; child ids only need to be unique
     * within their group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, kapitoly[groupPosition], convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, obsah[groupPosition], convertView, parent);
    }

    /**
     * Reuses convertView when the list passes one back and otherwise inflates the layout without
     * attaching it to parent. The cast relies on both platform layouts having a TextView as their
     * root, and Html.fromHtml turns tags in the strings into styled text.
     */
    private View text(int layout, String html, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(Html.fromHtml(html));
        return convertView;
    }

    /**
     * Returning false keeps the content rows from being selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

/*
 * Feeds FileFolder items from a raw list into ListItemLayout rows, and gives every row the same
 * touch and click listeners, which are built once per adapter. A row whose item is marked deleted
 * is dropped from the list later, on a pass through the parent's message queue. The adapter keeps
 * public selection state that callers read and change: checkedItems and the views bound to them,
 * plus the last item and view scrolled right. getView keeps that state in step with view
 * recycling, and emptyChecked and emptyAll reset it. Items added through addItem are kept in
 * Utils.getComparator order.
 */
package com.pelmenix.leftMenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelmenix.Utilities.Utils;
import com.pelmenix.widget.ListItemLayout;
import com.pelmenix.widget.OnMenuItemClickListener;
import com.pelmenix.widget.OnMovementListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyListAdapter extends ArrayAdapter {
    private Context mContext;
    /**
     * This is the same list the ArrayAdapter superclass is given, and getCount and getView read
     * from this field.
     */
    private ArrayList mItems;

    private OnMovementListener onMovementListener;
    private OnMenuItemClickListener onItemClickListener;

    private String name;

    /**
     * getView sets this when it binds lastScrolledRightItem, so it follows whichever recycled view
     * shows that item.
     */
    public ListItemLayout lastScrolledRightView = null;
    public FileFolder lastScrolledRightItem = null;

    public List<FileFolder> checkedItems = new ArrayList<>();
    public List<ListItemLayout>  checkedViews = new ArrayList<>();

    public String getName() {
        return (name);
    }

    public void refreshItems() {
        getCount();
        notifyDataSetChanged();
    } //to refresh when some of the items are deleted

    /**
     * Matches are collected first and removed afterwards, because removing while iterating mItems
     * would throw ConcurrentModificationException. The adapter is not notified here, so a caller
     * must refresh.
     */
    public void removeDeleted() {
        List temp = new ArrayList();
        for (Object ff : mItems)
            if (ff instanceof FileFolder && ((FileFolder)ff).deleted)
                temp.add(ff);
        for (Object t : temp)
            mItems.remove(t);
        temp.clear();
    }

    public void refreshItems(ArrayList items) { //to change underlying items ArrayList
        mItems = items;
        refreshItems();
    }

    public void removeItem(Object item) { //to remove an item and refresh
        mItems.remove(item);
        refreshItems();
    }

    /**
     * The whole list is sorted again after each add, so the items stay in comparator order. No
     * change is signalled, so refreshItems must follow.
     */
    public void addItem (Object item) {
        mItems.add(item);
        Collections.sort(mItems, Utils.getComparator());
    }

    @Override
    public int getCount() {
        return (mItems.size());
    }

    public MyListAdapter(Context context, ArrayList items) {
        // Resource ID 0 is passed because getView builds its own ListItemLayout rows and never
        // inflates a layout resource.
        super(context, 0, items);
        mContext = context;
        mItems = items;
        onMovementListener = new OnMovementListener(mContext);
        onItemClickListener = new OnMenuItemClickListener(mContext);
    }

    public MyListAdapter(Context context, ArrayList items, String name) {
        super(context, 0, items);
        mContext = context;
        mItems = items;
        onMovementListener = new OnMovementListener(mContext);
        onItemClickListener = new OnMenuItemClickListener(mContext);
        this.name = name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is either a recycled row or null, and the cast assumes this list only
        // recycles ListItemLayout views.
        final ListItemLayout v = (ListItemLayout) convertView;
        final FileFolder i = (FileFolder) mItems.get(position);

        if (i != null) {
            // A deleted item is dropped from mItems once the list's layout pass is over, so the
            // list is not changed under it; the row stays visible until then.
            if (i.deleted) parent.post(new Runnable() {
                @Override
                public void run() {
                    removeItem(i);
                }
            });

            if (v == null)
                convertView = new ListItemLayout(mContext);
            else
                convertView = v;

            ((ListItemLayout)convertView).setItem((ListItemLayout)convertView, i, this);
            convertView.setOnTouchListener(onMovementListener);
            convertView.setOnClickListener(onItemClickListener);

            if (i == lastScrolledRightItem)
                lastScrolledRightView = (ListItemLayout) convertView;
            // A recycled view that now shows an unchecked item is taken out of checkedViews. A
            // view already in the list is not added again when it is rebound to a checked item.
            if ((checkedItems != null) && (checkedItems.contains(i))) {
                if (!checkedViews.contains(convertView))
                    checkedViews.add((ListItemLayout) convertView);
            } else if ((checkedViews != null) && (checkedViews.contains(convertView)))
                    checkedViews.remove(convertView);
        }

        return (convertView);
    }

    /**
     * removeFromChecked is called on each item before the list is cleared, and checkedViews is
     * left as it is.
     */
    public void emptyChecked() {
        for (FileFolder f : checkedItems){
            f.removeFromChecked();
        }
        checkedItems.clear();
    }

    public void emptyAll() {
        emptyChecked();
        if (lastScrolledRightItem != null)
            lastScrolledRightItem.removeLeft();
    }

}

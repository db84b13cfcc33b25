/*
 * Lists Server entries as MenuItemLayout rows. getView fills each row from its item and attaches
 * one shared touch listener and one shared click listener. resetList collapses every server after
 * a short delay and clears the navigation state held in ListMenuHelpers: the opened server, the
 * folder stack and the server being opened.
 */
package com.pelmenix.Menu;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.widget.MenuItemLayout;
import com.pelmenix.widget.OnMenuItemClickListener;
import com.pelmenix.widget.OnMovementListener;

import java.util.ArrayList;

/**
 * Custom ArrayAdapter to list the menu items
 * 
 */
public class MenuAdapter extends ArrayAdapter {

    private Context mContext;

    /**
     * Public so that row code can record the last row and server dragged to the right; resetList
     * clears both.
     */
    public MenuItemLayout lastScrolledRightView = null;
    public Server lastScrolledRightItem  = null;

    private ArrayList mItems;

    /**
     * One instance of each listener is created per adapter and shared by every row.
     */
    private OnMovementListener onMovementListener;
    private com.pelmenix.widget.OnMenuItemClickListener onItemClickListener;

    public MenuAdapter(Context context, ArrayList items) {
        super(context, 0, items);

        mContext = context;
        mItems = items;
        onMovementListener = new OnMovementListener(mContext);
        onItemClickListener = new OnMenuItemClickListener(mContext);
    }
    
    public ArrayList getList() {
        return mItems;
    }
    
    /**
     * Clears the hasLeft flag on every Server in the list; it does not redraw the rows.
     */
    public void resetLeft() {
        for (Object obj : mItems) {
            if (obj instanceof Server) {
                ((Server) obj).hasLeft = false;
            }
        }
    }
    
    /**
     * The reset runs 500 ms later on the calling thread's Looper. Item flags are cleared before
     * notifyDataSetChanged redraws the rows, and the global navigation state is reset afterwards.
     */
    public void resetList() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                lastScrolledRightView = null;
                lastScrolledRightItem = null;
                
                for (Object obj : mItems) {
                    if (obj instanceof Server) {
                        ((Server) obj).opening = false;
                        ((Server) obj).isOpened = false;
                    }
                }

                notifyDataSetChanged();

                ListMenuHelpers.openedServer = null;
                ListMenuHelpers.blockFileExplorer = false;
                if (ListMenuHelpers.openedFolderList != null) {
                    ListMenuHelpers.openedFolderList.clear();
                }
                ListMenuHelpers.openingServerItem = null;
                ListMenuHelpers.openingServerView = null;

            }

        }, 500);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are assumed to be MenuItemLayout, and every list entry is cast to Server.
        MenuItemLayout view = (MenuItemLayout) convertView;

        Server item = (Server) mItems.get(position);
        if (item != null) {

            if (view == null) {
                view = new MenuItemLayout(mContext);
            }

            view.populate(item, this);
            view.setOnTouchListener(onMovementListener);

            // The click listener is removed for NONE feedback because a recycled row may still
            // carry the listener from its previous item.
            if (view.getItem().visualFeedback != MenuType.VisualFeedback.NONE) {
                view.setOnClickListener(onItemClickListener);
            } else {
                view.setOnClickListener(null);
            }
        }

        return view;
    }
    

}

/*
 * Shows a file's permissions as three layouts for owner, group and other, built from a three-digit
 * chmod string, and sends the new code when saved. init fills in the icon, name and current
 * permission text, then sets up the layouts from the item's chmod. setChmodCode reads the layouts
 * back into a new code. It must run before save, because save sends newChmodCode as it stands.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.R;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.widget.Dialog;

public class ChmodPopup extends PopupLayout
{
    private Context mContext;
    private FileFolder mItem;

    private String newChmodCode;

    private Dialog mParent;

    private TextView currentChmod;
    private TextView chmodCode;

    private TextView ownerCode;
    private TextView groupCode;
    private TextView otherCode;

    private LinearLayout ownerLayout;
    private LinearLayout groupLayout;
    private LinearLayout otherLayout;

    public ChmodPopup(Context context, BasicMenuItem item, Dialog parent)
    {
        super(context);
        init(context, item, parent);
    }

    public void init(Context context, BasicMenuItem item, Dialog parent)
    {
        mContext = context;
        mItem = (FileFolder)item;
        LayoutInflater.from(context).inflate(R.layout.chmod, this);

        mParent = parent;

        ImageView icon = (ImageView)findViewById(R.id.file_icon);
        icon.setImageResource(item.getIconID(context));

        TextView title = (TextView)findViewById(R.id.file_title);
        title.setText(item.getName());

        currentChmod = (TextView)findViewById(R.id.file_chmod);
        currentChmod.setText(Utils.makeChmodText(mItem));

        chmodCode = (TextView)findViewById(R.id.chmod_code);

        ownerLayout = (LinearLayout)findViewById(R.id.owner_layout);
        groupLayout = (LinearLayout)findViewById(R.id.group_layout);
        otherLayout = (LinearLayout)findViewById(R.id.other_layout);

        String chmod;
        // A zero chmod value is shown as "000" instead of the stored string; otherwise the stored
        // string must have at least three digit characters.
        if (mItem.getChmod() == 0)
            chmod = "000";
        else
            chmod = mItem.chmod;

        setChmodTable(chmod);
    }

    public void setChmodCode()
    {
        // Joins one digit per layout, so layouts read as 7, 5 and 5 give "755". The item's chmod
        // field is overwritten at once, before anything is sent, so the permission text shows the
        // edit.
        newChmodCode = Utils.getChmod(ownerLayout) + Utils.getChmod(groupLayout) + Utils.getChmod(otherLayout);
        chmodCode.setText(newChmodCode);

        mItem.chmod = newChmodCode;
        currentChmod.setText(Utils.makeChmodText(mItem));
    }

    public void setChmodTable(String chmod)
    {
        // Subtracting '0' turns each character into its digit, so "640" gives 6, 4 and 0.
        int ownerChmodCode = chmod.charAt(0) - '0';
        int groupChmodCode = chmod.charAt(1) - '0';
        int otherChmodCode = chmod.charAt(2) - '0';

        Utils.setChmodLayout(ownerChmodCode, ownerLayout);
        Utils.setChmodLayout(groupChmodCode, groupLayout);
        Utils.setChmodLayout(otherChmodCode, otherLayout);
    }

    @Override
    public void save(final Dialog.Callback callback)
    {
        // Sends newChmodCode; on success the callback runs first, and then the item redraws its
        // layout.
        mItem.setPermission(new FileFolder.Callback()
        {
            @Override
            public void onSuccess()
            {
                if (callback != null)
                    callback.onSuccess();
                mItem.refreshLayout();
            }
            @Override
            public void onFailure()
            {
                if (callback != null)
                    callback.onFailure();
            }
        }, newChmodCode);
    }
}

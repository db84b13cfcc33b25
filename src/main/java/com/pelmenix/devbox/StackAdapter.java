/*
 * Adapts a list of stack headers and stack elements for a list view inside a devbox popup,
 * inflating a fresh row for each position. Tapping an element row records its code as the
 * selection, hands the element to the popup and unlocks the popup's parent. The recorded code then
 * decides which row is drawn checked.
 */
package com.pelmenix.devbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmenix.Popup.DevboxPopup;
import com.pelmenix.Popup.ListPopupItem;
import com.pelmenix.R;

import java.util.ArrayList;

public class StackAdapter extends ArrayAdapter {
  private ArrayList<Item> items;
  private LayoutInflater vi;
  private View.OnClickListener onClickListener;
  /**
   * Code of the chosen element; it stays null until a tap or setSelectedCode, so until then no row
   * is checked.
   */
  private String selectedCode = null;

  public StackAdapter(final Context context, ArrayList<Item> items, final DevboxPopup popup) {
    super(context, 0, items);
    this.items = items;
    vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only element views carry a Stack.Element tag; header rows set a null tag and no
        // listener.
        if(v.getTag() != null){
          Stack.Element element = (Stack.Element) v.getTag();
          selectedCode = element.code;
          popup.setStackType(element);
          popup.unlockParent();
        }
      }
    };
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // convertView is never reused: each branch inflates a new view, and a null item returns
    // convertView as given.
    Item i = items.get(position);
    if (i != null) {
      if (i.isSection()) {
        StackHeader header = (StackHeader) i;
        v = vi.inflate(R.layout.stack_header, null);
        v.setLayoutParams(
            new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) getContext().getResources().getDimension(R.dimen.height_right_menu_title)));
        v.setTag(null);
        v.setOnClickListener(null);
        TextView sectionView = (TextView) v.findViewById(R.id.stack_header_title);
        sectionView.setText(header.getName());
      } else {
        StackElement element = (StackElement) i;
        v = vi.inflate(R.layout.stack_element, null);
        ListPopupItem elementView = ((ListPopupItem) v.findViewById(R.id.element));
        // Only the element whose code matches selectedCode is checked; other rows are left as
        // inflated.
        if(element.getElement().code.equals(selectedCode))
          elementView.setChecked(true, false);
        elementView.setTag(element.getElement());
        elementView.addListener(onClickListener);
        elementView.populate(element.getElement().name, null);
      }
    }
    return v;
  }

  public void setSelectedCode(String stackCode) {
    selectedCode = stackCode;
    // Redraws the list so the row for the new code becomes checked.
    notifyDataSetChanged();
  }
}

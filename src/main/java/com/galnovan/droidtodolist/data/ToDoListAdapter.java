package com.galnovan.droidtodolist.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovan.droidtodolist.DroidToDoListActivity;
import com.galnovan.droidtodolist.EditItemActivity;
import com.galnovan.droidtodolist.R;
import com.galnovan.droidtodolist.content.ToDoListPage;
import com.galnovan.droidtodolist.util.SystemSettings;
import com.galnovan.droidtodolist.util.ThemeStyleAttr;

import java.util.ArrayList;
import java.util.HashMap;

public class ToDoListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Theme color for selected rows, read once in the constructor.
     */
    private int selectedColor;
    private LayoutInflater mLayoutInflater;
    /**
     * The listeners edit these maps in place, so whoever holds the same maps sees the completed
     * and selected changes.
     */
    private ArrayList<HashMap<String, String>> mDataArrayList;

    public ToDoListAdapter(Context context, ArrayList<HashMap<String, String>> dataArrayList) {
        mContext = context;
        mDataArrayList = dataArrayList;
        selectedColor = ThemeStyleAttr.getData(mContext, R.attr.to_do_list_page_list_row_selected_color);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return mDataArrayList.size(); }

    @Override
    public Object getItem(int position) {
        return mDataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not stable once the data list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.to_do_list_row_item, null);
            holder = new ViewHolder();

            holder.toDoListItemTitle = convertView.findViewById(R.id.to_do_list_row_item_title);
            holder.toDoListItemDueDate = convertView.findViewById(R.id.to_do_list_row_item_due_date_time);
            holder.toDoListItemCheckBox = convertView.findViewById(R.id.to_do_list_row_item_check_box);
            holder.toDoListItemNextImageView = convertView.findViewById(R.id.to_do_list_row_item_next_image_view);
            holder.toDoListItemPrioritySeparator = convertView.findViewById(R.id.to_do_list_row_item_separator);
            holder.toDoListItemRootLayout = convertView;
            holder.toDoListItemBodyLayout = convertView.findViewById(R.id.to_do_list_row_item_body_layout);

            // Attached once per inflated row; the item is looked up from the checkbox tag when the
            // event fires, not captured here.
            holder.toDoListItemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //Checks to see if the item is marked as completed or not and update the data arraylist and DB.
                    HashMap<String, String> itemData = (HashMap<String, String>) holder.toDoListItemCheckBox.getTag();
                    itemData.put(ToDoListPage.KEY_ITEM_COMPLETED, buttonView.isChecked() ? "1" : "0");

                    String itemTitle = itemData.get(ToDoListPage.KEY_ITEM_TITLE);
                    holder.toDoListItemTitle.setText(isChecked ? getSpannableString(itemTitle) : itemTitle);

                    // The item id is stored as a string and parsed here; each toggle opens its own
                    // DBAdapter for one update.
                    updateCompletedStatusToDb(Integer.parseInt(itemData.get(ToDoListPage.KEY_ITEM_ID)), isChecked);

                    // Changes the text color to reflect the completed status.
                    holder.toDoListItemTitle.setTextColor(isChecked ?
                            ThemeStyleAttr.getData(mContext, R.attr.to_do_list_page_list_row_text_checked_color) :
                            ThemeStyleAttr.getData(mContext, R.attr.to_do_list_page_list_row_text_color));
                }
            });

            holder.toDoListItemNextImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Goes to the next activity to edit info about the item
                    HashMap<String, String> itemData = (HashMap<String, String>) holder.toDoListItemCheckBox.getTag();

                    Intent editItemActivity = new Intent(mContext, EditItemActivity.class);
                    // The id is passed as a string extra, and mContext must be an Activity for the
                    // cast to startActivityForResult.
                    editItemActivity.putExtra(EditItemActivity.EXTRA_ITEM_ID, itemData.get(ToDoListPage.KEY_ITEM_ID));
                    ((Activity) mContext).startActivityForResult(editItemActivity, DroidToDoListActivity.REQUEST_CODE_EDIT_ITEM);
                }
            });

            holder.toDoListItemBodyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //Changes the color of the item to indicate that it's selected and store the info in the data arraylist
                    HashMap<String, String> itemData = (HashMap<String, String>) holder.toDoListItemCheckBox.getTag();
                    boolean selectedStatus = itemData.get(ToDoListPage.KEY_ITEM_SELECTED).equals("1");

                    itemData.put(ToDoListPage.KEY_ITEM_SELECTED, selectedStatus ? "0" : "1");
                    // A background of 0 is fully transparent, which clears the highlight.
                    holder.toDoListItemRootLayout.setBackgroundColor(selectedStatus ? 0 : selectedColor);

                    // Returning false leaves the long press unconsumed, so on release the click
                    // listener's hint toast can also appear.
                    return false;
                }
            });

            holder.toDoListItemBodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.to_do_list_page_list_row_select_hint),
                            Toast.LENGTH_SHORT).show();
                }
            });

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Pulls list item data
        HashMap<String, String> itemData = mDataArrayList.get(position);

        // The tag must be set before setChecked below, because that call can fire the checked
        // listener, which reads the tag to find the item to update.
        holder.toDoListItemCheckBox.setTag(itemData);

        //Changes the colour of the separator to reflect its priority
        int separatorColor = SystemSettings.getPriorityColor(Integer.parseInt(itemData.get(ToDoListPage.KEY_ITEM_PRIORITY)));
        holder.toDoListItemPrioritySeparator.setBackgroundColor(separatorColor);

        //Change the color of the selected item
        boolean isRowSelected = itemData.get(ToDoListPage.KEY_ITEM_SELECTED).equals("1");
        // Background is set on every bind so a recycled row does not keep the previous item's
        // highlight.
        holder.toDoListItemRootLayout.setBackgroundColor(isRowSelected ? selectedColor : 0);

        String itemTitle = itemData.get(ToDoListPage.KEY_ITEM_TITLE);
        boolean itemCompleted = itemData.get(ToDoListPage.KEY_ITEM_COMPLETED).equals("1");

        holder.toDoListItemTitle.setText(itemCompleted ? getSpannableString(itemTitle) : itemTitle);

        String itemDueDate = itemData.get(ToDoListPage.KEY_ITEM_DUE_DATE);

        //Set the due date text, or a placeholder when there is none
        holder.toDoListItemDueDate.setText(mContext.getResources().getString(R.string.to_do_list_page_list_row_due)
                + " " + (itemDueDate.length() == 0 ? "---" : itemDueDate));

        // setChecked fires the listener only when the state changes, and the listener then writes
        // the same value to the database for the bound item.
        holder.toDoListItemCheckBox.setChecked(itemCompleted);

        return convertView;
    }

    private class ViewHolder {
        CheckBox toDoListItemCheckBox;
        TextView toDoListItemTitle, toDoListItemDueDate;
        ImageView toDoListItemNextImageView;
        View toDoListItemPrioritySeparator, toDoListItemBodyLayout;
        View toDoListItemRootLayout;
    }

    private SpannableString getSpannableString(String itemTitle) {
        //Draws a line in the middle of the string if it's marked as completed
        SpannableString spannableString = new SpannableString(itemTitle);
        // The span covers the whole title, from 0 to its length, with no flags.
        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
        return spannableString;
    }

    private void updateCompletedStatusToDb(int itemId, boolean completedStatus) {
        //Change the item's completed status in the DB
        DBAdapter dbAdapter = new DBAdapter(mContext);

        dbAdapter.open();
        dbAdapter.updateItemCompletedStatus(itemId, completedStatus ? 1 : 0);
        dbAdapter.close();
    }

    public void replaceAndNotifyDataSetChanged(ArrayList<HashMap<String, String>> dataArrayList) {
        // Swaps in the caller's list reference without copying it, then asks the list view to
        // rebind every row.
        mDataArrayList = dataArrayList;
        notifyDataSetChanged();
    }
}

/*
 * Turns each position of a list of ActionItem into a grid cell. A cell is inflated only when no
 * recycled view is given, and every part of it is then rebound, so a reused cell carries nothing
 * over from its last item.
 */
package com.lornerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.datamodel.ActionItem;

import java.util.List;

/**
 * Cells of the popup's grids: the action's icon over its name, the icon ringed while the action is
 * checked (switched on). The cell's view tree is fixed, because LorneRexService walks it for the
 * clean-RAM animation: root > child 0 ViewGroup > [child 0 FrameLayout holding the ImageView at
 * child 0, child 1 the name TextView]. An item without an icon is the add-app slot and shows the
 * add icon; a null item leaves its cell empty.
 */
public class ActionAdapter extends ArrayAdapter<ActionItem> {

    /**
     * Taken from the adapter's context once, so every cell is inflated with the same theme.
     */
    private final LayoutInflater inflater;

    public ActionAdapter(Context context, int resource, List<ActionItem> objects) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as it is, which is why the code below sets visibility, icon,
        // name and background again each time.
        if (view == null) {
            view = inflater.inflate(R.layout.touch_action_item, parent, false);
        }
        // These are looked up by id on each call rather than kept in a view holder.
        View content = view.findViewById(R.id.touch_action_item_content);
        FrameLayout iconContainer = view.findViewById(R.id.touch_action_item_icon_container);
        ImageView ivIcon = view.findViewById(R.id.touch_action_item_icon);
        TextView tvName = view.findViewById(R.id.touch_action_item_name);

        ActionItem item = getItem(position);
        // INVISIBLE rather than GONE keeps the empty cell's space, so the other cells keep their
        // grid positions.
        if (item == null) {
            content.setVisibility(View.INVISIBLE);
            // The early return leaves the old icon and name inside the hidden content. They are
            // replaced only when a later bind gives this cell a real item.
            return view;
        }
        content.setVisibility(View.VISIBLE);
        if (item.getIcon() != null) {
            ivIcon.setImageDrawable(item.getIcon());
        } else {
            ivIcon.setImageResource(R.drawable.touch_action_add);
        }
        tvName.setText(item.getName());
        // Resource 0 clears the background, so a cell reused from a checked item loses the ring.
        iconContainer.setBackgroundResource(item.isChecked() ? R.drawable.touch_action_checked_bg : 0);
        return view;
    }
}

package com.km.cutpaste.utimity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.km.cutpaste.cache.DetectionType;
import com.km.cutpaste.cache.SegmentColors;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of the object classes found in an AI-cut mask. Its drop-down rows are check boxes, so
 * several classes can be kept at once; the closed spinner names the checked ones. Only the
 * classes present in the mask are listed, and the first of them (the list comes sorted by
 * weight) starts checked, as the first mask the screen composes uses it.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<DetectionType> {
    private final int rowLayout;
    private final ItemCheckListener listener;

    public CategorySpinnerAdapter(Context context, int rowLayout, List<DetectionType> types, ItemCheckListener listener) {
        super(context, android.R.layout.simple_spinner_item, availableOf(types));
        this.rowLayout = rowLayout;
        this.listener = listener;
        if (getCount() > 0) {
            getItem(0).setSelected(true);
        }
    }

    private static List<DetectionType> availableOf(List<DetectionType> types) {
        List<DetectionType> available = new ArrayList<>();
        for (DetectionType type : types) {
            if (type.getAvailable()) {
                available.add(type);
            }
        }
        return available;
    }

    /**
     * Label keys (SegmentColors.categories) of the checked classes, in list order.
     */
    public List<String> getCheckedItems() {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getSelected()) {
                keys.add(getItem(i).getName());
            }
        }
        return keys;
    }

    private static String labelOf(String key) {
        String label = SegmentColors.labelName(key);
        return label != null ? label : key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        List<String> names = new ArrayList<>();
        for (String key : getCheckedItems()) {
            names.add(labelOf(key));
        }
        view.setText(TextUtils.join(", ", names));
        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        final CheckBox checkBox = row.findViewById(R.id.cb_extract_option);
        final DetectionType type = getItem(position);
        checkBox.setText(labelOf(type.getName()));
        checkBox.setChecked(type.getSelected());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type.setSelected(checkBox.isChecked());
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemChecked(position, type.getName());
                }
            }
        });
        return row;
    }

    public interface ItemCheckListener {
        void onItemChecked(int position, String key);
    }
}

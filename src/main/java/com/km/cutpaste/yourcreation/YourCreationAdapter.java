/*
 * Shows each creation item in a grid cell as its name plus a thumbnail loaded from its file.
 * getView inflates the item layout only when no recycled view is offered, and caches the text and
 * image views in a ViewHolder stored as the view's tag, so recycled cells skip the lookups. The
 * context is cast to Activity to get its inflater, so it must be an Activity.
 */
package com.km.cutpaste.yourcreation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;

public class YourCreationAdapter extends ArrayAdapter<YourCreationItem> {

    private static final String TAG = "b";
    private int layoutResId;
    private Context context;
    private ArrayList<YourCreationItem> items = new ArrayList<YourCreationItem>();
    private AppRequestManager imageLoader;

    public YourCreationAdapter(Context context, int layoutResId, ArrayList<YourCreationItem> items, AppRequestManager imageLoader) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no recycled cell is available; otherwise its tag already holds
        // the ViewHolder set below.
        if (convertView==null){
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutResId,
                    parent,false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.textview_your_creation_list);
            holder.thumbView = convertView.findViewById(R.id.imageview_your_creation_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        YourCreationItem item = items.get(position);

        holder.nameView.setText(item.getName());
        // The name is set before the load, so when the thumbnail load throws, the error is only
        // logged and the cell still shows its text.
        try {
            imageLoader.load("file://"+item.getPath())
                    .placeholder(R.drawable.ic_loader_01)
                    .into(holder.thumbView);
        } catch (Exception ex){
            Log.v(TAG, "Error on loading bitmao", ex);
            Crashlytics.logException(ex);
        }

        return convertView;

    }

    /**
     * Holds the two child views that are looked up once for each inflated cell.
     */
    static class ViewHolder{
        TextView nameView;
        AppCompatImageView thumbView;
    }



}

/*
 * Feeds a list view with one row per Folder, showing its name and video count and highlighting
 * selected rows. Selection state is stored on the Folder objects themselves; setSelection and
 * endSelection change it and refresh the view.
 */
package com.quarolor.hdvideoplayer.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarolor.hdvideoplayer.Model.Folder;
import com.quarolor.hdvideoplayer.R;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<Folder> list;
    public FolderAdapter(Context c, List<Folder> list) {
        context = c;
        // The caller's list is kept by reference, so removals here change the caller's list too.
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // A new row is inflated on each call; the recycled view passed in is not reused.
        View rowView = LayoutInflater.from(context).inflate(R.layout.folder_item, null);
        TextView txtName = (TextView) rowView.findViewById(R.id.name);
        TextView totalVideos = (TextView) rowView.findViewById(R.id.videoCount);
        RelativeLayout relativeLayout = (RelativeLayout) rowView.findViewById(R.id.background);
        // The row background is cleared by zeroing its drawable's alpha below Lollipop, and by
        // setting a transparent color otherwise.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            rowView.getBackground().setAlpha(0);
        } else {
            rowView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
        if(list.get(index).isSelected()) {
            relativeLayout.setBackgroundColor(Color.parseColor("#5170ff"));
        } else {
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        txtName.setText(list.get(index).getName());
        totalVideos.setText("Videos : " + list.get(index).getTotalVideos());
        return rowView;
    }

    public void  setSelection(int position, boolean IsSelect){
        list.get(position).setSelected(IsSelect);
        notifyDataSetChanged();
    }

    public void endSelection() {
       for (int i = 0;i<getCount() ;i++) {
           list.get(i).setSelected(false);
       }
        notifyDataSetChanged();
    }

    /**
     * No change notification is sent, so callers must call notifyDataSetChanged to refresh the
     * list.
     */
    public void  deleteFolder(List<String> path){
        for(int i = 0; i<list.size(); i++) {
            if(path.contains(list.get(i).getPath())) {
                list.remove(i);
                // Stepping back after a removal keeps the element that shifts into slot i from
                // being skipped: with list [a,b,c] and paths [a,b], removing a at 0 moves b to 0,
                // and it is checked next.
                i--;
            }
        }
    }
}

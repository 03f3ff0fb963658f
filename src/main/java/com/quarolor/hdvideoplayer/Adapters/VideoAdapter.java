/*
 * Feeds a list view with one row per Video, showing its name, duration, resolution and a
 * MediaStore micro thumbnail, and highlighting selected rows. Selection state is stored on the
 * Video objects; setSelection and endSelection change it and refresh the view, and deleteVideo
 * removes entries from the shared list.
 */
package com.quarolor.hdvideoplayer.Adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarolor.hdvideoplayer.Model.Video;
import com.quarolor.hdvideoplayer.R;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private Context context;
    private List<Video> list;
    public VideoAdapter(Context c, List<Video> list) {
        this.context = c;
        // The caller's list is kept by reference, so deleteVideo changes the caller's list too.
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
        // A new row is inflated and its thumbnail fetched on each call; the recycled view passed
        // in is not reused.
        View rowView = LayoutInflater.from(context).inflate(R.layout.video_item, null);
        TextView txtName = (TextView) rowView.findViewById(R.id.name);
        TextView txtDuration = (TextView) rowView.findViewById(R.id.duration);
        TextView txtResolution = (TextView) rowView.findViewById(R.id.resolution);
        ImageView thumb = (ImageView) rowView.findViewById(R.id.thumb);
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
        txtDuration.setText(list.get(index).getDuration());
        txtResolution.setText(list.get(index).getResolution());
        // The video's _ID is used as the MediaStore row id when looking up its thumbnail.
        setThumbs(list.get(index).get_ID(), thumb);
        return rowView;
    }

    private void setThumbs(long id, ImageView thumb) {
        ContentResolver crThumb = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The thumbnail is queried from MediaStore on the calling thread; inSampleSize 1 means no
        // downsampling, and a null result leaves the image view empty.
        Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MICRO_KIND,options);
        thumb.setImageBitmap(curThumb);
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
     * Each entry is removed by equals(), so only its first matching element goes; entries not in
     * the list are ignored. No change notification is sent.
     */
    public void  deleteVideo(List<Video> positions){
        for(int i = 0; i<positions.size(); i++) {
                list.remove(positions.get(i));
                Log.d("Check this out","Removed");
        }
    }
}

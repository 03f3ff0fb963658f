/*
 * Shows a list of videos and acts on taps and multi-selections. With no path and no name it lists
 * every video the utility returns; otherwise it lists the videos of one folder path. A background
 * task fills the videos field and then builds the adapter over it. A tap sends that list and the
 * tapped position to the player. Checked rows are gathered in videoSelected, which the contextual
 * menu reads for the details dialog and which DeleteVideos copies before removing the files and
 * then the adapter rows. On Android 6.0 and later, playback first needs the system write-settings
 * permission.
 */
package com.quarolor.hdvideoplayer.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarolor.hdvideoplayer.Activities.MainActivity;
import com.quarolor.hdvideoplayer.Activities.VideoPlayerActivity;
import com.quarolor.hdvideoplayer.Adapters.VideoAdapter;
import com.quarolor.hdvideoplayer.Model.Video;
import com.quarolor.hdvideoplayer.R;
import com.quarolor.hdvideoplayer.Utils.TheUtility;
import com.quarolor.hdvideoplayer.Utils.VideosAndFoldersUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllVideos extends Fragment {
    private ListView listView;
    private VideoAdapter videoAdapter;
    /**
     * Replaced as a whole by the loading task. The tap handler serializes it into the player
     * intent.
     */
    private List<Video> videos = new ArrayList<>();
    private String name;
    private String path;
    private ActionMode actionMode;
    /**
     * Rows checked in the current action mode, added and removed in onItemCheckedStateChanged. The
     * details dialog and DeleteVideos read it.
     */
    private List<Video> videoSelected = new ArrayList<>();

    /**
     * Both values go into the argument bundle so they are restored in onCreate, including after
     * the system re-creates the fragment. Folders passes a folder's path and name here.
     */
    public static AllVideos newInstance(String path, String name) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("name", name);
        AllVideos fragment = new AllVideos();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null, and the loading task then lists every video
        // instead of one folder.
        if (getArguments() != null) {
            name = getArguments().getString("name");
            path = getArguments().getString("path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_folders, container, false);
        this.listView = (ListView) v.findViewById(R.id.listview);

        // onResume also sets the title, falling back to "All Videos" when no name was given.
        if (name != null) {
            getActivity().setTitle(name);
        }
        ((MainActivity) getActivity()).isHome = false;
        // The load runs off the main thread. The adapter exists only once it ends, so the
        // selection callbacks below rely on a loaded list.
        new getAllVideos().execute();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Settings.System.canWrite exists from API 23. Older releases skip the check and
                // go straight to the player.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getActivity())) {
                        Intent startVideo = new Intent(getActivity(), VideoPlayerActivity.class);
                        Bundle videoInfo = new Bundle();
                        videoInfo.putInt("video_index", position);
                        // The whole list goes to the player with the tapped index, so the player
                        // gets the full list along with the starting index.
                        videoInfo.putSerializable("video_list", (Serializable) videos);
                        startVideo.putExtra("video_info", videoInfo);
                        startActivity(startVideo);
                    } else {
                        Toast.makeText(getActivity(), "Permission is required", Toast.LENGTH_SHORT).show();
                        // Opens the system screen where the user can grant this package the
                        // write-settings permission. The answer comes back in onActivityResult.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    // On releases before API 23 the player is started with the same bundle as the
                    // permitted branch.
                    Intent startVideo = new Intent(getActivity(), VideoPlayerActivity.class);
                    Bundle videoInfo = new Bundle();
                    videoInfo.putInt("video_index", position);
                    videoInfo.putSerializable("video_list", (Serializable) videos);
                    startVideo.putExtra("video_info", videoInfo);
                    startActivity(startVideo);

                }
            }
        });

        // Modal multiple choice starts an action mode on a long press and routes every check
        // change to the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Count of checked rows, used only for the action mode title. It is reset when a mode
            // starts.
            private int nr = 0;
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu is left as onCreateActionMode inflated it.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, including after a delete finishes and in onPause,
                // so the adapter drops its selection state each time.
                videoAdapter.endSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                nr = 0;
                // a new action mode starts with an empty selection
                videoSelected.clear();
                getActivity().getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The handler returns false for both items.
                switch (item.getItemId()) {
                    case R.id.delete:
                        final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                        final TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
                        ((TextView) dialogLayout.findViewById(R.id.title_text)).setText(getResources().getString(R.string.delete_video));
                        tvMessage.setText(getResources().getString(R.string.this_will_delete_video));

                        final Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
                        final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);

                        final Dialog deleteDialog = new Dialog(getActivity());
                        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        deleteDialog.setContentView(dialogLayout);
                        deleteDialog.getWindow().
                                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The platform's title divider id is looked up by name. The null check
                        // covers a platform or theme where no such view is found.
                        int dividerId = deleteDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = deleteDialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        deleteDialog.show();

                        // Kept so DeleteVideos can end the mode once the files and rows are gone.
                        actionMode = mode;

                        deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes at once while the deletion goes on in the
                                // background. The mode stays open until the task ends.
                                new DeleteVideos().execute();
                                deleteDialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });

                        break;

                    case R.id.info:
                        View dialog = null;
                        Button btnOk = null;

                        // Exactly one checked video gets the full details layout. Any other count
                        // gets the summary layout.
                        if (videoSelected.size() == 1) {
                            dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);
                            TextView tvVideoTitle = (TextView) dialog.findViewById(R.id.video_title);
                            TextView tvName = (TextView) dialog.findViewById(R.id.video_name);
                            TextView tvPath = (TextView) dialog.findViewById(R.id.video_path);
                            TextView tvDateAdded = (TextView) dialog.findViewById(R.id.video_date_added);
                            TextView tvDateMime = (TextView) dialog.findViewById(R.id.video_mime);
                            TextView tvResolution = (TextView) dialog.findViewById(R.id.video_resolution);
                            TextView tvDuration = (TextView) dialog.findViewById(R.id.video_duration);
                            TextView tvSize = (TextView) dialog.findViewById(R.id.video_size);
                            btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                            if (videoSelected.get(0) != null) {
                                tvVideoTitle.setText(videoSelected.get(0).getTitle());
                                tvName.setText(videoSelected.get(0).getName());
                                tvPath.setText(videoSelected.get(0).getData());
                                tvDateAdded.setText(videoSelected.get(0).getDateAdded());
                                tvDateMime.setText(videoSelected.get(0).getMime());
                                tvResolution.setText(videoSelected.get(0).getResolution());
                                tvDuration.setText(videoSelected.get(0).getDuration());
                                tvSize.setText(videoSelected.get(0).getSizeReadable());
                            } else {
                                Toast.makeText(getActivity(), "Size " + videoSelected.size(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Summary of the selection: the number checked and their combined
                            // size.
                            dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_video, null);
                            TextView tvSize = (TextView) dialog.findViewById(R.id.video_size);
                            btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                            ((TextView) dialog.findViewById(R.id.total_selected)).setText("" + videoSelected.size());
                            // Sizes are summed as long, e.g. videos of 1000 and 2500 bytes give
                            // 3500, which is then formatted with the false flag.
                            long totalSize = 0;
                            for (Video video : videoSelected) {
                                totalSize += video.getSize();
                            }
                            tvSize.setText(TheUtility.humanReadableByteCount(totalSize, false));
                        }
                        final Dialog detailsDialog = new Dialog(getActivity());
                        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        detailsDialog.setContentView(dialog);
                        detailsDialog.getWindow().
                                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The same divider lookup as in the delete dialog.
                        int Id = detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider1 = detailsDialog.findViewById(Id);
                        if (divider1 != null) {
                            divider1.setBackgroundColor(Color.TRANSPARENT);
                        }
                        detailsDialog.show();

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detailsDialog.dismiss();
                            }
                        });
                        break;
                }

                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // For example, checking rows 0, 2 and 5 makes nr 3, and unchecking row 2 then
                // makes it 2, so the title reads "2 selected".
                if (checked) {
                    videoSelected.add((Video) videoAdapter.getItem(position));
                    nr++;
                } else {
                    // remove(Object) drops the first element equal to the row's item.
                    videoSelected.remove(videoAdapter.getItem(position));
                    nr--;
                }
                // The adapter is told of each change so it can mark the row; endSelection clears
                // this when the mode ends.
                videoAdapter.setSelection(position, checked);
                mode.setTitle(nr + " selected");
            }
        });
        ((MainActivity) getActivity()).showInter();
        return v;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached only after the request started in the API 23+ branch, which is why the NewApi
        // lint warning is suppressed. If the permission is still missing, the hosting activity is
        // closed.
        if (!Settings.System.canWrite(getActivity())) {
            Toast.makeText(getActivity(), "This permission is required.", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    private class getAllVideos extends AsyncTask<Void, Void, Void> {
        // Taken on the UI thread: the fragment may have left its activity before the load runs.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(Void... params) {
            // newInstance always stores both values, so the full list is loaded only when the
            // fragment was made without arguments.
            if (path == null && name == null) {
                videos = new VideosAndFoldersUtility(context).fetchAllVideos();
            } else {
                videos = new VideosAndFoldersUtility(context).fetchVideosByFolder(path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Built on the UI thread after the background work, over the list that the task has
            // just assigned.
            videoAdapter = new VideoAdapter(getActivity(), videos);
            listView.setAdapter(videoAdapter);
            super.onPostExecute(aVoid);
        }
    }

    private class DeleteVideos extends AsyncTask<Void, Void, Void> {
        private final Context context = getActivity().getApplicationContext();
        // The videos confirmed, kept apart from a selection that changes while they are deleted.
        private final List<Video> selected = new ArrayList<>(videoSelected);

        @Override
        protected Void doInBackground(Void... params) {
            // Files are removed off the main thread; the adapter's rows go in onPostExecute because
            // a list view's data may only change on the UI thread.
            new VideosAndFoldersUtility(context).deleteVideos(selected);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The rows are taken out of the adapter using the same copied list that was deleted
            // from storage.
            videoAdapter.deleteVideo(selected);
            videoAdapter.notifyDataSetChanged();
            // Finishing the mode calls onDestroyActionMode, which ends the adapter's selection.
            actionMode.finish();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onResume() {
        // Runs each time the fragment returns, so the title is restored after, e.g., coming back
        // from the player.
        if (name != null) {
            getActivity().setTitle(name);
        } else {
            getActivity().setTitle("All Videos");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Any open contextual bar is closed when the fragment pauses, which also clears the
        // adapter's selection.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }
}

/*
 * Shows the folders that the utility returns. A tap replaces the content area with an AllVideos
 * fragment for that folder, added to the back stack. A background task loads the folders and only
 * then builds the adapter, which the selection callbacks use. While rows are checked, two lists
 * are kept in step: folder paths, which DeleteFolders copies and deletes, and Folder objects,
 * which the details dialog reads for name, path, video count and size. A confirmed delete ends the
 * action mode, which clears the adapter's selection through onDestroyActionMode.
 */
package com.quarolor.hdvideoplayer.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.quarolor.hdvideoplayer.Activities.MainActivity;
import com.quarolor.hdvideoplayer.Adapters.FolderAdapter;
import com.quarolor.hdvideoplayer.Model.Folder;
import com.quarolor.hdvideoplayer.R;
import com.quarolor.hdvideoplayer.Utils.TheUtility;
import com.quarolor.hdvideoplayer.Utils.VideosAndFoldersUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Folders extends Fragment {
    private ListView listView;
    private FolderAdapter folderAdapter;
    /**
     * Replaced as a whole by the loading task. Tap positions index into it.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Paths of the checked folders, the input DeleteFolders copies.
     */
    private List<String> selectedFolders = new ArrayList<>();
    /**
     * The checked Folder objects themselves, read by the details dialog. Entries are added and
     * removed together with the paths above.
     */
    private List<Folder> foldersSelected = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_folders, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        // The adapter exists only once this task ends.
        new getAllFolders().execute();
        ((MainActivity) getActivity()).isHome = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The folder's path and name become the AllVideos arguments, so that fragment
                // loads only this folder's videos.
                Fragment fragment = AllVideos.newInstance(folders.get(position).getPath(), folders.get(position).getName());
                // addToBackStack lets Back return to this list instead of leaving the activity.
                getFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press to the list view, which starts the modal
                // selection below.
                return false;
            }
        });


        // Modal multiple choice starts an action mode on a long press and routes each check change
        // to the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Count of checked rows, shown as the action mode title.
            private int nr = 0;

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false leaves the menu as inflated in onCreateActionMode.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, including right after a delete is confirmed.
                folderAdapter.endSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                nr = 0;
                // a new action mode starts with an empty selection
                selectedFolders.clear();
                foldersSelected.clear();
                getActivity().getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // The counter is reset as soon as the delete item is picked, before the
                        // user confirms or cancels.
                        nr = 0;
                        final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                        final TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
                        ((TextView) dialogLayout.findViewById(R.id.title_text)).setText(getResources().getString(R.string.delete_folder));
                        tvMessage.setText(getResources().getString(R.string.this_will_delete_folder));


                        final Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
                        final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);

                        final Dialog deleteDialog = new Dialog(getActivity());
                        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        deleteDialog.setContentView(dialogLayout);
                        deleteDialog.getWindow().
                                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The platform's title divider id is looked up by name. The null check
                        // covers the case where no such view is found.
                        int dividerId = deleteDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = deleteDialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        deleteDialog.show();

                        deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The task copies the selected paths when it is constructed,
                                // before the mode is finished below.
                                new DeleteFolders().execute();
                                deleteDialog.dismiss();
                                // Ending the mode clears the adapter's selection through
                                // onDestroyActionMode. The background delete is not waited for.
                                mode.finish();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });

                        break;

                    case R.id.menu_details:
                        View dialog = null;
                        Button btnOk = null;

                        // One checked folder gets the full details layout. Any other count gets
                        // the summary layout.
                        if (foldersSelected.size() == 1) {
                            dialog = LayoutInflater.
                                    from(getActivity()).
                                    inflate(R.layout.dialog_box_details_folder, null);
                            TextView tvName = (TextView)
                                    dialog.findViewById(R.id.folder_name);
                            TextView tvPath = (TextView)
                                    dialog.findViewById(R.id.folder_path);
                            TextView tvTotalVideos = (TextView)
                                    dialog.findViewById(R.id.total_videos);
                            TextView tvSize = (TextView)
                                    dialog.findViewById(R.id.size);
                            btnOk = (Button)
                                    dialog.findViewById(R.id.btn_ok);

                            tvName.setText(foldersSelected.get(0).getName());
                            tvPath.setText(foldersSelected.get(0).getPath());
                            // Locale.US keeps the count in ASCII digits whatever the device
                            // language.
                            tvTotalVideos.setText(String.format(Locale.US, "%d", foldersSelected.get(0).getTotalVideos()));
                            tvSize.setText(TheUtility.humanReadableByteCount(foldersSelected.get(0).getTotalSize(), false));
                        } else {
                            dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                            TextView tvSize = (TextView) dialog.findViewById(R.id.video_size);
                            btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                            ((TextView) dialog.findViewById(R.id.total_selected)).setText("" + foldersSelected.size());
                            // Sizes are summed as long; e.g. folders of 4000 and 6000 bytes give
                            // 10000, which is then formatted with the false flag.
                            long totalSize = 0;
                            for (int i = 0; i < foldersSelected.size(); i++) {
                                totalSize += foldersSelected.get(i).getTotalSize();
                            }
                            tvSize.setText(TheUtility.humanReadableByteCount(totalSize, false));
                        }
                        final Dialog detailsDialog = new Dialog(getActivity());
                        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        detailsDialog.setContentView(dialog);
                        detailsDialog.getWindow().
                                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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


                // The handler returns false for both items.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Both lists get the same row's data, so index and membership stay parallel
                // between paths and Folder objects.
                if (checked) {
                    nr++;
                    selectedFolders.add(((Folder) folderAdapter.getItem(position)).getPath());
                    foldersSelected.add((Folder) folderAdapter.getItem(position));
                } else {
                    selectedFolders.remove(((Folder) folderAdapter.getItem(position)).getPath());
                    // remove(Object) drops the first equal element from each list.
                    foldersSelected.remove(folderAdapter.getItem(position));
                    nr--;
                }
                folderAdapter.setSelection(position, checked);
                mode.setTitle(nr + " selected");
            }
        });

        ((MainActivity) getActivity()).showInter();
        return v;
    }

    private class getAllFolders extends AsyncTask<Void, Void, Void> {
        // Taken on the UI thread: the fragment may have left its activity before the load runs.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(Void... params) {
            // One utility object serves both calls. The list that fetchAllVideos returns is not
            // kept.
            VideosAndFoldersUtility utility = new VideosAndFoldersUtility(context);
            utility.fetchAllVideos();
            folders = utility.fetchAllFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Built on the UI thread over the list the background work just assigned.
            folderAdapter = new FolderAdapter(getActivity(), folders);
            listView.setAdapter(folderAdapter);
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onResume() {
        // The title is reset each time this fragment returns, e.g. on coming back from a folder's
        // AllVideos.
        getActivity().setTitle("Folders");
        super.onResume();
    }

    private class DeleteFolders extends AsyncTask<Void, Void, Void> {
        private final Context context = getActivity().getApplicationContext();
        // The folders confirmed, kept apart from a selection that changes while they are deleted.
        private final List<String> selected = new ArrayList<>(selectedFolders);

        @Override
        protected Void doInBackground(Void... params) {
            VideosAndFoldersUtility utility = new VideosAndFoldersUtility(context);
            // The files go here; the adapter's rows go in onPostExecute because a list view's
            // data may change only on the UI thread.
            utility.deleteFolders(selected);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapter's rows are removed using the same copied paths that were deleted.
            folderAdapter.deleteFolder(selected);
            folderAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }
}

package com.talretix.tube_ark;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import a.Utils;

import java.util.ArrayList;

/**
 * Each row shows one DownloadManager entry and starts its own polling thread when bound; a rebind
 * of the row ends the thread of the earlier bind.
 */
public class queueAdapter extends RecyclerView.Adapter<queueAdapter.ViewHolder> {


    /**
     * Holds DownloadManager ids in display order. Positions here are expected to line up with
     * MainActivity.downloadid, because both lists lose the same ids.
     */
    ArrayList<Long> mData = new ArrayList<Long>();
    /**
     * Titles longer than this many characters are cut to exactly this many before display.
     */
    int rmCharacter = 19;
    Activity activity;


    public queueAdapter(Activity activity,ArrayList<Long> mData){
        this.mData = mData;
        this.activity = activity;

    }
    /**
     * Returns null when no extension can be read from the url or when the extension has no known
     * MIME type.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        }
        return null;
    }

    /**
     * Drops the row of a download that ended or is gone, on the UI thread, at its current position;
     * nothing when an earlier call or the remove button already dropped it.
     */
    void removeRow(final Long downloadId){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int position = mData.indexOf(downloadId);
                if (position < 0) return;
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mData.size());
                mData.remove(position);
                MainActivity.downloadid.remove(downloadId);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Polls the download with the given id on a background thread and pushes title, path, size and
     * percentage to the row's views on the UI thread. It stops once the status is failed or
     * successful, once the id is gone, or once the row is bound again. Any other exception ends
     * the loop without notice.
     */
    void downloadOnProgress(final TextView title, final TextView path, final ProgressBar progress , final TextView megabyte,final TextView percentage, final Long downloadId, final Activity activity){
        // The row's views belong to the newest bind; the thread of an earlier bind stops.
        final Object bind = new Object();
        title.setTag(bind);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls the download manager until the download finishes or fails
                    while (title.getTag() == bind) {
                        final DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query downloadQuery = new DownloadManager.Query();
                        downloadQuery.setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(downloadQuery);
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            removeRow(downloadId);
                            break;
                        }
                        final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String titleText = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        cursor.close();
                        if (status == DownloadManager.STATUS_FAILED) {
                            removeRow(downloadId);
                            break;
                        }
                        else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            removeRow(downloadId);
                            break;
                        }

                        // The 100L makes the product a long, so large byte counts do not overflow
                        // int before the division. For example, 5,000,000 of 20,000,000 bytes
                        // gives 25. Until the size is known the total is not positive, and the
                        // row shows 0.
                        final int dl_progress_status = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;
                        // Views may only be touched on the UI thread, so the values read from the
                        // cursor are captured as finals and applied there.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (title.getTag() != bind) return;
                                if (titleText.length() > rmCharacter){
                                    title.setText(titleText.substring(0, rmCharacter));

                                }
                                else {
                                    title.setText(titleText);
                                }

                                path.setText(localUri);
                                megabyte.setText(Utils.sizeText(dl_progress_status, bytes_total));
                                percentage.setText(String.valueOf(dl_progress_status) + "%");
                                progress.setProgress(dl_progress_status);

                            }
                        });
                    }
                } catch (Exception e) {
                    e.getMessage();

                }
            }
        }).start();

    }


    @Override
    public int getItemCount(){
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull queueAdapter.ViewHolder viewHolder, int position) {
        // Exceptions are dropped so that a bad index does not crash binding.
        try {
            downloadOnProgress(viewHolder.title, viewHolder.path, viewHolder.progress, viewHolder.megabyte, viewHolder.percentage, mData.get(position), activity);
        }
        catch (Exception e){

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.recyleritems, viewGroup,false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, path, megabyte, percentage;
        ProgressBar progress;
        LinearLayout remover;
        final queueAdapter adapter;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adapter = queueAdapter.this;

            title = (TextView)itemView.findViewById(R.id.filename);
            path = (TextView)itemView.findViewById(R.id.downloadstorage);
            megabyte = itemView.findViewById(R.id.downloadmb);
            percentage = itemView.findViewById(R.id.progressNumber);
            progress = itemView.findViewById(R.id.downloadprogress);
            remover = itemView.findViewById(R.id.removerView);

            remover.setOnClickListener(this);
            progress.setProgress(0);
            // The progress bar works in percent, which matches dl_progress_status in the range 0
            // to 100.
            progress.setMax(100);
        }

        @Override
        public void onClick(View view){
            switch (view.getId()) {

                case R.id.removerView:
                    try {
                        // The position is read at click time. If the holder is no longer bound it
                        // is NO_POSITION, -1, and the get below throws into the empty catch.
                        int position = getAdapterPosition();
                        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // The DownloadManager entry is removed first, using the id at this
                        // position, and then the same index is dropped from both lists so they
                        // stay aligned.
                        downloadManager.remove(mData.get(position));
                        mData.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, mData.size());
                        MainActivity.downloadid.remove(position);
                    }
                    catch (Exception e){

                    }
                    break;

            }
        }
    }

}

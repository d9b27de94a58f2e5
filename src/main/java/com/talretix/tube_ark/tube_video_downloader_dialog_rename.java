/*
 * Shows a rename dialog for the file whose path comes in the fragment arguments under "path", with
 * the box prefilled with the file's current name. On confirm it renames the file inside its own
 * folder, updates the media store for the old and new paths, and calls back the hosting activity.
 * The host must implement OnCompleteListener, because the result is cast to it.
 */
package com.talretix.tube_ark;

import a.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

public class tube_video_downloader_dialog_rename extends DialogFragment {

    public interface OnCompleteListener {
        void renameFromDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(getArguments().getString("path"));
        View view = getActivity().getLayoutInflater().inflate(R.layout.tube_video_downloader_dialog_rename, null);
        final EditText name = view.findViewById(R.id.rename_text);
        name.setText(file.getName());
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rename")
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name is refused with a toast; the positive button still closes
                        // the dialog after onClick returns.
                        if (name.getText().toString().isEmpty()) {
                            Toast.makeText(getActivity(), "Please enter a name.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File dest = new File(file.getParentFile(), name.getText().toString());
                        // An existing file is never overwritten, because renameTo is tried only
                        // when dest is free; FilesTest checks this by renaming onto a name that is
                        // already taken.
                        if (!dest.exists() && file.renameTo(dest)) {
                            // The old path's media entry is removed and the new file is scanned,
                            // so the media store follows the renamed file.
                            Utils.removeFromMediaStore(file, getActivity());
                            Utils.scanMedia(dest, getActivity());
                            Toast.makeText(getActivity(), "Renamed Successful.", Toast.LENGTH_SHORT).show();
                            ((OnCompleteListener) getActivity()).renameFromDialog();
                        } else {
                            Toast.makeText(getActivity(), "Sorry we can't rename file. try Other file!", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .create();
    }
}

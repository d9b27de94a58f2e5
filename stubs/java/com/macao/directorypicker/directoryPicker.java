// Stand-in for com.macao.directorypicker.directoryPicker (the directory picker library is not served anywhere):
// lists the folders of the current folder (starting at external storage), ".." goes up, a tap goes in, and
// "Select" returns the current folder (or the new folder named by CREATE_NEW_DIRECTORY_WITH_THIS_NAME, made in it)
// in the extra GET_DIRECTORY_FROM_RESULTS.
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class directoryPicker extends Activity {
    private File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button select = new Button(this);
        select.setText("Select");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        layout.addView(pathView);
        layout.addView(select);
        layout.addView(list);
        setContentView(layout);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (current.getParentFile() != null) show(current.getParentFile());
                } else {
                    show(new File(current, adapter.getItem(position)));
                }
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File chosen = current;
                String name = getIntent().getStringExtra(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME);
                if (name != null && !name.isEmpty()) {
                    chosen = new File(current, name);
                    chosen.mkdirs();
                }
                Intent result = new Intent();
                result.putExtra(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS, chosen.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        ArrayList<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) names.add(f.getName());
            }
        }
        Collections.sort(names);
        names.add(0, "..");
        adapter.clear();
        adapter.addAll(names);
    }
}

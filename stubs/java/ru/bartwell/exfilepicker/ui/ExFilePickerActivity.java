/**
 * Small replacement for the ExFilePicker library (not served here): a screen listing a folder's
 * entries; tapping a folder opens it, ".." goes up, tapping a file returns it.
 */
package ru.bartwell.exfilepicker.ui;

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
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ExFilePickerActivity extends Activity {

    public static final String EXTRA_EXTENSIONS = "extensions";
    public static final String EXTRA_QUIT_BUTTON = "quit_button";
    public static final String EXTRA_SORTING = "sorting";
    public static final String EXTRA_START_DIRECTORY = "start_directory";

    private static final String PARENT = "..";

    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private String[] extensions;
    private ExFilePicker.SortingType sortingType;
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        extensions = intent.getStringArrayExtra(EXTRA_EXTENSIONS);
        sortingType = (ExFilePicker.SortingType) intent.getSerializableExtra(EXTRA_SORTING);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        pathView = new TextView(this);
        pathView.setPadding(pad, pad, pad, pad);
        root.addView(pathView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(entries.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (intent.getBooleanExtra(EXTRA_QUIT_BUTTON, false)) {
            Button quit = new Button(this);
            quit.setText(android.R.string.cancel);
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            root.addView(quit);
        }
        setContentView(root);

        String start = intent.getStringExtra(EXTRA_START_DIRECTORY);
        File startDir = start != null ? new File(start) : null;
        if (startDir == null || !startDir.isDirectory()) {
            startDir = Environment.getExternalStorageDirectory();
        }
        open(startDir);
    }

    private void onEntryClick(File entry) {
        if (entry == null) {
            open(current.getParentFile());
        } else if (entry.isDirectory()) {
            open(entry);
        } else {
            List<String> names = new ArrayList<>();
            names.add(entry.getName());
            Intent data = new Intent();
            data.putExtra(ExFilePickerResult.EXTRA_RESULT, new ExFilePickerResult(current.getAbsolutePath(), names));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** Lists a folder: ".." first (null entry), then folders, then the files that pass the filter. */
    private void open(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (accepts(child.getName())) {
                    files.add(child);
                }
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = a.getName().compareToIgnoreCase(b.getName());
                return sortingType == ExFilePicker.SortingType.NAME_DESC ? -order : order;
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);
        entries.clear();
        adapter.clear();
        if (folder.getParentFile() != null) {
            entries.add(null);
            adapter.add(PARENT);
        }
        for (File child : folders) {
            entries.add(child);
            adapter.add(child.getName() + "/");
        }
        for (File child : files) {
            entries.add(child);
            adapter.add(child.getName());
        }
    }

    private boolean accepts(String name) {
        if (extensions == null || extensions.length == 0) {
            return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}

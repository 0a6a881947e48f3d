// Stand-in for FilePicker's SelectFileByScanActivity (com.ess.filepicker): lists external-storage files of
// the SelectOptions types, newest first; a tap returns that file as an EssFile list, extra "extra_result_selection".
package com.ess.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ess.filepicker.SelectOptions;
import com.ess.filepicker.model.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SelectFileByScanActivity extends Activity {

    private static final Map<String, String[]> TYPE_EXTENSIONS = new HashMap<>();

    static {
        TYPE_EXTENSIONS.put("Word文档", new String[]{"doc", "docx"});
        TYPE_EXTENSIONS.put("Excel表格", new String[]{"xls", "xlsx"});
        TYPE_EXTENSIONS.put("PDF文档", new String[]{"pdf"});
    }

    private final List<File> files = new ArrayList<>();
    private SelectOptions options;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        options = SelectOptions.getInstance();
        if (options.themeId != 0) setTheme(options.themeId);
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText("没有找到文件");
        empty.setPadding(48, 48, 48, 48);
        ListView list = new ListView(this);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // Each tap returns only the tapped file at once. This stub never reads isSingle or
        // maxCount, which the FilePicker library uses to allow several picks.
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<EssFile> chosen = new ArrayList<>();
            chosen.add(new EssFile(files.get(position)));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", chosen));
            finish();
        });
        layout.addView(empty);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) scan();
        else requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        scan();
    }

    private void scan() {
        Set<String> extensions = new HashSet<>();
        for (String type : options.mFileTypes) extensions.addAll(Arrays.asList(TYPE_EXTENSIONS.get(type)));
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            walk(Environment.getExternalStorageDirectory(), extensions, found, 0);
            found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            runOnUiThread(() -> {
                files.clear();
                files.addAll(found);
                adapter.clear();
                for (File f : found) adapter.add(f.getName());
            });
        }).start();
    }

    private static void walk(File dir, Set<String> extensions, List<File> found, int depth) {
        File[] children = dir == null || depth > 8 ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) continue;
            if (child.isDirectory()) walk(child, extensions, found, depth + 1);
            else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) found.add(child);
        }
    }
}

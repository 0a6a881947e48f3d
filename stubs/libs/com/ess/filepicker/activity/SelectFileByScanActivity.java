// Stand-in for FilePicker's SelectFileByScanActivity (com.ess.filepicker): lists external-storage files of
// the SelectOptions types, newest first; returns the chosen EssFiles as extra "extra_result_selection".
package com.ess.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ess.filepicker.SelectOptions;
import com.ess.filepicker.model.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SelectFileByScanActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    private static final Map<String, String[]> TYPE_EXTENSIONS = new HashMap<>();

    static {
        TYPE_EXTENSIONS.put("Word文档", new String[]{"doc", "docx"});
        TYPE_EXTENSIONS.put("Excel表格", new String[]{"xls", "xlsx"});
        TYPE_EXTENSIONS.put("PDF文档", new String[]{"pdf"});
    }

    private final List<File> files = new ArrayList<>();
    private SelectOptions options;
    private ArrayAdapter<String> adapter;
    private ListView list;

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
        list = new ListView(this);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(this, options.isSingle ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(adapter);
        list.setChoiceMode(options.isSingle ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (options.isSingle) finishWith(new int[]{position});
            else if (list.getCheckedItemCount() > options.maxCount) list.setItemChecked(position, false);
        });
        layout.addView(empty);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (!options.isSingle) {
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> {
                SparseBooleanArray checked = list.getCheckedItemPositions();
                int[] positions = new int[list.getCheckedItemCount()];
                for (int i = 0, n = 0; i < checked.size(); i++) if (checked.valueAt(i)) positions[n++] = checked.keyAt(i);
                finishWith(positions);
            });
            layout.addView(ok);
        }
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
        if (options.mFileTypes != null) for (String type : options.mFileTypes) {
            String[] known = TYPE_EXTENSIONS.get(type);
            if (known != null) for (String e : known) extensions.add(e);
            else extensions.add(type.toLowerCase(Locale.ROOT));
        }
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
            else if (extensions.isEmpty() || extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) found.add(child);
        }
    }

    private void finishWith(int[] positions) {
        ArrayList<EssFile> chosen = new ArrayList<>();
        for (int position : positions) chosen.add(new EssFile(files.get(position)));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, chosen));
        finish();
    }
}

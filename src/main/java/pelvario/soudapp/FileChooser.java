package pelvario.soudapp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders and files of the external storage. Tapping a file hands back its full path
 * under "GetFileName" and the key of the long-pressed cell, stored under "button", under "Button".
 */
public class FileChooser extends ListActivity {
    File root;
    List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = Environment.getExternalStorageDirectory();
        fill(root);
    }

    void fill(File dir) {
        files.clear();
        List<String> names = new ArrayList<>();

        // Below the start folder, the first row leads back up.
        if (!dir.equals(root)) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                files.add(f);
                names.add(f.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) {
            fill(f);
        } else {
            Intent intent = new Intent();
            intent.putExtra("GetFileName", f.getAbsolutePath());
            intent.putExtra("Button", getSharedPreferences("pelvario.soudapp", Context.MODE_PRIVATE)
                    .getString("button", ""));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

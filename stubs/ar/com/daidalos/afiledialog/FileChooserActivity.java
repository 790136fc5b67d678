/*
 * Stand-in for the aFileDialog library's FileChooserActivity, which no package registry serves.
 * A small folder chooser, in folder mode only: it shows the current folder (first the external
 * storage folder) and lists its folders; a tap enters one, ".." goes up, and Select finishes with
 * RESULT_OK and the current folder as a File under OUTPUT_FILE_OBJECT. Back cancels. Its views
 * are built in code, with no resources of their own.
 */
package ar.com.daidalos.afiledialog;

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
import java.util.Arrays;

public class FileChooserActivity extends Activity {
	/**
	 * This stub never reads its Intent's extras, so INPUT_FOLDER_MODE is ignored, and it never
	 * sets OUTPUT_NEW_FILE_NAME; the library's activity reads its input extras.
	 */
	public static final String INPUT_FOLDER_MODE = "input_folder_mode";
	public static final String OUTPUT_FILE_OBJECT = "output_file_object";
	public static final String OUTPUT_NEW_FILE_NAME = "output_new_file_name";

	private File folder;
	private TextView pathView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		ListView list = new ListView(this);
		Button select = new Button(this);
		select.setText("Select");
		layout.addView(pathView);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(select);
		setContentView(layout);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getItem(position);
				show(name.equals("..") ? folder.getParentFile() : new File(folder, name));
			}
		});
		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(OUTPUT_FILE_OBJECT, folder);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir) {
		folder = dir;
		pathView.setText(dir.getAbsolutePath());
		adapter.clear();
		if (dir.getParentFile() != null)
			adapter.add("..");
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory())
					adapter.add(file.getName());
			}
		}
	}
}

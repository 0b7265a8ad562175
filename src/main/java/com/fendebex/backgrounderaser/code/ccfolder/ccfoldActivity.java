package com.fendebex.backgrounderaser.code.ccfolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fendebex.backgrounderaser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of the JPEGs and PNGs saved in /sdcard/Photo Background Editor/; tapping one shares it.
 * Reuses the background grid's layout, whose "No image found" text shows when there is nothing to
 * list.
 */
public class ccfoldActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_love);

		final ArrayList<File> ccfiles = new ArrayList<File>();
		// listFiles gives null when the folder does not exist yet.
		File[] cclist = new File("/sdcard/Photo Background Editor/").listFiles();
		if (cclist != null) {
			for (File ccfile : cclist) {
				if (ccfile.getName().endsWith(".jpg") || ccfile.getName().endsWith(".png")) {
					ccfiles.add(ccfile);
				}
			}
		}
		// Saves are named by their time stamp, so this puts the newest first.
		Collections.sort(ccfiles, Collections.reverseOrder());

		GridView ccgrid = (GridView) findViewById(R.id.background_list);
		ccgrid.setEmptyView(findViewById(R.id.noimgfound));
		ccgrid.setAdapter(new ArrayAdapter<File>(this, R.layout.background_list, ccfiles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView ccimg = (ImageView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.background_list, parent, false));
				ccimg.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(getItem(position).getPath()), 150, 250));
				return ccimg;
			}
		});
		ccgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ccfiles.get(position)));
				startActivity(Intent.createChooser(share, "Share Image"));
			}
		});
	}
}

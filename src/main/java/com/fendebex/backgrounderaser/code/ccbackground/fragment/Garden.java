/*
 * Shows the "Garden" category of background images as a thumbnail grid and hands the chosen
 * picture back to the picker activity. When the view is created, it first shows images that
 * ccDataBase records and whose files still exist in a shared folder on external storage. getbdata
 * then fetches a JSON index off the main thread, and startdownloading walks the index's names one
 * at a time through chained ImageDownloadAndSave tasks. bimg and listview_name grow together on
 * the main thread, so grid position i pairs thumbnail i with file name i. A tap decodes that file
 * into the static ccCommanUtil.background and finishes ccbackground.activity.
 */
package com.fendebex.backgrounderaser.code.ccbackground.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendebex.backgrounderaser.R;
import com.fendebex.backgrounderaser.ccDataBase;
import com.fendebex.backgrounderaser.ccServiceHandler;
import com.fendebex.backgrounderaser.code.ccCommanUtil;
import com.fendebex.backgrounderaser.code.ccbackground.ccbackground;
import com.fendebex.backgrounderaser.code.ccbackground.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class Garden extends Fragment {

    View view;
    GridView background_list;
    CustomAdapter customAdapter;
    /**
     * name holds every name read from the remote index, in index order, and is the list cnt
     * indexes; listview_name holds only the names currently shown and sets the grid size.
     */
    ArrayList<String> name,listview_name;
    /**
     * Each place that appends a thumbnail here also appends its name to listview_name, which keeps
     * the two lists aligned by index.
     */
    ArrayList<Bitmap> bimg;
    String url = "http://www.imagehost.example/photobackgroundeditor/img/";
    /**
     * Index into name of the download in progress; it is reset to 0 for each new view and advanced
     * only in ImageDownloadAndSave.onPostExecute.
     */
    int cnt = 0;

    ccDataBase database;
    ProgressBar prog;
    TextView noimgfound;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_garden, container, false);
        try
        {
            // Creates the folder, with any missing parents, that the cached load and the downloads
            // both use; a failure is ignored, and the later file checks then simply find nothing.
            File f = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+".pbe/background/");
            if(!f.exists()){
                f.mkdirs();
            }
        }
        catch (Exception e)
        {

        }

        database=new ccDataBase(getContext());


        name = new ArrayList<>();
        cnt = 0;
        listview_name = new ArrayList<>();
        bimg=new ArrayList<>();
        prog = view.findViewById(R.id.prog);
        noimgfound = view.findViewById(R.id.noimgfound);
        try {
            // Each cursor row names a file saved earlier for this category; rows whose file is
            // gone are skipped, so the grid starts with only images still on disk.
            Cursor c=database.getbackground("Garden");
            Log.println(Log.ASSERT,"count",""+c.getCount());
            if(c!=null) {
                for (int i = 0; i < c.getCount(); i++) {
                    // The cursor starts before the first row, so it is advanced before each read;
                    // the loop moves it exactly getCount times.
                    c.moveToNext();
                    Log.println(Log.ASSERT, "added", "" + c.getString(c.getColumnIndex("name")));
                    try {
                        File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + c.getString(c.getColumnIndex("name")));
                        if (imgFile.exists() ) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            // Crops and scales the image to a 150 by 250 thumbnail for the grid;
                            // the full file is decoded again only when it is tapped.
                            bimg.add(ThumbnailUtils.extractThumbnail(myBitmap, 150, 250));
                            listview_name.add(c.getString(c.getColumnIndex("name")));
                        }
                    }
                    catch (Exception e){

                    }
                }
            }
            c.close();
        }
        catch (Exception e){

        }

        background_list = view.findViewById(R.id.background_list);
        customAdapter = new CustomAdapter();
        // The adapter reads the fields directly, so later appends appear after
        // notifyDataSetChanged without a new adapter.
        background_list.setAdapter(customAdapter);


        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try
                {
                    // Position i indexes listview_name because getCount returns that list's size.
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + listview_name.get(i));
                    if (imgFile.exists() ) {
                        // The full-size image is passed out through a static field and the picker
                        // activity is then closed; if the file was removed after the grid was
                        // built, a toast is shown instead.
                        ccCommanUtil.background = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ccbackground.activity.finish();
                    }
                    else
                    {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {

                }
            }
        });

        // Started after the adapter is attached, so thumbnails added by downloads land in a grid
        // that is already bound.
        getbackgrounddata();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void getbackgrounddata() {
        new getbdata().execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public CustomAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The size comes from listview_name; getView expects bimg to be the same length and
            // leaves the cell empty if the lookup throws.
            Log.println(Log.ASSERT, "size", "" + listview_name.size());
            return listview_name.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View vi = inflater.inflate(R.layout.background_list, null);
            ImageView img = vi.findViewById(R.id.img);
            try {
                img.setImageBitmap(bimg.get(position));
            } catch (Exception e) {

            }
            return vi;
        }

    }

    /**
     * Fetches the category index. failed is set when the response is null or cannot be parsed, and
     * onPostExecute then skips downloading.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears only when no cached thumbnails are showing, so it does not cover
            // a grid that is already filled.
            if(listview_name.size()==0) {
                try {
                    prog.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ccServiceHandler sh = new ccServiceHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://imagehost.example/photobackgroundeditor/getdata.php", 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    data.jsonObj = jsonObj.getJSONObject("photobackgroundeditor");


                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
            } else {
                failed = true;
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (failed == false) {
                startdownloading();

            } else {
                // Nothing is downloaded; the "no image" text appears only if the cache also gave
                // nothing.
                prog.setVisibility(View.GONE);
                if (listview_name.size() == 0) {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }
            super.onPostExecute(result);
        }
    }

    private void startdownloading() {
        try {

            // Appends each element's "name" in array order; if a lookup throws partway, the names
            // read so far are kept and the chain below still starts.
            for (int i = 0; i < data.jsonObj.getJSONArray("Garden").length(); i++) {

                JSONObject c = data.jsonObj.getJSONArray("Garden").getJSONObject(i);
                name.add(c.getString("name"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With cnt at 0 and, say, 3 names, this starts the download of the first name; with no
        // names and an empty grid, it shows the "no image" text instead.
        if (name.size() > cnt) {
            new ImageDownloadAndSave(name.get(cnt)).execute();
        } else if (listview_name.size() == 0) {
            prog.setVisibility(View.GONE);
            noimgfound.setVisibility(View.VISIBLE);
        }
    }

    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {
        String imgname = "demo.jpg";

        public ImageDownloadAndSave(String imgName) {
            this.imgname = imgName;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            // The download URL is the base url plus the name, and the same name is the file name
            // on disk; the Bitmap result stays null and is not used.
            downloadImagesToSdCard(url + imgname, imgname);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // The Runnable posted from doInBackground was queued on the main thread before
                // this callback, so the refresh includes any thumbnail it appended.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "alex refresh", "data refresh");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The next task starts only after this one finishes, so downloads run one at a time:
            // with 3 names, cnt becomes 1 and then 2, starting those names, and then reaches 3,
            // which stops the chain.
            cnt++;
            if (name.size() > cnt) {
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            } else {
                if(listview_name.size()==0) {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(listview_name.size()==0) {
                prog.setVisibility(View.VISIBLE);
            }
        }

        private void downloadImagesToSdCard(String downloadUrl, String imageName) {
            try {
                final URL url = new URL(downloadUrl);
                // The same folder that view creation and the tap handler use; the mkdir below
                // creates only its last level.
                String directoryname=Environment.getExternalStorageDirectory()+ "/Android/data/" + ".pbe/background/";

                File mFolder = new File(directoryname, "");


                if (!mFolder.exists()) {
                    mFolder.mkdir();
                    Log.v("", "inside mkdir");
                }

                final File imageFile = new File(directoryname, imageName);
                // The canonical path has to lie inside the folder, so an index name such as
                // "../x.jpg" that resolves elsewhere returns here with no download and no list
                // change.
                if (!imageFile.getCanonicalPath().startsWith(mFolder.getCanonicalPath() + File.separator)) {
                    return;
                }

                // A file already on disk is not fetched again; the else branch decides whether it
                // is shown.
                if (!imageFile.exists()) {
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                    httpUrlConnection.setRequestMethod("GET");
                    httpUrlConnection.connect();

                    // Stays null unless the status is 200.
                    InputStream inputStream = null;

                    if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpUrlConnection.getInputStream();
                    }
                    // meachanism to save image
                    final FileOutputStream fileOutput = new FileOutputStream(imageFile);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    try {
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    } catch (Exception e) {
                        // No stream (a failed status) or a broken copy removes the file, so
                        // it is not taken as downloaded and the next open fetches it again.
                        fileOutput.close();
                        imageFile.delete();
                        throw e;
                    } finally {
                        // Runs on both success and failure; a rethrown exception ends in the outer
                        // catch, so no thumbnail or database row is added, but onPostExecute still
                        // moves on to the next name.
                        httpUrlConnection.disconnect();
                    }
                    fileOutput.close();

                    // The lists change on the main thread because the adapter reads them there.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + imgname);

                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            bimg.add(ThumbnailUtils.extractThumbnail(myBitmap,150,250));
                            if (prog.getVisibility() == View.VISIBLE) {
                                prog.setVisibility(View.GONE);
                            }

                            if (noimgfound.getVisibility() == View.VISIBLE) {
                                noimgfound.setVisibility(View.GONE);
                            }
                            // Recording the name lets the next onCreateView show this image from
                            // the cache without the network.
                            database.insertbackground("Garden", "" + imgname);
                            listview_name.add(imgname);
                        }
                    });

                } else {
                    // Already on disk: show it only if the database records it for this category
                    try
                    {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // The image is added only if the database records it for this
                                // category and the grid does not already hold it; a file the
                                // cursor pass in onCreateView already loaded is skipped, which
                                // avoids a duplicate cell.
                                if (database.checkbackground("Garden", imageName) && !listview_name.contains(imageName))
                                {
                                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + imgname);

                                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                    bimg.add(ThumbnailUtils.extractThumbnail(myBitmap,150,250));

                                    if (prog.getVisibility() == View.VISIBLE) {
                                        prog.setVisibility(View.GONE);
                                    }
                                    if (noimgfound.getVisibility() == View.VISIBLE) {
                                        noimgfound.setVisibility(View.GONE);
                                    }
                                    listview_name.add(imgname);
                                }
                            }
                        });
                    }
                    catch (Exception e){

                    }

                }
            } catch (Exception e) {
            }

        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Returns the grid to the top each time this page becomes visible; before
                // onCreateView has run, the list is null and the exception is ignored.
                background_list.smoothScrollToPosition(0);
            } catch (Exception e) {

            }
        }
    }
}

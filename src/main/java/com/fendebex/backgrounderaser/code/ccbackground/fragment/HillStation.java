/*
 * Shows the "Hill Station" category of background images as a grid and returns the tapped one to
 * the picker activity. View creation first lists images recorded in ccDataBase for the category
 * whose files are still present in a shared external-storage folder. getbdata then loads a JSON
 * index in the background, and startdownloading feeds its names to a chain of ImageDownloadAndSave
 * tasks, one name per task. bimg and listview_name are appended in pairs on the main thread, so a
 * grid position selects both a thumbnail and a file name. A tap decodes that file into the static
 * ccCommanUtil.background and finishes ccbackground.activity.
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

public class HillStation extends Fragment {

    View view;
    GridView background_list;
    CustomAdapter customAdapter;
    /**
     * name keeps every index name in array order and is walked by cnt; listview_name keeps only
     * names already shown and drives the grid size.
     */
    ArrayList<String> name,listview_name;
    /**
     * Thumbnails paired by index with listview_name; every append here is matched by an append of
     * the name.
     */
    ArrayList<Bitmap> bimg;
    String url = "http://www.imagehost.example/photobackgroundeditor/img/";
    /**
     * Position in name of the task now running; it starts at 0 for each view and is only increased
     * in ImageDownloadAndSave.onPostExecute.
     */
    int cnt = 0;

    ccDataBase database;
    ProgressBar prog;
    TextView noimgfound;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_hillstation, container, false);
        try
        {
            // Makes the folder and its missing parents, which are shared by the cached load, the
            // downloads and the tap handler; any error is swallowed.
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
            // Rows are names saved earlier under "Hill Station"; a row whose file no longer exists
            // adds nothing, so only files on disk reach the grid.
            Cursor c=database.getbackground("Hill Station");
            Log.println(Log.ASSERT,"count",""+c.getCount());
           if(c!=null) {
               for (int i = 0; i < c.getCount(); i++) {
                   // Advancing before each read moves the cursor from before the first row onto
                   // each row in turn, getCount times in total.
                   c.moveToNext();
                   Log.println(Log.ASSERT, "added", "" + c.getString(c.getColumnIndex("name")));
                   try {
                       File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + c.getString(c.getColumnIndex("name")));
                       if (imgFile.exists() ) {
                           Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                           // A 150 by 250 cropped thumbnail is what the grid shows; the full image
                           // is decoded only on tap.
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
        // The adapter reads the fields directly, so later appends show after notifyDataSetChanged.
        background_list.setAdapter(customAdapter);


        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try
                {
                    // The grid position maps straight to listview_name, since getCount is that
                    // list's size.
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + listview_name.get(i));
                    if (imgFile.exists() ) {
                        // The full image goes out through a static field before the picker
                        // activity is closed; a file deleted since the grid was built gives a
                        // toast instead.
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

        // Begins the index fetch only once the grid has its adapter and click listener.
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
            // Counts names, not thumbnails; getView expects bimg to match and shows an empty cell
            // when its lookup throws.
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
            // Inflates a new row each time rather than reusing convertView.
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
     * Loads the category index. failed marks a null response or a parse error, and in that case no
     * downloads start.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner only over an empty grid; cached thumbnails stay visible without
            // it.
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
                // No downloads start; "no image" is shown only when the cursor pass also found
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

            // Collects the "name" of each array element in order; an exception partway keeps the
            // names already collected, and the chain still starts.
            for (int i = 0; i < data.jsonObj.getJSONArray("Hill Station").length(); i++) {

                JSONObject c = data.jsonObj.getJSONArray("Hill Station").getJSONObject(i);
                name.add(c.getString("name"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, with cnt 0 and 2 names, the first name is downloaded; with no names and
        // nothing cached, the "no image" text is shown.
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
            // Base url plus the name gives the download address, and the same name is used as the
            // file name; the returned Bitmap is always null.
            downloadImagesToSdCard(url + imgname, imgname);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // The Runnable queued from doInBackground runs on the main thread before this
                // callback, so its appended thumbnail is included in the refresh.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "alex refresh", "data refresh");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Chaining from here keeps one download at a time: with 2 names, cnt 1 starts the
            // second name, and cnt 2 ends the chain.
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
                // The folder shared with view creation; the mkdir below creates only its last
                // level.
                String directoryname=Environment.getExternalStorageDirectory()+ "/Android/data/" + ".pbe/background/";

                File mFolder = new File(directoryname, "");
                if (!mFolder.exists()) {
                    mFolder.mkdir();
                    Log.v("", "inside mkdir");
                }

                final File imageFile = new File(directoryname, imageName);
                // A name whose canonical path falls outside the folder, for example "../x.jpg",
                // stops here with nothing downloaded or listed.
                if (!imageFile.getCanonicalPath().startsWith(mFolder.getCanonicalPath() + File.separator)) {
                    return;
                }

                // Files already present are never downloaded again; the else branch only decides
                // whether to list them.
                if (!imageFile.exists()) {
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                    httpUrlConnection.setRequestMethod("GET");
                    httpUrlConnection.connect();

                    // Only a 200 response sets this stream.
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
                        // Disconnects in both outcomes; a rethrown error is swallowed by the outer
                        // catch, so neither lists nor database change, and onPostExecute still
                        // advances to the next name.
                        httpUrlConnection.disconnect();
                    }
                    fileOutput.close();

                    // List changes happen on the main thread, where the adapter reads them.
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
                            // Saving the name here lets the cursor pass in a later onCreateView
                            // show it without the network.
                            database.insertbackground("Hill Station", "" + imgname);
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

                                // Only a file the database records for "Hill Station" and not yet
                                // in the grid is added, so names the cursor pass already loaded
                                // are not listed twice.
                                if (database.checkbackground("Hill Station", imageName) && !listview_name.contains(imageName))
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
                // Scrolls back to the first cell whenever the page becomes visible; if this runs
                // before onCreateView, the null list throws and the exception is ignored.
                background_list.smoothScrollToPosition(0);
            } catch (Exception e) {

            }
        }
    }
}

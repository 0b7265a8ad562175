/*
 * Lists background images for the "7 Wonders" category in a grid and returns the chosen one to the
 * host activity. When the view is created, images named in the local database that are still on
 * external storage are thumbnailed into the grid. A getbdata task then loads the catalog JSON into
 * the static data.jsonObj, startdownloading collects the category's names, and
 * ImageDownloadAndSave tasks fetch them in sequence, each launching the next from onPostExecute.
 * The grid and the click handler share the parallel lists listview_name and bimg, and cnt tracks
 * which name is being fetched.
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
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class SevenWonders extends Fragment {

    /**
     * Each catalog name is appended to this base unchanged to form its download address.
     */
    String url = "http://www.imagehost.example/photobackgroundeditor/img/";
    /**
     * Names from the "7 Wonders" array, fetched in list order; cnt indexes the one in progress.
     */
    ArrayList<String> name;
    /**
     * Names currently in the grid; entry i names the image whose thumbnail is bimg entry i.
     */
    ArrayList<String> listview_name;
    ArrayList<Bitmap> bimg;
    ProgressBar prog;
    TextView noimgfound;
    /**
     * Set to 0 on each onCreateView and raised by one after every finished download.
     */
    int cnt = 0;
    GridView background_list;
    View view;
    CustomAdapter customAdapter;
    ccDataBase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sevenwonders, container, false);
        try {
            // Makes the cache directory and any missing parents; errors are swallowed and the
            // download step retries with mkdir.
            File myDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
        } catch (Exception e) {
        }

        database = new ccDataBase(getContext());
        // Fresh lists on each onCreateView mean a recreated view repopulates from the database
        // instead of holding stale entries.
        name = new ArrayList<>();
        cnt = 0;
        listview_name = new ArrayList<>();
        bimg = new ArrayList<>();
        prog = view.findViewById(R.id.prog);
        noimgfound = view.findViewById(R.id.noimgfound);
        try {
            // Only rows whose file is still present add a thumbnail; for example, four rows with
            // one missing file give three cells.
            Cursor cursor = database.getbackground("7 Wonders");
            Log.println(Log.ASSERT, "count", "" + cursor.getCount());
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    Log.println(Log.ASSERT, "added", "" + cursor.getString(cursor.getColumnIndex("name")));
                    try {
                        File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + cursor.getString(cursor.getColumnIndex("name")));
                        if (imgFile.exists()) {
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imgFile.getAbsolutePath()), 150, 250));
                            // Added after the thumbnail succeeds, so a row that fails to decode
                            // leaves both lists untouched.
                            listview_name.add(cursor.getString(cursor.getColumnIndex("name")));
                        }
                    } catch (Exception e) {

                    }
                }
            }
            cursor.close();
        } catch (Exception e) {

        }

        background_list = view.findViewById(R.id.background_list);
        // The adapter reads the fragment's lists directly, so later appends appear after
        // notifyDataSetChanged with no copying.
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);
        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The grid position indexes listview_name, the same list that sets the
                    // adapter's count.
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + listview_name.get(i));
                    if (imgFile.exists() == false) {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    } else {
                        // Decodes the full-size file for the static ccCommanUtil.background, then
                        // closes the host activity through its static reference.
                        ccCommanUtil.background = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ccbackground.activity.finish();
                    }
                } catch (Exception e) {

                }
            }
        });
        // Runs after the views and adapter are assigned, since the task's callbacks use them.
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

    /**
     * Collects names from the "7 Wonders" array of data.jsonObj; an exception stops collecting but
     * keeps names already added.
     */
    private void startdownloading() {
        try {
            for (int i = 0; i < data.jsonObj.getJSONArray("7 Wonders").length(); i++) {

                JSONObject jsonObj = data.jsonObj.getJSONArray("7 Wonders").getJSONObject(i);
                name.add(jsonObj.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts only the first download; the rest are chained from onPostExecute. With no names,
        // nothing starts, and with nothing cached the empty message shows.
        if (name.size() > cnt) {
            new ImageDownloadAndSave(name.get(cnt)).execute();
        } else if (listview_name.size() == 0) {
            prog.setVisibility(View.GONE);
            noimgfound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try{
                // Guarded because visibility can change before onCreateView sets background_list.
                background_list.smoothScrollToPosition(0);
            }
            catch(Exception e)
            {}
        }
    }

    /**
     * One grid cell per listview_name entry, showing the matching bimg thumbnail.
     */
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;


        public CustomAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            Log.println(Log.ASSERT,"size",""+listview_name.size());
            return listview_name.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi=inflater.inflate(R.layout.background_list, null);

            ImageView img= vi.findViewById(R.id.img);

            try {
                // A missing thumbnail index is caught and the cell keeps its inflated image.
                img.setImageBitmap(bimg.get(i));
            } catch (Exception e) {

            }
            return vi;
        }
    }

    /**
     * Fetches a single image off the main thread; its onPostExecute starts the next name, chaining
     * the downloads in sequence.
     */
    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {
        String imgname = "demo.jpg";

        public ImageDownloadAndSave(String imagename) {
            imgname = imagename;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // The returned bitmap is always null; list updates happen in the runnable posted from
            // downloadImagesToSdCard.
            downloadImagesToSdCard(url + imgname, imgname);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // The runnable from doInBackground was posted to the main thread before this
                // callback, so the grid refresh includes the new image.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "dev refresh", "data refresh");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Advances even after a failed download, so that name is not retried; with three
            // names, the third finish sets cnt to 3 and the chain stops.
            cnt++;
            if (name.size() > cnt) {
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            } else {
                // No more names and an empty grid, so the empty message shows.
                if (listview_name.size() == 0) {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }
            super.onPostExecute(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the spinner only if nothing is in the grid yet.
            if (listview_name.size() == 0) {
                prog.setVisibility(View.VISIBLE);
            }
        }

        private void downloadImagesToSdCard(String downloadUrl, String imageName) {
            try {
                URL url = new URL(downloadUrl);
                File myDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/");

                // File(myDir, "") is the directory path; mkdir makes just that last level and
                // relies on onCreateView for the parents.
                File file = new File(myDir, "");
                if (!file.exists()) {
                    file.mkdir();
                    Log.v("", "inside mkdir");
                }


                file = new File(myDir, imageName);
                // Names that resolve outside the cache directory, for example ../y.jpg, are not
                // downloaded or listed.
                if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                    return;
                }
                // A file already on disk is not fetched again; the else branch decides whether to
                // list it.
                if (file.exists() == false) {


                    /* Open a connection to that URL. */
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();


                    /*
                     * Define InputStreams to read from the URLConnection.
                     */
                    InputStream is = null;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();

                    // A non-OK status leaves the stream null, so the read below throws and the
                    // catch removes the created file.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = httpConn.getInputStream();
                    }

              /*
               * Copy bytes into the file until nothing more is read.
               */
                    FileOutputStream fos = new FileOutputStream(file);
                    int read = 0;
                    byte[] bufferByte = new byte[1024];
                    try {
                        // Stops when read returns -1 at end of stream; only the bytes read are
                        // written from the 1024-byte buffer.
                        while ((read = is.read(bufferByte)) > 0) {
                            fos.write(bufferByte, 0, read);
                        }
                    } catch (Exception e) {
                        // No stream (a failed status) or a broken copy removes the file, so
                        // it is not taken as downloaded and the next open fetches it again.
                        fos.close();
                        file.delete();
                        throw e;
                    } finally {
                        httpConn.disconnect();
                    }
                    fos.close();

                    // Posted to the main thread, where the adapter reads the lists; a detached
                    // fragment makes getActivity fail and the outer catch ignores it.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + imgname);
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imgFile.getAbsolutePath()), 150, 250));

                            if (prog.getVisibility() == View.VISIBLE) {
                                prog.setVisibility(View.GONE);
                            }
                            if (noimgfound.getVisibility() == View.VISIBLE) {
                                noimgfound.setVisibility(View.GONE);
                            }
                            // Saving the name lets the next onCreateView load this image from the
                            // cache.
                            database.insertbackground("7 Wonders", imgname + "");
                            listview_name.add(imgname);
                        }
                    });
                } else {
                    // Lists an existing file only when the database knows it and it is not already
                    // in the grid from onCreateView, so no cell appears twice.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (database.checkbackground("7 Wonders", imageName) && !listview_name.contains(imageName)) {
                                File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + imgname);
                                bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imgFile.getAbsolutePath()), 150, 250));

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
            } catch (Exception e) {
            }
        }

    }

    /**
     * Fetches the catalog JSON. failed is set when the response is missing or cannot be parsed.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listview_name.size() == 0) {
                try {
                    prog.setVisibility(View.VISIBLE);
                } catch (Exception e) {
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

            // failed is set for a null response or unparsable JSON and decides onPostExecute's
            // path.
            if (jsonStr != null) {
                try {
                    JSONObject jsonobj = new JSONObject(jsonStr);
                    // Replaces the static data.jsonObj shared with Rainy; each fragment then reads
                    // its own category array.
                    data.jsonObj = jsonobj.getJSONObject("photobackgroundeditor");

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
            // The spinner hides; the empty message appears only if the cache supplied nothing.
            if (failed) {
                prog.setVisibility(View.GONE);
                if (listview_name.size() == 0) {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            } else {
                // Continues on the main thread by reading the names and starting the first
                // download.
                startdownloading();
            }

            super.onPostExecute(result);
        }
    }
}

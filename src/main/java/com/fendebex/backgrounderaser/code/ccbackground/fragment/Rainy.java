/*
 * Shows a grid of background images for the "Rainy" category and hands the tapped one back to the
 * host activity. onCreateView first fills the grid from images the local database lists and that
 * still exist on external storage. It then starts getbdata, which fetches the catalog JSON into
 * the shared data.jsonObj; startdownloading reads the names, and ImageDownloadAndSave tasks fetch
 * them one after another, each starting the next. listview_name and bimg are parallel lists that
 * back the adapter and the click handler. cnt is the index of the name being fetched.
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

public class Rainy extends Fragment {

    /**
     * Base address for downloads; doInBackground appends each catalog name unchanged, so a name
     * such as a.jpg is fetched from this base followed by a.jpg.
     */
    String url = "http://www.imagehost.example/photobackgroundeditor/img/";
    /**
     * Catalog names read from the "Rainy" array by startdownloading, fetched in order with cnt as
     * the index of the current one.
     */
    ArrayList<String> name;
    /**
     * Names shown in the grid, index-aligned with bimg; the adapter's count and the click handler
     * both read this list.
     */
    ArrayList<String> listview_name;
    ArrayList<Bitmap> bimg;
    ProgressBar prog;
    TextView noimgfound;
    /**
     * Reset to 0 in onCreateView; each finished download raises it by one before the next one
     * starts.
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
        view = inflater.inflate(R.layout.fragment_rainy, container, false);
        try {
            // Creates the shared cache directory with its parents; a failure is ignored here and
            // the download step tries mkdir again.
            File myDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
        } catch (Exception e) {
        }
        database = new ccDataBase(getContext());
        // All lists are rebuilt on every onCreateView, so a recreated view refills from the
        // database rather than keeping old entries.
        name = new ArrayList<>();
        cnt = 0;
        listview_name = new ArrayList<>();
        bimg = new ArrayList<>();
        prog = view.findViewById(R.id.prog);
        noimgfound = view.findViewById(R.id.noimgfound);

        try {
            // Loads cached rows for the "Rainy" category; with three rows whose second file was
            // deleted, two thumbnails and two names are added, keeping both lists the same length.
            Cursor cursor = database.getbackground("Rainy");
            Log.println(Log.ASSERT, "count", "" + cursor.getCount());
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    Log.println(Log.ASSERT, "added", "" + cursor.getString(cursor.getColumnIndex("name")));
                    try {
                        File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + cursor.getString(cursor.getColumnIndex("name")));
                        if (imgFile.exists()) {
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imgFile.getAbsolutePath()), 150, 250));
                            // The name is added only after the thumbnail, so a failing decode adds
                            // neither and the indices stay aligned.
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
        // The adapter reads listview_name and bimg directly, so appending to them and calling
        // notifyDataSetChanged is enough to show a new cell.
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);
        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i matches listview_name order because getCount and getView use the
                    // same indices.
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + listview_name.get(i));
                    if (imgFile.exists() == false) {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    } else {
                        // The full-size image, not the thumbnail, is handed over through the
                        // static ccCommanUtil.background before the host activity is closed.
                        ccCommanUtil.background = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ccbackground.activity.finish();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Started last because its callbacks use prog, noimgfound and customAdapter, which must
        // already be assigned.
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
     * Reads names from data.jsonObj, which getbdata has just filled; a missing array or entry ends
     * the loop and keeps the names read so far.
     */
    private void startdownloading() {
        try {
            for (int i = 0; i < data.jsonObj.getJSONArray("Rainy").length(); i++) {

                JSONObject jsonObj = data.jsonObj.getJSONArray("Rainy").getJSONObject(i);
                name.add(jsonObj.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first download starts here; each one starts the next from onPostExecute. An
        // empty catalog starts nothing, and with nothing cached shows the empty message.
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
        // May run before onCreateView has assigned background_list; the resulting exception is
        // caught and ignored.
        if (isVisibleToUser) {
            try{
                background_list.smoothScrollToPosition(0);
            }
            catch(Exception e)
            {}
        }
    }



    /**
     * Serves one cell per entry of listview_name; getItem and getItemId both return the position.
     */
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;


        public CustomAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            Log.println(Log.ASSERT, "size", "" + listview_name.size());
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
            View vi = inflater.inflate(R.layout.background_list, null);

            ImageView img = vi.findViewById(R.id.img);

            try {
                // An index missing from bimg is caught, leaving the cell's image as inflated.
                img.setImageBitmap(bimg.get(i));
            } catch (Exception e) {

            }
            return vi;
        }
    }

    /**
     * Downloads one catalog image in the background and, when done, starts the task for the next
     * name, so the names are fetched one after another.
     */
    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {
        String imgname = "demo.jpg";

        public ImageDownloadAndSave(String imagename) {
            imgname = imagename;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // Returns null; the thumbnail and name are added by the runnable posted inside
            // downloadImagesToSdCard instead.
            downloadImagesToSdCard(url + imgname, imgname);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // The runnable posted during doInBackground is queued on the main thread ahead of
                // this callback, so the new entry is already in the lists when the grid refreshes.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "dev refresh", "data refresh");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cnt advances whether or not the download worked, so a failed name is skipped for
            // this session; with names a and b, finishing a sets cnt to 1 and starts b, and
            // finishing b sets it to 2 and ends the chain.
            cnt++;
            if (name.size() > cnt) {
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            } else {
                // The chain has ended with nothing to show, so the empty message replaces the
                // spinner.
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
            // The spinner appears only while the grid is empty; with cached items the download
            // runs without it.
            if (listview_name.size() == 0) {
                prog.setVisibility(View.VISIBLE);
            }
        }

        private void downloadImagesToSdCard(String downloadUrl, String imageName) {
            try {
                URL url = new URL(downloadUrl);
                File myDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/");

                // File(myDir, "") names the directory itself; mkdir creates only its last level,
                // relying on the parents made in onCreateView.
                File file = new File(myDir, "");
                if (!file.exists()) {
                    file.mkdir();
                    Log.v("", "inside mkdir");
                }


                file = new File(myDir, imageName);
                // A name whose canonical path leaves the cache directory, such as ../x.jpg, is
                // skipped with no request and no list entry.
                if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                    return;
                }
                // An existing file counts as already downloaded, so no request is made and only
                // the check in the else branch runs.
                if (file.exists() == false) {


                    /* Open a connection to that URL. */
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();


                    /*
                     * Define InputStreams to read from the URLConnection.
                     */
                    InputStream is = null;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();

                    // On any other status the stream stays null, and the read below throws into
                    // the catch that deletes the empty file.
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
                        // read returns -1 at end of stream, ending the loop; each pass writes only
                        // the bytes actually read into the 1024-byte buffer.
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

                    // The lists change on the main thread because the adapter reads them there; if
                    // the fragment is detached, getActivity fails and the outer catch drops the
                    // update.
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
                            // Recording the name lets the next onCreateView show this image from
                            // the cache without the network.
                            database.insertbackground("Rainy", imgname + "");
                            listview_name.add(imgname);
                        }
                    });
                } else {
                    // The file already exists: it is added only if the database lists it and
                    // onCreateView has not added it yet, which avoids a duplicate cell; a file
                    // with no database row is not shown.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (database.checkbackground("Rainy", imageName) && !listview_name.contains(imageName)) {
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
     * Fetches the catalog JSON. failed marks a missing response or a parse failure.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {
        boolean failed=false;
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
            // A null response and a parse failure both set failed, which onPostExecute checks
            // instead of the result.
            if (jsonStr != null) {
                try {
                    JSONObject jsonobj = new JSONObject(jsonStr);
                    // Stores the whole category object in the static data.jsonObj; this fragment
                    // and SevenWonders each read their own array from it.
                    data.jsonObj = jsonobj.getJSONObject("photobackgroundeditor");

                } catch (Exception e) {
                    e.printStackTrace();
                    failed=true;
                }
            } else {
                failed=true;
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the spinner hides, and the empty message shows only when nothing came
            // from the cache.
            if (failed) {
                prog.setVisibility(View.GONE);
                if (listview_name.size() == 0) {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // On success the names are read and the first download is started from the main
                // thread.
                startdownloading();
            }

            super.onPostExecute(result);
        }
    }
}

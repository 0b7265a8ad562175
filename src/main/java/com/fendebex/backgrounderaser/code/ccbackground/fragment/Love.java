/*
 * Shows a grid of "Love" background thumbnails, first from files already on external storage and
 * then from a remote catalog. onCreateView loads the cached names for this category from
 * ccDataBase into listview_name and their thumbnails into bimg, which CustomAdapter reads by the
 * same position. getbdata stores the catalog in the static data.jsonObj, and startdownloading
 * collects this category's names into name. ImageDownloadAndSave handles name[cnt], and each task
 * starts the next from onPostExecute, so downloads run strictly one after another. Tapping a cell
 * decodes the full file into ccCommanUtil.background and finishes ccbackground.activity.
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

public class Love extends Fragment {
    View view;
    GridView background_list;
    CustomAdapter customAdapter;

    /**
     * bimg and listview_name are parallel lists: every add site appends a thumbnail to bimg and
     * then its file name to listview_name, so index i in one matches index i in the other.
     */
    ArrayList<Bitmap> bimg;
    /**
     * name is the full catalog for this category in server order; listview_name only has names
     * whose file is on disk.
     */
    ArrayList<String> listview_name, name;
    ProgressBar prog;
    ccDataBase database;
    TextView noimgfound;
    /**
     * Index into name of the entry the current download task handles; only onPostExecute advances
     * it.
     */
    int cnt = 0;
    /**
     * Base address for image downloads; each catalog file name is appended to it unchanged.
     */
    String url = "http://www.backgrounds.example/photobackgroundeditor/img/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_love, container, false);
        try {
            // The cache folder is shared with the other category fragments; it is made first so
            // the existence checks and writes below have a folder.
            File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/");
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
        }
        database = new ccDataBase(getContext());
        name = new ArrayList<String>();
        // State is reset each time the view is built, so a recreated view refills from the cache
        // and not from stale lists.
        cnt = 0;
        listview_name = new ArrayList<String>();
        bimg = new ArrayList<Bitmap>();
        prog = (ProgressBar) view.findViewById(R.id.prog);
        noimgfound = (TextView) view.findViewById(R.id.noimgfound);
        Cursor cursor = null;
        try {
            // Each row's "name" column is a file name inside the shared cache folder.
            cursor = database.getbackground("Love");
            Log.println(Log.ASSERT, "count", "" + cursor.getCount());
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The cursor starts before the first row, so the i-th moveToNext lands on row
                    // i.
                    cursor.moveToNext();
                    Log.println(Log.ASSERT, "added", "" + cursor.getString(cursor.getColumnIndex("name")));
                    try {
                        File imgFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + cursor.getString(cursor.getColumnIndex("name")));
                        // Rows whose file was removed are skipped and left in the database, so
                        // only existing files reach the grid.
                        if (imgFile.exists()) {
                            Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            // The grid keeps 150x250 thumbnails; the full-size image is decoded
                            // only when a cell is tapped.
                            bimg.add(ThumbnailUtils.extractThumbnail(bm, 150, 250));
                            listview_name.add(cursor.getString(cursor.getColumnIndex("name")));
                        }
                    } catch (Exception e) {
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
        }

        background_list = (GridView) view.findViewById(R.id.background_list);
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);
        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                try {
                    // position indexes listview_name, which has the same order as the adapter's
                    // cells.
                    File img = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + listview_name.get(position));
                    if (!img.exists()) {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    } else {
                        // The full bitmap is put in the static field before the activity finishes,
                        // so the screen that resumes can pick it up.
                        ccCommanUtil.background = BitmapFactory.decodeFile(img.getAbsolutePath());
                        ccbackground.activity.finish();
                    }
                } catch (Exception e) {

                }
            }
        });
        // Started after the adapter exists, because the task callbacks call
        // customAdapter.notifyDataSetChanged and change prog and noimgfound.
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
     * Runs on the UI thread once getbdata has parsed the catalog. If the "Love" array is missing
     * or an entry lacks "name", the catch stops the copy and keeps whatever was added. Example: 3
     * names and cnt 0 start a task for name[0]; the chain then takes name[1] and name[2] and stops
     * when cnt reaches 3.
     */
    private void startdownloading() {
        try {
            for (int i = 0; i < data.jsonObj.getJSONArray("Love").length(); i++) {
                JSONObject c = data.jsonObj.getJSONArray("Love").getJSONObject(i);
                name.add(c.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty catalog starts no task, and the empty message shows only if the cache also gave
        // nothing.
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
            try {
                // background_list is null until onCreateView runs, and this hint can come earlier;
                // the catch absorbs that case.
                background_list.smoothScrollToPosition(0);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Cell count comes from listview_name, and each image comes from bimg at the same index.
     */
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public CustomAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            Log.println(Log.ASSERT, "size", "" + listview_name.size());
            return listview_name.size();
        }

        public Object getItem(int position) {
            // Returns the position itself; callers look the file name up in listview_name.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View vi = inflater.inflate(R.layout.background_list, null);
            ImageView img_view = (ImageView) vi.findViewById(R.id.img);
            try {
                // If bimg has no entry at this position, the catch leaves the cell empty.
                img_view.setImageBitmap(bimg.get(position));
            } catch (Exception e) {
            }
            return vi;
        }
    }

    /**
     * One task per catalog name: it reuses the file if it is already on disk or downloads it, then
     * adds it to the grid on the UI thread.
     */
    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {

        /**
         * Always overwritten by the constructor argument.
         */
        String imgname = "demo.jpg";

        public ImageDownloadAndSave(String d) {
            imgname = d;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // The Runnable from downloadImagesToSdCard is posted to the main thread before
                // this callback is, so the refresh normally includes the entry just added.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "alex refresh", "data refresh");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cnt advances whether the image was new, already present or failed, so one bad name
            // doesn't stop the chain.
            cnt++;
            if (name.size() > cnt) {
                // More names remain, so the spinner and the empty message are hidden while the
                // chain goes on.
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            } else if (listview_name.size() == 0) {
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // Example: name "a.jpg" gives the base address followed by "a.jpg".
            String imgloc = url + imgname;

            downloadImagesToSdCard(imgloc, imgname);
            return null;
        }


        private void downloadImagesToSdCard(String downloadUrl,
                                            final String imageName) {
            try {
                URL url = new URL(downloadUrl);

                String path = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + ".pbe/background/";


                // An empty child name makes this the folder itself.
                File dir = new File(path, "");
                if (!dir.exists()) {
                    dir.mkdir();
                    Log.v("", "inside mkdir");
                }

                File file = new File(path, imageName);
                // Canonical paths resolve ".." parts, so a name like "../x" points outside the
                // folder, fails the prefix test and is skipped before any request.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    return;
                }
                // An existing file, perhaps saved by another category's fragment in the same
                // folder, means no network request.
                if (!file.exists()) {

                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = null;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();

                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpConn.getInputStream();
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    // read returns -1 at end of stream, which ends the loop; each chunk of up to
                    // 1024 bytes is written as it arrives.
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    try {
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, bufferLength);
                        }
                    } catch (Exception e) {
                        // No stream (a failed status) or a broken copy removes the file, so
                        // it is not taken as downloaded and the next open fetches it again.
                        fos.close();
                        file.delete();
                        throw e;
                    } finally {
                        // Runs after both a full copy and a failed one, so the connection is
                        // released either way.
                        httpConn.disconnect();
                    }
                    fos.close();

                    // Lists and database are changed on the UI thread, the same thread the adapter
                    // reads on. The row is recorded only after a complete copy.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + imgname);
                            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                            bimg.add(ThumbnailUtils.extractThumbnail(bm, 150, 250));
                            if (prog.getVisibility() == View.VISIBLE) {
                                prog.setVisibility(View.GONE);
                            }
                            if (noimgfound.getVisibility() == View.VISIBLE) {
                                noimgfound.setVisibility(View.GONE);
                            }
                            // This row is what lets a later onCreateView list the file from cache.
                            database.insertbackground("Love", "" + imgname);
                            listview_name.add(imgname);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only files recorded under "Love" and not yet listed are added. This
                            // skips entries loaded from cache in onCreateView and files saved only
                            // for another category.
                            if (database.checkbackground("Love", imageName) && !listview_name.contains(imageName)) {
                                File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ".pbe/background/" + imgname);
                                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                                bimg.add(ThumbnailUtils.extractThumbnail(bm, 150, 250));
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

            } catch (final Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows only while the grid is empty, so cached thumbnails stay visible
            // during downloads.
            if (listview_name.size() == 0) {
                prog.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the catalog once per view creation and keeps it in the static data.jsonObj, which
     * startdownloading then reads.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {

        boolean failed = false;

        @Override
        protected void onPostExecute(Void result) {
            // failed is true when the service returned nothing or its reply did not parse. Then no
            // download starts, and the empty message shows only if nothing was cached.
            if (failed) {
                prog.setVisibility(View.GONE);
                if (listview_name.size() == 0) {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            } else {
                startdownloading();
            }
            super.onPostExecute(result);
        }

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
            ccServiceHandler sh = new ccServiceHandler();
            String jsonStr = sh.makeServiceCall("http://backgrounds.example/photobackgroundeditor/getdata.php", 1);
            if (jsonStr != null) {
                try {
                    // Only the "photobackgroundeditor" object is kept; startdownloading expects a
                    // "Love" array of objects with a "name" under it.
                    data.jsonObj = new JSONObject(jsonStr).getJSONObject("photobackgroundeditor");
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

    }
}

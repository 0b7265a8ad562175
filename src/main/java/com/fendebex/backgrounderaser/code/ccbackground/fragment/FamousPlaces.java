/*
 * Shows a grid of Famous Places background thumbnails, filled from cached files that the local
 * database lists for that category and then from a server list. onCreateView loads the cache and
 * sets up the grid and its tap handler, then starts getbdata. getbdata parses the category JSON
 * into the shared data.jsonObj and, on success, calls startdownloading. startdownloading queues
 * the Famous Places names and runs ImageDownloadAndSave tasks one after another, each task
 * starting the next from its onPostExecute. The adapter, the cache loader and the download
 * callbacks share the parallel lists listview_name and bimg, and append to them only on the main
 * thread.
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

public class FamousPlaces extends Fragment

{
    GridView background_list;
    View view;
    /**
     * Base of every download: the queued file name is appended to it to form that image's URL.
     */
    String url = "http://www.images.example/photobackgroundeditor/img/";
    /**
     * File names from the server's Famous Places array, in array order; cnt points at the one
     * currently being downloaded.
     */
    ArrayList<String> name;
    CustomAdapter customAdapter;
    /**
     * Index into name of the current download. It starts at 0 in onCreateView and rises by one per
     * finished task.
     */
    int cnt = 0;
    /**
     * Names of the tiles in grid order. Each append here is paired with an append to bimg, so
     * index i in both lists refers to the same file.
     */
    ArrayList<String> listview_name;
    ccDataBase database;
    ArrayList<Bitmap> bimg;
    ProgressBar prog;
    TextView noimgfound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    {
        view = inflater.inflate(R.layout.fragment_famousplaces, container, false);

        try

        {
            // Makes sure the cache directory exists before anything reads or writes it; any
            // failure is ignored.
            File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/");
            if (!dir.exists())

            {
                dir.mkdirs();
            }
        } catch (Exception e)

        {
        }

        database = new ccDataBase(getContext());


        name = new ArrayList<String>();
        cnt = 0;
        listview_name = new ArrayList<String>();
        bimg = new ArrayList<>();
        prog = (ProgressBar) view.findViewById(R.id.prog);
        noimgfound = (TextView) view.findViewById(R.id.noimgfound);


        try

        {
            // Restores tiles from earlier sessions. A database row for "Famous Places" becomes a
            // tile only if its file still exists in the cache directory.
            Cursor c = database.getbackground("Famous Places");
            Log.println(Log.ASSERT, "count", "" + c.getCount());
            if (c != null)

            {
                for (int i = 0; i < c.getCount(); i++)

                {
                    c.moveToNext();
                    Log.println(Log.ASSERT, "added", "" + c.getString(c.getColumnIndex("name")));
                    try

                    {
                        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + c.getString(c.getColumnIndex("name")));
                        if (file.exists())

                        {
                            // Produces a 150 by 250 centre-cropped thumbnail. It is added together
                            // with its name to keep the lists aligned.
                            Bitmap b = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getAbsolutePath()), 150, 250);
                            bimg.add(b);
                            listview_name.add(c.getString(c.getColumnIndex("name")));
                        }

                    } catch (Exception e)

                    {

                    }
                }
            }



            c.close();

        } catch (Exception e)

        {

        }


        // Because the adapter reads the shared lists directly, new tiles appear as soon as
        // notifyDataSetChanged runs.
        background_list = (GridView) view.findViewById(R.id.background_list);
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);

        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)

            {
                try

                {

                    // Grid position and listview_name index are the same, so the tapped tile maps
                    // to its cached file.
                    File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + listview_name.get(position));
                    if (!file.exists())

                    {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    }

                    else

                    {
                        // Loads the full-size image into the static ccCommanUtil.background, then
                        // finishes the activity held in ccbackground.activity.
                        ccCommanUtil.background = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ccbackground.activity.finish();
                    }

                } catch (Exception e)

                {

                }

            }
        });

        // Called only after the cache is loaded, so the fetch can tell whether the grid is empty.
        getbackgrounddata();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts the JSON fetch; startdownloading runs only if that fetch succeeds.
     */
    public void getbackgrounddata()

    {
        new getbdata().execute();
    }

    @Override
    public void onDestroy()

    {

        super.onDestroy();
    }


    /**
     * Downloads one image and adds it to the grid. The next queued name starts only from this
     * task's onPostExecute, so at most one download from this chain is in progress at a time.
     */
    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap>

    {
        String imgname = "demo.jpg";

        public ImageDownloadAndSave(String name)

        {
            imgname = name;

        }

        /**
         * params are unused. The null result is ignored, because tiles are added through
         * runOnUiThread inside downloadImagesToSdCard.
         */
        @Override
        protected Bitmap doInBackground(String... params)

        {
            downloadImagesToSdCard(url + imgname, imgname);

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result)

        {


            try

            {
                // Any runnable that downloadImagesToSdCard posted to the main thread was queued
                // before this callback, so this refresh sees the new tile.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "alex refresh", "data refresh");
            } catch (Exception e)

            {
                e.printStackTrace();
            }


            // Example with three names: after the third finishes, cnt is 3 and 3 > 3 is false, so
            // the chain stops. The empty message shows only if listview_name is still empty.
            cnt++;
            if (name.size() > cnt)

            {
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            } else

            {
                if (listview_name.size() == 0)

                {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }


            super.onPostExecute(result);
        }

        /**
         * The progress bar is shown only while no tile exists.
         */
        @Override
        protected void onPreExecute()

        {
            super.onPreExecute();
            if (listview_name.size() == 0)

            {
                prog.setVisibility(View.VISIBLE);
            }
        }

        /**
         * An existing file is reused without a request. A new file is streamed to disk first and
         * only then added to the grid and the database. Exceptions are swallowed here, so
         * onPostExecute still advances the chain.
         */
        private void downloadImagesToSdCard(String downloadUrl, String imageName)

        {
            try

            {

                URL url = new URL(downloadUrl);
                File myDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/");
                myDir = new File(myDir, "");
                if (!myDir.exists())

                {
                    myDir.mkdir();
                    Log.v("", "inside mkdir");
                }

                File file = new File(myDir, imageName);
                // Stops for a name that resolves outside the cache directory, such as one
                // containing "../". No file is written and no tile is added.
                if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator))

                {
                    return;
                }


                if (!file.exists())

                {
                    HttpURLConnection uconn = (HttpURLConnection) url.openConnection();
                    InputStream is = null;
                    uconn.setRequestMethod("GET");
                    uconn.connect();
                    int response = uconn.getResponseCode();

                    if (response == HttpURLConnection.HTTP_OK)
                        is = uconn.getInputStream();


                    FileOutputStream fileOutput = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;


                    try {
                        while ((bufferLength = is.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    } catch (Exception e) {
                        // No stream (a failed status) or a broken copy removes the file, so
                        // it is not taken as downloaded and the next open fetches it again.
                        fileOutput.close();
                        file.delete();
                        throw e;
                    } finally {
                        uconn.disconnect();
                    }


                    fileOutput.close();

                    // Runs only after a complete copy. The list changes happen on the main thread,
                    // where the adapter reads them.
                    getActivity().runOnUiThread(new Runnable()

                    {
                        @Override
                        public void run()

                        {

                            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + imgname);
                            Bitmap b = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getAbsolutePath()), 150, 250);
                            bimg.add(b);
                            if (prog.getVisibility() == View.VISIBLE)

                            {
                                prog.setVisibility(View.GONE);
                            }
                            if (noimgfound.getVisibility() == View.VISIBLE)

                            {
                                noimgfound.setVisibility(View.GONE);
                            }


                            // Records the download so that the cache loader shows it next time
                            // without a request.
                            database.insertbackground("Famous Places", "" + imgname);
                            listview_name.add(imgname);

                        }

                    });


                } else


                {


                    // The file is already cached. The database check and the duplicate check both
                    // run inside this runnable on the main thread, so a name already loaded from
                    // the cache is not added twice.
                    getActivity().runOnUiThread(new Runnable()

                    {
                        @Override
                        public void run()

                        {

                            if (database.checkbackground("Famous Places", imageName) && !listview_name.contains(imageName))

                            {


                                File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + imgname);
                                Bitmap b = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getAbsolutePath()), 150, 250);
                                bimg.add(b);
                                if (prog.getVisibility() == View.VISIBLE)

                                {
                                    prog.setVisibility(View.GONE);
                                }
                                if (noimgfound.getVisibility() == View.VISIBLE)

                                {
                                    noimgfound.setVisibility(View.GONE);
                                }


                                listview_name.add(imgname);

                            }
                        }
                        });


                    }

            } catch (
                    Exception e)

            {

            }

        }

    }


    /**
     * Fetches the category list. failed is set on either no response, or JSON without
     * "photobackgroundeditor".
     */
    private class getbdata extends AsyncTask<Void, Void, Void>

    {

        boolean failed = false;

        /**
         * Shows the progress bar only if the cache produced no tiles.
         */
        @Override
        protected void onPreExecute()

        {
            super.onPreExecute();
            if (listview_name.size() == 0)

            {

                try {

                    prog.setVisibility(View.VISIBLE);


                } catch (Exception e)

                {
                    e.printStackTrace();
                }

            }
        }

        /**
         * On success the parsed node is left in the static data.jsonObj for startdownloading to
         * read.
         */
        @Override
        protected Void doInBackground(Void... arg0)

        {
            // Creating service handler class instance
            ccServiceHandler sh = new ccServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://images.example/photobackgroundeditor/getdata.php", 1);

            if (jsonStr != null)

            {
                try

                {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Object Node
                    data.jsonObj = jsonObj.getJSONObject("photobackgroundeditor");


                } catch (Exception e)

                {
                    e.printStackTrace();
                    failed = true;
                }

            } else

            {
                failed = true;
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)

        {
            // A failed fetch keeps any cached tiles and shows the empty message only when there
            // are none.
            if (failed)

            {
                prog.setVisibility(View.GONE);
                if (listview_name.size() == 0)

                {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            } else

            {
                startdownloading();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Collects the name of each Famous Places entry, then starts the chain at cnt. A parse error
     * stops collection early, and the names already read are still downloaded.
     */
    private void startdownloading()

    {


        try {

            for (int i = 0; i < data.jsonObj.getJSONArray("Famous Places").length(); i++) {

                JSONObject c = data.jsonObj.getJSONArray("Famous Places").getJSONObject(i);
                name.add(c.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The chain starts only if at least one name is queued. With an empty array and nothing
        // cached, the progress bar gives way to the empty message.
        if (name.size() > cnt)

        {
            new ImageDownloadAndSave(name.get(cnt)).execute();
        } else if (listview_name.size() == 0)

        {
            prog.setVisibility(View.GONE);
            noimgfound.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Presents listview_name as the item count and bimg as the images, index for index.
     */
    public class CustomAdapter extends BaseAdapter

    {

        private LayoutInflater inflater = null;

        public CustomAdapter()

        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount()

        {

            Log.println(Log.ASSERT, "size", "" + listview_name.size());
            return listview_name.size();
        }

        /**
         * Only the position is returned; the click handler looks up the name in listview_name.
         */
        @Override
        public Object getItem(int position)

        {
            return position;
        }

        @Override
        public long getItemId(int position)

        {
            return position;
        }

        /**
         * Inflates a fresh row every time without reusing convertView. If bimg has no entry at
         * this position, the image is left blank.
         */
        public View getView(final int position, View convertView, ViewGroup parent)

        {

            View vi;
            vi = inflater.inflate(R.layout.background_list, null);

            ImageView img = (ImageView) vi.findViewById(R.id.img);
            try

            {

                img.setImageBitmap(bimg.get(position));
            } catch (Exception e)

            {

            }

            return vi;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)

    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)

        {
            try {
                // Scrolls back to the first tile whenever this tab is shown. The catch covers
                // calls that arrive before the grid has been created.
                background_list.smoothScrollToPosition(0);
            } catch (Exception e) {

            }
        }
    }


}

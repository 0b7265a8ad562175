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

/**
 * Grid of "Sunset" backgrounds. Images already listed in the local database are shown first. Then
 * the server list is fetched, and each named image is downloaded in turn and appended.
 */
public class Sunset extends Fragment {
    GridView background_list;
    /**
     * Every name in the server list for this category, in server order. cnt is the index of the
     * next one to fetch.
     */
    ArrayList<String> name;
    /**
     * Names shown in the grid, kept index-aligned with bimg. Each add here is paired with an add
     * to bimg, because getCount reads this list and getView reads bimg at the same position.
     */
    ArrayList<String> listview_name;
    ArrayList<Bitmap> bimg;

    CustomAdapter customAdapter;
    TextView noimgfound;
    ProgressBar prog;
    View view;
    ccDataBase database;
    /**
     * Base for image downloads. The file URL is this base plus the image name, for example base +
     * "a.jpg".
     */
    String url = "http://www.images.example/photobackgroundeditor/img/";
    int cnt = 0;
    public Sunset() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_sunset, container, false);

        try{
        // The folder has to exist before files are decoded from it or written into it.
        File f=new File(Environment.getExternalStorageDirectory()
                + "/Android/data/.pbe/background/");
        if(!f.exists()){
            f.mkdirs();
        }
        }catch (Exception e){

        }
        database = new ccDataBase(getContext());
        name = new ArrayList<String>();
        cnt = 0;
        listview_name = new ArrayList<String>();
        bimg = new ArrayList<Bitmap>();
        prog = (ProgressBar)view.findViewById(R.id.prog);
        noimgfound = (TextView)view.findViewById(R.id.noimgfound);

        try {

            Cursor c = database.getbackground("Sunset");

            Log.println(Log.ASSERT, "count", ""+c.getCount());
            if(c != null){
                // Only rows whose file is still on storage are listed. A row whose file was
                // deleted is skipped rather than shown as an empty cell.
                for (int i=0;i<c.getCount();i++){
                    c.moveToNext();
                    Log.println(Log.ASSERT, "added", ""+c.getString(c.getColumnIndex("name")));

                    try{
                    File f=new File(Environment.getExternalStorageDirectory()
                            + "/Android/data/.pbe/background/"+c.getString(c.getColumnIndex("name")));
                    if(f.exists()){
                        // Grid thumbnails are cropped to 150 by 250. The full-size file is decoded
                        // only on click.
                        bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                        listview_name.add(c.getString(c.getColumnIndex("name")));
                    }
                    }catch (Exception e){

                    }
                }
            }

            c.close();

        }catch (Exception e){

        }

        background_list = (GridView)view.findViewById(R.id.background_list);
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);

        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    // The path is rebuilt from the clicked name, so a file removed since the grid
                    // loaded gets the toast instead of a null bitmap.
                    File f=new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/"+ listview_name.get(position));
                    if(!f.exists()){
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();

                    }else {

                        // The full-size image is handed over through the shared field before the
                        // host activity closes, so it must be set first.
                        ccCommanUtil.background = BitmapFactory.decodeFile(f.getAbsolutePath());
                        ccbackground.activity.finish();
                    }

                }catch (Exception e){

                }



            }
        });

        // The fetch starts after the adapter is attached, so downloads append to a grid that
        // already exists.
        getbackgrounddata();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public void getbackgrounddata(){

        getbdata gdata = new getbdata();
        gdata.execute();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void startdownloading(){
        try {
            // Names are appended to name. A missing or malformed category array leaves name as it
            // was, and no download starts; with nothing cached the empty message shows.
            for (int i = 0; i < data.jsonObj.getJSONArray("Sunset").length(); i++) {
                JSONObject c = data.jsonObj.getJSONArray("Sunset").getJSONObject(i);
                name.add(c.getString("name"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Downloads run one at a time. This starts the image at cnt, and each finished task starts
        // the next one.
        if(name.size()>cnt){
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
                // This can run before onCreateView, while background_list is still null. The catch
                // absorbs that case.
                background_list.smoothScrollToPosition(0);
            }catch (Exception e){

            }
        }
    }


    //adapter for background
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        public CustomAdapter(){
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {

            Log.println(Log.ASSERT, "size", ""+listview_name.size());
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
            // A new row is inflated on every call; convertView is not reused.
            View vi = inflater.inflate(R.layout.background_list, null);

            ImageView img = (ImageView) vi.findViewById(R.id.img);
            try{
                // If bimg has no entry at this position, the cell stays blank instead of failing.
                img.setImageBitmap(bimg.get(position));
            }catch (Exception e){

            }
            return vi;
        }

    }


    //class for service handler
    private class getbdata extends AsyncTask<Void, Void, Void> {

        /**
         * Set when the response is missing or cannot be parsed. onPostExecute then skips
         * downloading.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner appears only when nothing saved is on screen yet.
            if(listview_name.size() == 0){


            try {

                prog.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }}

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ccServiceHandler sh = new ccServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://images.example/photobackgroundeditor/getdata.php", 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Stored in the shared data holder, which startdownloading reads for the
                    // category array.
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

            if(failed){
                prog.setVisibility(View.GONE);

                // After a failed fetch, the empty message appears only if no saved images were
                // loaded.
                if(listview_name.size() == 0){
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }else {

                startdownloading();
            }
            super.onPostExecute(result);
        }

    }

    //Async task for downlaoding all images

    private class ImageDownloadAndSave extends
            AsyncTask<String, Void, Bitmap> {

        String imgname = "demo.jpg";
        public ImageDownloadAndSave(String imgname){
            this.imgname = imgname;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            downloadImagesToSdCard(url + imgname, imgname);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            //refreshing adapter data
            try{
                // The UI-thread runnable posted by downloadImagesToSdCard was queued before this
                // callback, so the new entry is already in both lists here.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "alex refresh", "data refresh");
            }catch (Exception e){
                e.printStackTrace();
            }


            // Advances to the next name whether or not this download worked, so one failure does
            // not stop the chain.
            cnt++;
            if(name.size()>cnt){

                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();

            }else if(listview_name.size() == 0){
                // Reached after the last name. The empty message shows only if nothing at all was
                // added.
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.VISIBLE);
            }



            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {


            super.onPreExecute();

            if(listview_name.size() == 0){


                prog.setVisibility(View.VISIBLE);


        }}


        //for downloading image
        private void downloadImagesToSdCard(String downloadUrl, final String imageName) {
            // Any failure in here leaves this image out. onPostExecute still runs and moves on to
            // the next name.
            try {

                URL url = new URL(downloadUrl);
                final String dirname = Environment.getExternalStorageDirectory()
                        + "/Android/data/.pbe/background/";
                File f = new File(dirname, "");
                if (!f.exists()) {//if the directory is not exists
                    f.mkdir();//then create it
                    Log.v("", "inside mkdir");
                }
                File file = new File(dirname, imageName);
                // Keeps the write inside the background folder. A name such as "../x.jpg" resolves
                // outside it and is skipped.
                if (!file.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
                    return;
                }
                // An image whose file already exists is never downloaded again.
                if (!file.exists()) {//if the image is not exists

                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    InputStream is = null;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();
                    // Only a 200 response yields a stream. Any other status returns without
                    // creating a file.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = httpConn.getInputStream();
                    }
                    if (is == null) {
                        return;
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    try {
                        while ((bufferLength = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, bufferLength);

                        }
                    } catch (Exception e) {
                        // A broken copy removes the file, so it is not taken as downloaded
                        // and the next open fetches it again.
                        fos.close();
                        file.delete();
                        throw e;
                    } finally {
                        httpConn.disconnect();
                    }

                    fos.close();


                    // The lists back the adapter, so they are changed only on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            File f=new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/"+imgname);
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));

                            if(prog.getVisibility() == View.VISIBLE){
                                prog.setVisibility(View.GONE);
                            }

                            if(noimgfound.getVisibility() == View.VISIBLE){
                                noimgfound.setVisibility(View.GONE);
                            }

                            // Recording the image lets the next onCreateView list it without a
                            // download.
                            database.insertbackground("Sunset", ""+imgname);

                            listview_name.add(imgname);




                        }
                    });

                } else {
                    //the image is already on the sd card
                    getActivity().runOnUiThread(new Runnable() {

                        // A file that is on storage but not recorded for this category is neither
                        // shown nor downloaded again.
                        @Override
                        public void run() {
                            //only show it if it is recorded in the database

                            if(database.checkbackground("Sunset", imageName) && !listview_name.contains(imageName)){
                                File f=new File(Environment.getExternalStorageDirectory()
                                        + "/Android/data/.pbe/background/"+imgname);

                                bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));

                                if(prog.getVisibility() == View.VISIBLE){
                                    prog.setVisibility(View.GONE);
                                }

                                if(noimgfound.getVisibility() == View.VISIBLE){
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


}

/*
 * Shows a slide image that the user steps through by tapping it, with the slide files kept in the
 * app cache directory. onCreateView counts cached files whose names start with "slide" and
 * compares now_dat with the LAST_SLIDES_UPDATE stamp. If the cache is fresh it shows the slide for
 * MainActivity's slide_id; otherwise it starts one download task per slide number, and each task
 * saves slideN.jpg and restamps the settings. The click handler reads only the cache and moves the
 * shared slide_id forward, wrapping from max_slides back to 1.
 */
package com.valnetra.radio_studio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BlankFragment2 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ImageView slider1;
    private Context mContext;

    public static BlankFragment2 newInstance(String param1, String param2) {
        BlankFragment2 fragment = new BlankFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BlankFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_blank2, container, false);
        MainActivity MAIN = (MainActivity) getActivity();
        String cachefolder = getActivity().getCacheDir().toString();
        slider1 = view.findViewById(R.id.slider1);

        // Falls back to 18000 when no slide download has been stamped yet; the value is mirrored
        // into MAIN.
        MAIN.LAST_SLIDES_UPDATE = MAIN.settings.getInt("LAST_SLIDES_UPDATE", 18000);

        String dirList = "";
        try{
            // The same filtered listing serves both the freshness count and the file list written
            // to the log.
            FilenameFilter slidesFilter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith("slide");
                }
            };
            File slidesDir = new File(cachefolder);
            File[] slides = slidesDir.listFiles(slidesFilter);
            for(int i=0;i<slides.length;i++){
                dirList = dirList+slides[i].getName()+", ";
            }

            Log.d("MyLogs", "LAST_SLIDES_UPDATE: "+MAIN.LAST_SLIDES_UPDATE+"  NOW: "+MAIN.now_dat);
            // Example: stamp 18000, now_dat 18001 and three slide files present reuse the cache;
            // now_dat 18002, or only two files, starts downloads.
            if ((MAIN.now_dat - MAIN.LAST_SLIDES_UPDATE <= 1) && slides.length >=3 ){
                Log.d("MyLogs", "Slider: Mustnt update");
                // The current MAIN.slide_id picks the file, so the position carries over between
                // views of this fragment.
                Drawable slide = Drawable.createFromPath(cachefolder + File.separator + "slide" + MAIN.slide_id + ".jpg");
                slider1.setImageDrawable(slide);
            }else{
                Log.d("MyLogs", "Slider: Start update");
                // Runs while i < max_slides, so with max_slides 5 it requests slide1.jpg through
                // slide4.jpg, one task each.
                for(int i=1;i<MAIN.max_slides;i++) {
                    // Base URL and file name are passed separately because the task reuses the
                    // name for the cache file; onPostExecute is empty, so new slides appear only
                    // through later taps.
                    new DownloadImageTask1(view.findViewById(R.id.logo1))
                            .execute(MAIN.APP_URL_RES, "slide" + i + ".jpg");
                }
            }
        }catch (Exception e){
            // Errors while listing or deciding are only logged, and the view is still returned
            // with its click listener attached below.
            Log.d("MyLogs", e.getMessage());
        }
        Log.d("MyLogs", "SlidesDirList: "+dirList);

        slider1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This advances slide_id until a cached slide is found that is large enough to
                // show, or every id has been tried once. slide_id wraps from max_slides back to 1.
                int mayshow=0;
                int tries=0;
                // The post-increment caps the search at max_slides passes, so a tap ends even when
                // no slide qualifies.
                while(mayshow==0 && tries++ < MAIN.max_slides) {
                    try {
                        File slidePath = new File(cachefolder + File.separator + "slide" + MAIN.slide_id + ".jpg");
                        // Integer division by 1024 means size > 1 needs at least 2048 bytes;
                        // smaller files are skipped as if missing.
                        int size = (int) (slidePath.length() / 1024);
                        if (slidePath.exists() && (size > 1)) {
                            Log.d("MyLogs", "LoadingCache: " + cachefolder + File.separator + "slide" + MAIN.slide_id + ".jpg");
                            Drawable slide = Drawable.createFromPath(cachefolder + File.separator + "slide" + MAIN.slide_id + ".jpg");
                            slider1.setImageDrawable(slide);
                            mayshow = 1;
                        } else {
                            Log.d("MyLogs", "not found: " + cachefolder + File.separator + "slide" + MAIN.slide_id + ".jpg");
                            if (MAIN.slide_id < MAIN.max_slides) {
                                MAIN.slide_id = MAIN.slide_id + 1;
                            } else {
                                MAIN.slide_id = 1;
                            }
                        }
                    }catch (Exception e) {
                        Log.e("MyLogs", e.getMessage());
                    }
                }
                // After the search, slide_id moves on once more so the next tap starts from the
                // following slide; with max_slides 4, showing slide4 sets it to 1.
                if( MAIN.slide_id < MAIN.max_slides ){
                    MAIN.slide_id = MAIN.slide_id + 1;
                }else{
                    MAIN.slide_id = 1;
                }
            }
        });


        return view;
    }
    /**
     * Each instance fetches one slide: urls[0] is the base URL and urls[1] is the file name.
     */
    private class DownloadImageTask1 extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        String sliderFolder;
        MainActivity MAIN = (MainActivity) getActivity();

        public DownloadImageTask1(ImageView bmImage) {
            this.bmImage = bmImage;
            sliderFolder = getActivity().getCacheDir().toString();
        }

        protected Bitmap doInBackground(String... urls) {
            // Example: "slide2.jpg" is appended to the base URL and also names the cache file
            // written below.
            String urldisplay = urls[0] + urls[1];
            Bitmap mIcon11 = null;
            try {
                try (InputStream in = new URL(urldisplay).openStream()) {
                    mIcon11 = BitmapFactory.decodeStream(in);
                }
                Log.d("MyLogs", "Try to download " + urldisplay);
                File photo = new File(sliderFolder + File.separator + urls[1]);
                try (OutputStream out = new FileOutputStream(photo)) {
                    mIcon11.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                }
                if (photo.exists()) {
                    Log.d("MyLogs", urls[1] + " saved");
                    SharedPreferences.Editor editor = MAIN.settings.edit();
                    // Every saved slide writes the same now_dat, so whichever task finishes last
                    // leaves the same stamp.
                    editor.putInt("LAST_SLIDES_UPDATE", MAIN.now_dat);
                    editor.apply();
                } else {
                    Log.d("MyLogs", urls[1] + " didnt save");
                }
            } catch (Exception e) {
                // A failed slide is only logged; the other tasks still run and the stamp depends
                // on any one of them succeeding.
                Log.e("MyLogs", e.getMessage());
                e.printStackTrace();
            }

            return mIcon11;
        }
        /**
         * The result is not displayed here; slides are shown from the cached files by the click
         * handler.
         */
        protected void onPostExecute(Bitmap result) {

        }
    }

}

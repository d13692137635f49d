/*
 * Shows a logo image inside the fragment, taken from the app cache when it is fresh enough and
 * downloaded otherwise. onCreateView compares MainActivity's now_dat with the stamp stored under
 * LAST_LOGO1_UPDATE and checks for logo1.jpg in the cache directory. When both checks pass, the
 * cached file is drawn at once; otherwise an AsyncTask fetches APP_URL_RES + "logo.php", saves it
 * as logo1.jpg, stores now_dat as the new stamp and then sets the bitmap on the ImageView.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BlankFragment1 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ImageView logo1;
    private Context mContext;

    /**
     * Arguments travel in a Bundle so the system can hand them back when it recreates the
     * fragment; onCreate reads them into mParam1 and mParam2.
     */
    public static BlankFragment1 newInstance(String param1, String param2) {
        BlankFragment1 fragment = new BlankFragment1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BlankFragment1() {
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

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blank1, container, false);
        // The host activity must be MainActivity; its settings, now_dat and APP_URL_RES are shared
        // with the download task below.
        MainActivity MAIN = (MainActivity) getActivity();
        String cachefolder = getActivity().getCacheDir().toString();
        logo1 = view.findViewById(R.id.logo1);

        // Falls back to 18000 when no download has been stamped yet, and mirrors the stored stamp
        // into MAIN.
        MAIN.LAST_LOGO1_UPDATE = MAIN.settings.getInt("LAST_LOGO1_UPDATE", 18000);
        Log.d("MyLogs", "LAST_LOGO1_UPDATE: "+MAIN.LAST_LOGO1_UPDATE+"  NOW: "+MAIN.now_dat);
        File IMGFILE = new File(cachefolder + File.separator + "logo1.jpg");
        // Example: stamp 18000 with now_dat 18002 gives 2, so an existing file is reused; now_dat
        // 18003 gives 3 and forces a new download.
        if ((MAIN.now_dat - MAIN.LAST_LOGO1_UPDATE <= 2) && IMGFILE.exists() ){
            Log.d("MyLogs", "Loading: "+cachefolder + File.separator + "logo1.jpg");
            Drawable logo = Drawable.createFromPath(cachefolder + File.separator + "logo1.jpg");
            logo1.setImageDrawable(logo);
        } else {
            // The fetch runs off the main thread; the view is returned empty and filled later in
            // onPostExecute.
            new DownloadImageTask1(view.findViewById(R.id.logo1))
                    .execute(MAIN.APP_URL_RES + "logo.php");
        }

        return view;
    }

    private class DownloadImageTask1 extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        String cachefolder;
        /**
         * Resolved when the task is constructed, which happens inside onCreateView while the
         * fragment is attached.
         */
        MainActivity MAIN = (MainActivity) getActivity();

        public DownloadImageTask1(ImageView bmImage) {
            this.bmImage = bmImage;
            cachefolder = getActivity().getCacheDir().toString();
        }

        /**
         * The stamp is written only after logo1.jpg exists, so a failed fetch keeps the old stamp
         * and the next view tries again.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                try (InputStream in = new URL(urldisplay).openStream()) {
                    mIcon11 = BitmapFactory.decodeStream(in);
                }
                File photo = new File(cachefolder + File.separator + "logo1.jpg");
                try (OutputStream out = new FileOutputStream(photo)) {
                    mIcon11.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                }
                if (photo.exists()) {
                    Log.d("MyLogs", "logo1.jpg saved");
                    SharedPreferences.Editor editor = MAIN.settings.edit();
                    editor.putInt("LAST_LOGO1_UPDATE", MAIN.now_dat);
                    editor.apply();
                }else{
                    Log.d("MyLogs", "logo1.jpg didnt save");
                }
            } catch (Exception e) {
                // Any failure in fetching, decoding or writing lands here, and whatever was
                // decoded, possibly null, is still returned.
                Log.e("MyLogs", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread with the bitmap from doInBackground.
            bmImage.setImageBitmap(result);
        }
    }
}

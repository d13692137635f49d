/*
 * Shows a contacts page in a WebView and sends a feedback form to the server. onCreateView loads
 * the cached HTML and its day stamp from the activity's SharedPreferences. If the stamp is more
 * than four days behind MainActivity.now_dat, UrlTask downloads the page, saves it with a new
 * stamp and shows it; otherwise the cached copy is shown at once. The send button checks the form
 * and passes its fields to SendTask, which posts them and shows the server's reply in a Snackbar.
 * Both tasks read settings and ids from the hosting MainActivity, so the fragment must be attached
 * to one.
 */
package com.valnetra.radio_studio;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FrContacts#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FrContacts extends Fragment
        {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private FloatingActionButton ButtonSend;
    private EditText nameField;
    private EditText emailField;
    private EditText feedbackField;
    private Spinner feedbackSpinner;

    private WebView cont_show;
    private String mParam1;
    private String mParam2;
    /**
     * HTML shown in cont_show: the saved copy or the resource default from onCreateView, replaced
     * by a fresh download in UrlTask.onPostExecute.
     */
    public String contact_html = "";

    /**
     * Downloads the page at the first argument's URL on a background thread; onPostExecute then
     * runs on the main thread, where it can save the result and touch the WebView.
     */
    private class UrlTask extends AsyncTask<String, Integer, String> {
        /**
         * Captured when the task is built, which happens in onCreateView while the fragment is
         * attached, so getActivity() returns the host there.
         */
        MainActivity MAIN = (MainActivity) getActivity();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {

            // Stays null if opening or reading fails, and onPostExecute treats that as a failed
            // fetch.
            String response = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                // Each line gets a newline appended, so the page keeps its line breaks: a body of
                // lines a and b becomes "a\nb\n".
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                response = sb.toString();
                Log.d("MyLogs", response);

            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Runs whether or not reading succeeded; the connection is null only when the URL
                // or openConnection threw first.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }
            publishProgress(1);
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // тут можем взять значения из MainActivity.class
            // A failed fetch gives null: the cached page and its stamp stay.
            if (result != null) {
                contact_html=result;
                // Saving today's day number makes any onCreateView within the next four days skip
                // the download.
                SharedPreferences.Editor editor = MAIN.settings.edit();
                editor.putInt("LAST_CONTACTS_UPDATE", MAIN.now_dat);
                editor.putString("CONTACTS", result);
                editor.apply();
            }
            // Runs even after a failed fetch, so the cached or resource default page is still
            // shown.
            cont_show.loadDataWithBaseURL(null, contact_html, "text/html; charset=utf-8", "UTF-8", null);
        }

    }

    public FrContacts() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FrContacts.
     */
    public static FrContacts newInstance(String param1, String param2) {
        // Arguments go through a Bundle instead of constructor parameters, so they survive the
        // system recreating the fragment through the empty constructor.
        FrContacts fragment = new FrContacts();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        View root = inflater.inflate(R.layout.contacts, container, false);
        final MainActivity MAIN = (MainActivity) getActivity();

        cont_show = root.findViewById(R.id.cont_show);
        cont_show.getSettings().setJavaScriptEnabled(true);
        // Scale 1 together with overview mode and a wide viewport zooms the page out to fit its
        // full width on screen.
        cont_show.setInitialScale(1);
        cont_show.getSettings().setLoadWithOverviewMode(true);
        cont_show.getSettings().setUseWideViewPort(true);
        cont_show.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        cont_show.setScrollbarFadingEnabled(false);

        ButtonSend = root.findViewById(R.id.ButtonSend);
        nameField = root.findViewById(R.id.EditTextName);
        emailField = root.findViewById(R.id.EditTextEmail);
        feedbackField = root.findViewById(R.id.feedbackField);
        feedbackSpinner = root.findViewById(R.id.SpinnerFeedbackType);

        // The stamp counts days in the same unit as now_dat; with no saved stamp the default 18000
        // is used.
        MAIN.LAST_CONTACTS_UPDATE = MAIN.settings.getInt("LAST_CONTACTS_UPDATE", 18000);
        // With nothing saved, the cont_html string resource is the fallback page.
        contact_html=MAIN.settings.getString("CONTACTS", getResources().getString(R.string.cont_html));
        // Example: a stamp of day 100 with now_dat 105 gives 5, which is over 4, so the page is
        // fetched; at now_dat 104 the cached copy is shown with no network use.
        if ((MAIN.now_dat - MAIN.LAST_CONTACTS_UPDATE) > 4) {
            // The address is the activity's resource base plus the contactsurl string; the page
            // appears only once onPostExecute runs.
            new UrlTask().execute(MAIN.APP_URL_RES+getString(R.string.contactsurl));
            Log.d("MyLogs", "Opening "+MAIN.APP_URL_RES+getString(R.string.contactsurl));
        } else {
            cont_show.loadDataWithBaseURL(null, contact_html, "text/html; charset=utf-8", "UTF-8", null);
            Log.d("MyLogs", "Opening local contact_html");
        }


        ButtonSend.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("MyLogs", "SendButton clicked ");

                        // Fields are read at click time, so edits made after the view was built
                        // are included.
                        String name = nameField.getText().toString();
                        String email = emailField.getText().toString();
                        String feedback = feedbackField.getText().toString();
                        String recipient = feedbackSpinner.getSelectedItem().toString();
                        // Each check marks its own field, so both errors can show at once; email
                        // is not checked and may be empty.
                        boolean error = false;
                        // Fewer than three characters fails: "Al" is rejected and "Ala" passes.
                        if (name.length() < 3) {
                            nameField.setError(getText(R.string.Cont2err));
                            error = true;
                        }

                        if (feedback.length() < 3) {
                            feedbackField.setError(getText(R.string.Cont4err));
                            error = true;
                        }

                        if (!error) {
                            String  url = MAIN.APP_URL_RES + "app_resp.php";
                            // Order matters: SendTask reads url, name, feedback, recipient and
                            // email as indexes 0 to 4.
                            new SendTask().execute(url, name, feedback,recipient,email);
                        }
                    }
                });
        return root;
    }

    /**
     * Posts the feedback form. Its result is either the server's reply body or a string starting
     * with ERROR, and onPostExecute uses that prefix to decide whether to clear the message.
     */
    private class SendTask extends AsyncTask<String, Integer, String> {
        MainActivity MAIN = (MainActivity) getActivity();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // Starts empty, so a 200 response with an empty body yields an empty string, which
            // counts as success.
            String result = "";
            String MYLOG_TAG="MyLogs";
            Log.d(MYLOG_TAG, "intask"+strings[1]+" send "+strings[2]+" to "+strings[3]);
            HttpURLConnection connection = null;
            try
            {
                //Create connection
                URL url = new URL(strings[0]);
                // User text is URL-encoded as UTF-8, so an & or = inside a message cannot split
                // the form fields; app_id and andr_id are appended without encoding.
                byte[] postData = ("api_pass=API_PASS_PLACEHOLDER&app_id="+MAIN.app_id+"&andr_id="+MAIN.andr_id
                        +"&name="+URLEncoder.encode(strings[1], "UTF-8")
                        +"&recipient="+URLEncoder.encode(strings[3], "UTF-8")
                        +"&feedback="+URLEncoder.encode(strings[2], "UTF-8")+
                        "&email="+URLEncoder.encode(strings[4], "UTF-8")).getBytes(StandardCharsets.UTF_8);
                // Content-Length must count the encoded bytes, not the characters: a Cyrillic
                // letter encodes to three bytes, because its two UTF-8 bytes each become a %XX
                // escape.
                int    postDataLength = postData.length;
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                // Redirects are not followed, so a redirect status is not 200 and produces the
                // error result.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                // try-with-resources closes the stream, which completes the body before the
                // response code is read.
                try( DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                    wr.write(postData);
                }

                //Send request
                int HttpResult =connection.getResponseCode();

                // Only 200 counts as success; any other code gives the ERROR text without reading
                // the body.
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which gives one line of text for
                        // the Snackbar.
                        result += line;
                    }
                    Log.d(MYLOG_TAG, "HTTP_OK :"+result);
                } else {
                    Log.d(MYLOG_TAG, "HTTP_ERR not connected");
                    result = "ERROR: not connected";
                }
            } catch (IOException e) {
                // Timeouts and connection failures end here and give the same ERROR text as a bad
                // status.
                e.printStackTrace();
                result = "ERROR: not connected";
            }
            finally
            {
                if(connection != null)
                {
                    connection.disconnect();
                }
            }
            publishProgress(1);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Shows the reply or the error text as it is; the action has no listener.
            Snackbar.make(getActivity().findViewById(android.R.id.content), result , Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.RED).setAction("Action", null).show();
            // The message is cleared once sent; after an error it stays to be sent again.
            if (!result.startsWith("ERROR")) {
                feedbackField.setText("");
            }
            }

    }
}

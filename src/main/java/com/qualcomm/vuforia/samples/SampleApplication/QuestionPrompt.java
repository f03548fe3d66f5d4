/*
 * Shows a survey question fetched from a server, posts the user's answer, then opens the Responses
 * screen with the answers the server sends back. onCreate reads the "Question" extra, derives a
 * second name from it, and starts BackgroundTaskGet only when a network is active.
 * BackgroundTaskGet posts that name and fills questionArray, and its onPostExecute shows the first
 * line and stores it in question. sendResponse starts BackgroundTaskSend, which posts the answer
 * together with question and both names, fills responsesArray, and on success launches Responses
 * and closes this screen. The tasks and the UI share these fields, so question holds fetched text
 * only after the get task has finished.
 */
package com.qualcomm.vuforia.samples.SampleApplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.vuforia.samples.VuforiaSamples.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class QuestionPrompt extends Activity{
    /**
     * Answer input; its keyboard Done action is routed to the submit button in onCreate.
     */
    EditText Response;
    Button submit;
    ImageButton backButton;

    /**
     * Text captured by sendResponse at the moment of submitting and handed to the send task as its
     * only argument.
     */
    String responseString;

    TextView promptTextView;
    TextView networkTextView;
    LinearLayout gifLayout;

    LinearLayout responseLayout;

    /**
     * Lines returned by the get task with "<br />" removed; only index 0 is used, as the question
     * text.
     */
    String[] questionArray;
    /**
     * Lines returned by the send task, passed whole to Responses as the "Responses" extra.
     */
    String[] responsesArray;

    /**
     * Set on the UI thread from questionArray[0] once the fetch succeeds; both sent to the server
     * and passed on to Responses.
     */
    String question;

    /**
     * Name read from the "Question" extra; it is posted to the server and also passed to Responses
     * as "Image", where it is looked up as a drawable name.
     */
    String questionDatabase;
    String responseDatabase;

    Activity current;

    GifView gifView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_prompt);

        //Set up gif image to be played as the page is loading
        gifLayout = (LinearLayout) findViewById(R.id.gif_layout);
        gifView = (GifView) findViewById(R.id.gif_view);
        // Hides the loading animation after a fixed 30000 ms (30 s), whether or not the question
        // has arrived.
        gifView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gifView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
            }
        }, 30000);

        Intent intent = getIntent();
        questionDatabase = intent.getStringExtra("Question");
        // Derived name, e.g. an extra of "q1" gives "q1_response".
        responseDatabase = intent.getStringExtra("Question") + "_response";

        //Check Network Connection
        networkTextView = (TextView) findViewById(R.id.networkTextView);
        promptTextView = (TextView) findViewById(R.id.promptTextView);
        responseLayout = (LinearLayout) findViewById(R.id.responseView);

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both checks are
        // needed.
        if (networkInfo != null && networkInfo.isConnected()) {
            networkTextView.setVisibility(View.GONE);
            getQuestion();
        }
        else {
            // Offline, only the network message stays visible and no request is made.
            promptTextView.setVisibility(View.GONE);
            responseLayout.setVisibility(View.GONE);
        }

        Response = (EditText) findViewById(R.id.responseText);
        Response.setImeOptions(EditorInfo.IME_ACTION_DONE);
        submit = (Button) findViewById(R.id.button);

        // Pressing Done on the keyboard clicks submit, so it behaves exactly like tapping the
        // button; returning true consumes the action.
        Response.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The fetch is asynchronous; the question appears only when the task's onPostExecute runs.
     */
    public void getQuestion() {
        BackgroundTaskGet backgroundTaskGet = new BackgroundTaskGet();

        backgroundTaskGet.execute("hi");
    }

    /**
     * The View parameter is not read. current is assigned after execute, but still before
     * onPostExecute reads it, because both run on the UI thread and this method returns first.
     */
    public void sendResponse(View view){
        responseString = Response.getText().toString();
        BackgroundTaskSend backgroundTaskSend = new BackgroundTaskSend();

        backgroundTaskSend.execute(responseString);

        //pointer to current activity
        current = this;
    }

    //Sends the response and retrieves all responses
    class BackgroundTaskSend extends AsyncTask<String,Void,String> {
        /**
         * Set in onPreExecute on the UI thread, which always runs before doInBackground.
         */
        String response_url;
        @Override
        protected void onPreExecute() {
            //Change this to correct name of php file
            response_url = "http://survey.example/insertResponse.php";
        }

        @Override
        protected String doInBackground(String... args) {
            String response = args[0];
            // Joins the four values with commas into one string, e.g. answer "yes", question "Q?",
            // name "q1" gives "yes,Q?,q1,q1_response".
            String variables = response + "," + question + "," + questionDatabase + "," + responseDatabase;
            String line;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(response_url);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The whole joined string is sent as a single URL-encoded form field named vars.
                String data = URLEncoder.encode("vars", "UTF-8") + "=" + URLEncoder.encode(variables, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();

                ArrayList<String> tempResp = new ArrayList<>();
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // Each response line becomes one array entry with "<br />" tags stripped.
                while ((line = rd.readLine()) != null) {
                    String withoutHTML = line.replaceAll("<br />", "");
                    tempResp.add(withoutHTML);
                }
                // Replaced only when the whole body was read; on an exception the previous value
                // stays.
                responsesArray = tempResp.toArray(new String[tempResp.size()]);

                rd.close();
                bufferedWriter.close();
                outputStream.close();
                httpURLConnection.disconnect();


                // An empty string signals success to onPostExecute; the exception paths fall
                // through to return null.
                return "";
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing was sent, e.g. the request failed
            if (result == null) {
                return;
            }
            Intent intent = new Intent(current, Responses.class);
            intent.putExtra("Question", question);
            intent.putExtra("Responses", responsesArray);
            intent.putExtra("Image", questionDatabase);

            // CLEAR_TOP removes activities above an existing Responses instance in the task
            // instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            current.startActivity(intent);
            // Closes the prompt so going back does not return to an already answered question.
            finish();
        }
    }

    //Retrieves the question
    class BackgroundTaskGet extends AsyncTask<String,Void,String> {
        String response_url;
        @Override
        protected void onPreExecute() {
            //Change this to correct name of php file
            response_url = "http://survey.example/getQuestion.php";
        }

        @Override
        protected String doInBackground(String... args) {
            String line;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(response_url);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Sends only the question name, as a form field named questionDatabase.
                String data = URLEncoder.encode("questionDatabase", "UTF-8") + "=" + URLEncoder.encode(questionDatabase, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();

                ArrayList<String> tempResp = new ArrayList<>();
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                while( (line = rd.readLine()) != null) {
                    String withoutHTML = line.replaceAll("<br />", "");
                    tempResp.add(withoutHTML);
                }
                rd.close();
                httpURLConnection.disconnect();

                // Assigned only when reading completed; after a failure it keeps its previous
                // value, null at first.
                questionArray = tempResp.toArray(new String[tempResp.size()]);
                bufferedWriter.close();
                // Returns null on every path, so onPostExecute decides by questionArray, not by
                // result.
                return null;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing was retrieved, e.g. the request failed
            if (questionArray == null || questionArray.length == 0) {
                return;
            }
            // Only the first returned line is treated as the question.
            promptTextView.setText(questionArray[0]);
            question = questionArray[0];
        }
    }


}

/*
 * Drives QuestionPrompt through Robolectric against a survey server that runs as a separate JVM
 * process, started once for the whole class. Each test opens the activity with a database name as
 * its Question extra and waits for its background tasks. It then checks the prompt text, the
 * Responses intent started after an answer, or what is shown when a send or the network fails. The
 * server keeps stored responses for the whole run, so any expected response list depends on what
 * other tests have sent to the same table.
 */
package com.qualcomm.vuforia.samples.SampleApplication;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.vuforia.samples.VuforiaSamples.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Talks to the survey server stand-in (stubs/SurveyServer.java), reached through the JVM's HTTP proxy setting
@RunWith(RobolectricTestRunner.class)
public class QuestionPromptTest {
    static final String SUNSET = "How does this sunset make you feel?";
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Port 0 lets the server pick a free port. Merging the error stream means that a startup
        // failure message is also what readLine gets.
        server = new ProcessBuilder(java, "stubs/SurveyServer.java", "0").redirectErrorStream(true).start();
        // Blocks until the server prints its start line, so no test runs before the server
        // listens.
        String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the last space-separated word of the start line, for example "... on port
        // 51234" gives 51234.
        System.setProperty("http.proxyPort", started.substring(started.lastIndexOf(' ') + 1));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // AsyncTask runs its tasks one after another: this one runs once the app's are done
    static void finishBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The latch only opens after every task queued before it, and the 10 seconds bound a
        // request that hangs.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Results that the finished tasks posted to the main thread run only when the paused main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static QuestionPrompt open(String database) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionPrompt.class).putExtra("Question", database);
        // setup() takes the activity through create, start and resume before its background work
        // is awaited.
        QuestionPrompt activity = Robolectric.buildActivity(QuestionPrompt.class, intent).setup().get();
        finishBackgroundTasks();
        return activity;
    }

    static String prompt(QuestionPrompt activity) {
        return ((TextView) activity.findViewById(R.id.promptTextView)).getText().toString();
    }

    // Answers the database's question and returns the intent that the prompt started
    static Intent answer(String database, String answer, boolean withDone) throws InterruptedException {
        QuestionPrompt activity = open(database);
        EditText responseText = activity.findViewById(R.id.responseText);
        responseText.setText(answer);
        if (withDone) {
            responseText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            activity.findViewById(R.id.button).performClick();
        }
        finishBackgroundTasks();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Responses.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void showsTheQuestionOfItsDatabaseOnly() throws Exception {
        assertEquals(SUNSET, prompt(open("sunset")));
        // For a database with no question, the server answers with an empty body, and the prompt
        // must stay empty.
        assertEquals("", prompt(open("unknown")));
    }

    @Test
    public void buttonSendsTheAnswerAndShowsAllResponses() throws Exception {
        // The first answer only fills the table, and the second intent must carry both answers,
        // oldest first.
        answer("sunset", "Calm", false);
        Intent responses = answer("sunset", "Warm", false);
        assertEquals(SUNSET, responses.getStringExtra("Question"));
        assertEquals("sunset", responses.getStringExtra("Image"));
        assertEquals(asList("Calm", "Warm"), asList(responses.getStringArrayExtra("Responses")));
    }

    @Test
    public void doneOnTheKeyboardSendsTheAnswer() throws Exception {
        Intent responses = answer("harbour", "The red one", true);
        assertEquals(asList("The red one"), asList(responses.getStringArrayExtra("Responses")));
    }

    @Test
    public void failedSendStaysOnThePrompt() throws Exception {
        QuestionPrompt activity = open("sunset");
        String port = System.getProperty("http.proxyPort");
        // Points the proxy at port 1 so the send is expected to fail. The finally block restores
        // the real port so later tests still reach the server.
        System.setProperty("http.proxyPort", "1");
        try {
            activity.findViewById(R.id.button).performClick();
            finishBackgroundTasks();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A failed send must neither finish the activity nor start Responses.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkSaysSoAndHidesTheGifAfter30Seconds() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity is built without a Question extra, and only the
        // network message and the gif should be visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        QuestionPrompt activity = Robolectric.buildActivity(QuestionPrompt.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.networkTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.promptTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.responseView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_layout).getVisibility());

        // idleFor moves the paused main looper's clock ahead by 30 seconds, running whatever was
        // posted for that time, and this must hide the gif.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, activity.findViewById(R.id.gif_layout).getVisibility());
    }
}

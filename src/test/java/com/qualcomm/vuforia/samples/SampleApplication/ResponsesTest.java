/*
 * Opens Responses with a fixed question, image name and response array, then checks the first
 * screen, the order of horizontal swipes, missing or empty arrays, and the back button. Each swipe
 * is a synthetic down and up touch pair sent to the activity and returns the response text shown
 * afterwards.
 */
package com.qualcomm.vuforia.samples.SampleApplication;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qualcomm.vuforia.samples.VuforiaSamples.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    Responses open(String... responses) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Responses.class)
                .putExtra("Question", "Why?")
                .putExtra("Image", "sunset")
                .putExtra("Responses", responses);
        return Robolectric.buildActivity(Responses.class, intent).setup().get();
    }

    static String swipe(Responses activity, float fromX, float toX) {
        // A down at fromX and an up at toX, 10 ms later at the same y, make one horizontal swipe.
        // A toX smaller than fromX swipes leftward.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 300, 0));
        return ((TextView) activity.findViewById(R.id.responseView)).getText().toString();
    }

    @Test
    public void showsTheNewestResponseAndSwipesRoundAll() {
        Responses activity = open("first", "second", "third");
        assertNotNull(activity.findViewById(R.id.backImage).getBackground());
        assertEquals("Why?", ((TextView) activity.findViewById(R.id.questionView)).getText().toString());
        assertEquals("third", ((TextView) activity.findViewById(R.id.responseView)).getText().toString());

        // With three responses the newest shows first. A leftward swipe from third wraps round to
        // first, a rightward one goes back to third, and another rightward one gives second.
        assertEquals("first", swipe(activity, 200, 100));
        assertEquals("third", swipe(activity, 100, 200));
        assertEquals("second", swipe(activity, 100, 200));
    }

    @Test
    public void withoutResponsesShowsNoneAndSwipesSafely() {
        // Both a missing extra (null) and an empty array must leave the text empty and let swipes
        // in either direction pass without throwing.
        for (String[] responses : new String[][] {null, {}}) {
            Responses activity = open(responses);
            assertEquals("", swipe(activity, 200, 100));
            assertEquals("", swipe(activity, 100, 200));
        }
    }

    @Test
    public void backButtonFinishes() {
        Responses activity = open("first");
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }
}

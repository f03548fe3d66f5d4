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

    Responses open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Responses.class)
                .putExtra("Question", "Why?")
                .putExtra("Image", "sunset")
                .putExtra("Responses", new String[] {"first", "second", "third"});
        return Robolectric.buildActivity(Responses.class, intent).setup().get();
    }

    static String swipe(Responses activity, float fromX, float toX) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 300, 0));
        return ((TextView) activity.findViewById(R.id.responseView)).getText().toString();
    }

    @Test
    public void showsTheNewestResponseAndSwipesRoundAll() {
        Responses activity = open();
        assertNotNull(activity.findViewById(R.id.backImage).getBackground());
        assertEquals("Why?", ((TextView) activity.findViewById(R.id.questionView)).getText().toString());
        assertEquals("third", ((TextView) activity.findViewById(R.id.responseView)).getText().toString());

        assertEquals("first", swipe(activity, 200, 100));
        assertEquals("third", swipe(activity, 100, 200));
        assertEquals("second", swipe(activity, 100, 200));
    }

    @Test
    public void backButtonFinishes() {
        Responses activity = open();
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }
}

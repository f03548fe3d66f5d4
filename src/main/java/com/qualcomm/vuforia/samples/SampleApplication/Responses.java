/*
 * Shows a question over a background image and one response at a time, cycled by horizontal
 * swipes. onCreate reads the "Question", "Image" and "Responses" extras, looks up the image name
 * as a drawable, and starts on the last response. onTouchEvent compares the x positions of the
 * press and the release to step backward or forward, wrapping at either end.
 */
package com.qualcomm.vuforia.samples.SampleApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.vuforia.samples.VuforiaSamples.R;

public class Responses extends Activity {
    String question;
    String imageName;
    String[] responsesArray;

    /**
     * Number of responses; at least 1 after onCreate.
     */
    int responseSize;
    /**
     * Index of the shown response, kept within 0..responseSize-1 by the wraparound in
     * onTouchEvent.
     */
    int backwardsCounter;

    TextView promptTextView;
    TextView responseTextView;
    LinearLayout linearLayout;

    ImageButton imageButton;

    /**
     * Touch positions at press and release; only the x values decide the swipe direction.
     */
    float x1, y1, x2, y2;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responses);

        Intent intent = getIntent();
        question = intent.getStringExtra("Question");
        imageName = intent.getStringExtra("Image");
        responsesArray = intent.getStringArrayExtra("Responses");
        // No responses were handed on: show an empty one
        if (responsesArray == null || responsesArray.length == 0) {
            // A one-element array keeps every index operation below valid when nothing was passed
            // on.
            responsesArray = new String[] {""};
        }

        responseSize = responsesArray.length;
        // Starts on the last response, e.g. 3 responses show index 2 first.
        backwardsCounter = responseSize - 1;

        promptTextView = (TextView) findViewById(R.id.questionView);
        responseTextView = (TextView) findViewById(R.id.responseView);

        linearLayout = (LinearLayout) findViewById(R.id.backImage);
        // getIdentifier returns 0 when no drawable has that name.
        linearLayout.setBackgroundResource(getResources().getIdentifier(imageName, "drawable", this.getPackageName()));

        promptTextView.setText(question);

        responseTextView.setText(responsesArray[backwardsCounter]);

        addListenerOnButton();
    }

    public void addListenerOnButton() {

        imageButton = (ImageButton) findViewById(R.id.backButton);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x1 = touchevent.getX();
                y1 = touchevent.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = touchevent.getX();
                y2 = touchevent.getY();

                // Finger moved right: step back one response, wrapping from 0 to the last, e.g.
                // with 3 responses 2→1→0→2.
                if (x1 < x2)
                {
                    if(backwardsCounter != 0)
                    {
                        backwardsCounter--;
                        responseTextView.setText(responsesArray[backwardsCounter]);
                    }
                    else
                    {
                        backwardsCounter = responseSize - 1;
                        responseTextView.setText(responsesArray[backwardsCounter]);
                    }

                }
                // Finger moved left: step forward, wrapping from the last to 0; equal x values
                // change nothing.
                if (x1 > x2)
                {
                    if(backwardsCounter != responseSize - 1)
                    {
                        backwardsCounter++;
                        responseTextView.setText(responsesArray[backwardsCounter]);
                    }
                    else
                    {
                        backwardsCounter = 0;
                        responseTextView.setText(responsesArray[0]);
                    }
                }
                break;
        }
        // Returns false even after handling, so the event is reported as not consumed.
        return false;
    }

}

/*
 * Draws the raw loading animation frame by frame. The time of the first draw marks the start, and
 * each draw shows the frame at the elapsed time modulo the animation's length. Calling invalidate
 * then asks for another draw, so the animation loops for as long as the view is shown.
 */
package com.qualcomm.vuforia.samples.SampleApplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.qualcomm.vuforia.samples.VuforiaSamples.R;

//Plays the loading gif (res/raw/loading.gif) while the page is loading
public class GifView extends View {
    Movie movie;
    long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        movie = Movie.decodeStream(getResources().openRawResource(R.raw.loading));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gif could not be decoded
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A length of 0 becomes 1, so the modulo below never divides by zero and the frame time
        // stays 0.
        int duration = Math.max(movie.duration(), 1);
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}

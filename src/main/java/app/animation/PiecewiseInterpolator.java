/*
 * Maps input strictly between 0 and 1 linearly between equally spaced samples in values, and
 * returns exactly 0 or 1 outside that range; values needs at least two samples.
 */
package app.animation;

import android.view.animation.Interpolator;

public abstract class PiecewiseInterpolator implements Interpolator {
    public final float step;
    public final float[] values;

    public PiecewiseInterpolator(float[] values2) {
        this.values = values2;
        this.step = 1.0f / ((float) (values2.length - 1));
    }

    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // With values {0, 0.5, 1}, input 0.75 gives position 1 and 0.5 + (0.25/0.5)*0.5 = 0.75;
        // the min keeps position+1 inside the array.
        int position = Math.min((int) (((float) (this.values.length - 1)) * input), this.values.length - 2);
        return this.values[position] + (((input - (((float) position) * this.step)) / this.step) * (this.values[position + 1] - this.values[position]));
    }
}

/*
 * Time interpolator that returns its input unchanged, giving linear animation progress; one shared
 * instance is created in the static initializer.
 */
package app.bridge;

import android.animation.TimeInterpolator;

public final class IdentityInterpolator implements TimeInterpolator {
    public static final IdentityInterpolator instance;

    public IdentityInterpolator() {
    }

    @Override
    public final float getInterpolation(float input) {
        return input;
    }

    static {
        instance = new IdentityInterpolator();
    }
}

// Stand-in for MPAndroidChart 3.0's Easing: the named easing curves (charts here draw at once, unanimated); see README
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear, EaseInOutQuad
    }
}

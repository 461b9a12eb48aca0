/*
 * Keeps a running circular mean of the last ten angles in radians. Each add puts the angle's sine
 * and cosine into the sums and takes out the oldest sample's terms once the window holds more than
 * ten.
 */
package com.jalbemex.frm.nmap.utils;

import java.util.ArrayDeque;

public class AngleFilter {
    /* 窗口大小 */
    private final int MAX_SAMPLES = 10;

    private ArrayDeque<Float> window;

    private float sinSum;
    private float cosSum;

    public AngleFilter()
    {
        this.window = new ArrayDeque<Float>();
    }

    public void add(float angle)
    {
        this.sinSum += (float)Math.sin(angle);
        this.cosSum += (float)Math.cos(angle);

        window.add(angle);
        if (window.size() > MAX_SAMPLES) {
            float remove = window.poll();
            this.sinSum = (float)(this.sinSum - Math.sin(remove));
            this.cosSum = (float)(this.cosSum - Math.cos(remove));
        }
    }

    public float average()
    {
        int n = this.window.size();
        // Before any add, both sums are zero and n is zero, so the result is NaN.
        return (float)Math.atan2(this.sinSum / n, this.cosSum / n);
    }
}

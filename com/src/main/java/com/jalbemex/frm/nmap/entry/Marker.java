/*
 * Wraps a POI together with a map label built from it, so the label sits at the POI's x, y and
 * zTop. Each constructor sets an int id from the hash of the current System.nanoTime() value
 * written as text. Equality and hash code depend on that id alone. The label is keyed either by
 * that id as text or by the caller's key, with a second point fixed at (0.5, 0.0).
 */
package com.jalbemex.frm.nmap.entry;

import android.graphics.Bitmap;

import com.jalbemex.common.model.POI;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapPointF;

/**
 * 类描述：地图标记点
 */
public class Marker {
    private int id;
    private POI poi;
    private RTMapLabel rtMapLabel;

    /**
     * 在地图上显示marker
     *
     * @param poi 设置标注点信息
     * @param pin 设置标注点图标
     */
    public Marker(POI poi, Bitmap pin) {
        this.poi = poi;
        // The id comes from the hash of the nanosecond time string, not from a counter, and is the
        // only thing equals and hashCode compare.
        this.id = (System.nanoTime() + "").hashCode();

        rtMapLabel = new RTMapLabel(pin, id + "", new RTMapPointF(poi.getX(), poi.getY(), poi.getzTop()), new RTMapPointF(0.5f, 0.0f));

    }

    /**
     * 在地图上显示marker
     *
     * @param poi 设置标注点信息
     * @param pin 设置标注点图标
     * @param key 设置标注点的唯一标识key
     */
    public Marker(POI poi, Bitmap pin, String key) {
        this.poi = poi;
        this.id = (System.nanoTime() + "").hashCode();
        // The caller's key only names the label, while the id is still time-based. A null key
        // becomes the text "null" through the string concatenation.
        rtMapLabel = new RTMapLabel(pin, key + "", new RTMapPointF(poi.getX(), poi.getY(), poi.getzTop()), new RTMapPointF(0.5f, 0.0f));
    }

    /**
     * 在地图上显示marker
     *
     * @param poi    设置标注点信息
     * @param normal 普通态图标
     * @param press  选中态图标
     */
    public Marker(POI poi, Bitmap normal, Bitmap press) {
        this.poi = poi;
        this.id = (System.nanoTime() + "").hashCode();
        // Normal and pressed icons share the same (0.5, 0.0) point, so switching state does not
        // shift the icon.
        rtMapLabel = new RTMapLabel(normal, press, "" + id, new RTMapPointF(poi.getX(), poi.getY(), poi.getzTop()), new RTMapPointF(0.5f, 0.0f), new RTMapPointF(0.5f, 0.0f));
    }

    /**
     * 在地图上显示marker
     *
     * @param poi    设置标注点信息
     * @param normal 普通态图标
     * @param press  选中态图标
     * @param key    设置标注点的唯一标识key
     */
    public Marker(POI poi, Bitmap normal, Bitmap press, String key) {
        this.poi = poi;
        this.id = (System.nanoTime() + "").hashCode();
        rtMapLabel = new RTMapLabel(normal, press, key + "", new RTMapPointF(poi.getX(), poi.getY(), poi.getzTop()), new RTMapPointF(0.5f, 0.0f), new RTMapPointF(0.5f, 0.0f));

    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Marker)) return false;
        Marker marker = (Marker) o;
        // Two markers for the same POI are unequal unless their ids match, because poi and label
        // are ignored here.
        return id == marker.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public POI getPoi() {
        return poi;
    }

    public RTMapLabel getRtMapLabel() {
        return rtMapLabel;
    }
}

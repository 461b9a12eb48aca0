/*
 * Copies a list of locations and turns it into a map polyline. Each constructor copies the points,
 * stores the width and, where given, the colour, then calls initLine. initLine takes a fresh id
 * from a counter shared by every Path and builds the line only when there are at least two points.
 * Constructors without a colour build a mode-based line, while constructors with a colour build an
 * RGBA line. Equality and hash code use the id only.
 */
package com.jalbemex.frm.nmap.entry;

import android.graphics.Color;

import com.jalbemex.core.model.Location;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类描述：地图路径线条
 */
public class Path {
    /**
     * The counter is shared across all instances, and incrementAndGet makes the first id 1 even
     * when paths are built on several threads.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    private RTMapPolyLine innerLine;
    private List<Location> points = new ArrayList<>();
    private int id;
    /**
     * Read only by the coloured branch of initLine, so the black default never affects the lines
     * built without a colour.
     */
    private int lineColor = Color.BLACK;
    private float lineWidth = 60;

    public Path(List<Location> points, float lineWidth) {
        this.points.clear();
        // addAll copies the elements, so later changes to the caller's list do not reach this
        // path. A null list throws here.
        this.points.addAll(points);
        this.lineWidth = lineWidth;
        initLine(true, false);
    }

    public Path(List<Location> points, boolean overlay, float lineWidth) {
        this.points.clear();
        this.points.addAll(points);
        this.lineWidth = lineWidth;
        initLine(true, overlay);
    }

    /**
     * 创建地图上的路径
     *
     * @param points    路径点list
     * @param lineColor 路径线条颜色，颜色值请参考android.graphics.Color
     * @param lineWidth 路径线条宽度
     */
    public Path(List<Location> points, int lineColor, float lineWidth) {
        this.points.clear();
        this.points.addAll(points);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        initLine(false, false);
    }

    /**
     * 创建地图上的路径
     *
     * @param points         路径点list
     * @param lineColor      路径线条颜色，颜色值请参考android.graphics.Color
     * @param lineWidth      路径线条宽度
     * @param overLayDisplay 是否在覆盖层上绘制
     */
    public Path(List<Location> points, int lineColor, float lineWidth, boolean overLayDisplay) {
        this.points.clear();
        this.points.addAll(points);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        initLine(false, overLayDisplay);
    }

    private void initLine(boolean isArrowLine, boolean isOverLay) {
        // The id is assigned even when no line is built, so equal-looking paths still differ.
        id = ids.incrementAndGet();
        // With zero or one point, innerLine stays null, and getInnerLine then returns null.
        if (points.size() > 1) {
            RTMapPointF[] pointFs = new RTMapPointF[points.size()];
            for (int k = 0; k < points.size(); k++) {
                Location p = points.get(k);
                // Only x and y are passed on, so the line has no per-point height.
                pointFs[k] = new RTMapPointF(p.getX(), p.getY());
            }
            if (isArrowLine) {
                int mode = RTMapPolyLine.normalLine_overlay;
                // The overlay mode is the default, and it is replaced by normal_line only when no
                // overlay is requested.
                if (!isOverLay) {
                    mode = RTMapPolyLine.normal_line;
                }
                innerLine = new RTMapPolyLine(pointFs, mode, lineWidth);
            } else {
                // The colour is split into channels. For example, Color.RED (0xFFFF0000) gives red
                // 255, green 0, blue 0, alpha 255.
                innerLine = new RTMapPolyLine(pointFs, isOverLay, lineWidth, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor), Color.alpha(lineColor));
            }
        }
    }

    public int getId() {
        return id;
    }

    public RTMapPolyLine getInnerLine() {
        return innerLine;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Path)) return false;
        Path path = (Path) o;
        return id == path.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

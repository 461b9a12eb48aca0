package com.jalbemex.frm.nmap.entry;

import android.graphics.Color;

import com.jalbemex.common.model.Fence;
import com.jalbemex.core.model.Location;
import com.solrotro.core.define.RTMapColor;
import com.solrotro.core.define.RTMapEnclosure;
import com.solrotro.core.define.RTMapPointF;

/**
 * 类描述：地图选区
 */
public class Region {
    private Fence fence;
    private RTMapEnclosure enclosure;
    /**
     * The default fill carries alpha 0x80, so it is half transparent. The six-digit border colour
     * parses as fully opaque.
     */
    private int solidColor = Color.parseColor("#806495ED");
    private int borderColor = Color.parseColor("#0000CD");
    private int borderWidth = 5;

    /**
     * The fence must be non-null, because createLRegion reads it straight away. The later null
     * guards can only matter if the fence is cleared afterwards.
     */
    public Region(Fence fence) {
        this.fence = fence;
        createLRegion();
    }

    public Region(Fence fence, int solidColor, int borderColor, int borderWidth) {
        this.fence = fence;
        this.solidColor = solidColor;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        createLRegion();
    }

    /**
     * Type 1 uses only the first point as the centre, plus the radius, and throws on an empty
     * point list. Type 2 uses every point. Any other type leaves the enclosure null.
     */
    private void createLRegion() {
        // 1: 圆形围栏, 2: 多边形围栏
        if (fence.getType() == 1) {
            float x = fence.getPoints().get(0).getX();
            float y = fence.getPoints().get(0).getY();
            enclosure = new RTMapEnclosure(new RTMapPointF(x, y),
                    fence.getRadius(),
                    new RTMapColor(Color.red(solidColor), Color.green(solidColor),
                            Color.blue(solidColor), Color.alpha(solidColor)),
                    new RTMapColor(Color.red(borderColor), Color.green(borderColor),
                            Color.blue(borderColor), Color.alpha(borderColor)),
                    borderWidth);
        } else if (fence.getType() == 2) {
            RTMapPointF[] points = new RTMapPointF[fence.getPoints().size()];
            for (int i = 0; i < points.length; i++) {
                Location l = fence.getPoints().get(i);
                points[i] = new RTMapPointF(l.getX(), l.getY());
            }
            enclosure = new RTMapEnclosure(points,
                    new RTMapColor(Color.red(solidColor), Color.green(solidColor),
                            Color.blue(solidColor), Color.alpha(solidColor)),
                    new RTMapColor(Color.red(borderColor), Color.green(borderColor),
                            Color.blue(borderColor), Color.alpha(borderColor)),
                    borderWidth);
        }
    }

    /**
     * Equality and hash delegate to the fence alone, so regions sharing a fence but drawn with
     * different colours are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Region)) return false;
        Region region = (Region) o;
        return fence != null ? fence.equals(region.fence) : region.fence == null;

    }

    @Override
    public int hashCode() {
        return fence != null ? fence.hashCode() : 0;
    }

    public Fence getFence() {
        return fence;
    }

    public RTMapEnclosure getEnclosure() {
        return enclosure;
    }

    public String getBuildid() {
        if (fence == null) {
            return null;
        }
        return fence.getBuildid();
    }

    public String getFloor() {
        if (fence == null) {
            return null;
        }
        return fence.getFloor();
    }

    public boolean isInRegion(float x, float y) {
        if (fence == null) {
            return false;
        }
        return fence.isInFence(x, y);
    }
}

/*
 * Copies one navigation point's position, floor, building, nearby POI and description into a
 * cloneable route node. The distance is divided by 1000, and the point's action code is folded
 * into a smaller set, with 8 forced for an end point. index and keyIndex come from the caller, not
 * from the point. Equality and hash code look only at x, y, action, floor and buildingId, so nodes
 * that differ only in distance, description or indices compare equal.
 */
package com.jalbemex.frm.nmap.entry;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.utils.RtmMath;

public class RouteNode implements Cloneable {
    private float x;
    private float y;
    /**
     * Holds the point's distance divided by 1000 after construction, or whatever setDistance last
     * stored.
     */
    private float distance;
    private int action;
    private String nearPoiName;
    private float nearPoiX;
    private float nearPoiY;
    private String description;
    private String floor;
    private String buildingId;
    private int index;
    private int keyIndex;

    public RouteNode(NavigatePoint point, int index, int keyIndex) {
        // Delegates with endPoint false, so the mapped action is kept.
        this(point, index, keyIndex, false);
    }

    public RouteNode(NavigatePoint point, int index, int keyIndex, boolean endPoint) {
        this.buildingId = point.getBuildId();
        this.floor = point.getFloor();
        //2d
        this.x = point.x;
        this.y = point.y;
        this.nearPoiX = point.getAroundPoiX();
        this.nearPoiY = point.getAroundPoiY();
        this.nearPoiName = point.getAroundPoiName();
        // The float divisor makes this fractional. For example, 2500 becomes 2.5f.
        this.distance = point.getDistance() / 1000.0f;
        // 将导航点的动作码归并为节点动作
        switch (point.getAction()) {
            // Codes 2–4 become 2, codes 5–7 become 3, and codes 8–11 become 4–7. Any other code,
            // including 0 and 1, becomes 1.
            case 2:
            case 3:
            case 4:
                this.action = 2;
                break;
            case 5:
            case 6:
            case 7:
                this.action = 3;
                break;
            case 8:
                this.action = 4;
                break;
            case 9:
                this.action = 5;
                break;
            case 10:
                this.action = 6;
                break;
            case 11:
                this.action = 7;
                break;
            default:
                this.action = 1;
                break;
        }
        // Applied after the switch, so an end point always gets action 8 whatever its own code
        // was.
        if (endPoint) {
            this.action = 8;
        }
        this.description = point.getDesc();
        this.index = index;
        this.keyIndex = keyIndex;
    }


    public float getNearPoiX() {
        return nearPoiX;
    }

    public float getNearPoiY() {
        return nearPoiY;
    }

    public String getNearPoiName() {
        return nearPoiName;
    }

    public void setNearPoiName(String nearPoiName) {
        this.nearPoiName = nearPoiName;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getDistance() {
        // The raw value is passed with scale 2 to RtmMath.toScaleNumber on each read, so the
        // stored field itself is never rounded.
        return RtmMath.toScaleNumber(distance, 2);
    }

    /**
     * Stores the value as given, with no division by 1000, unlike the constructor.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getAction() {
        return action;
    }


    public String getDescription() {
        return description;
    }

    public String getFloor() {
        return floor;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public int getIndex() {
        return index;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RouteNode)) return false;

        RouteNode routeNode = (RouteNode) o;

        if (Float.compare(routeNode.x, x) != 0) return false;
        if (Float.compare(routeNode.y, y) != 0) return false;
        if (action != routeNode.action) return false;
        // floor and buildingId are dereferenced directly, so a null value on this node throws
        // NullPointerException.
        if (!floor.equals(routeNode.floor)) return false;
        if (!buildingId.equals(routeNode.buildingId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. Both +0.0f and -0.0f compare equal to +0.0f
        // here, so both hash to 0.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + action;
        result = 31 * result + floor.hashCode();
        result = 31 * result + buildingId.hashCode();
        return result;
    }

    @Override
    protected RouteNode clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the primitives are duplicated, and the String fields
        // are shared. Implementing Cloneable keeps super.clone from throwing.
        return (RouteNode) super.clone();
    }

    @Override
    public String toString() {
        return "RouteNode{" +
                "x=" + x +
                ", y=" + y +
                ", distance=" + distance +
                ", action=" + action +
                ", nearPoiName='" + nearPoiName + '\'' +
                ", nearPoiX=" + nearPoiX +
                ", nearPoiY=" + nearPoiY +
                ", description='" + description + '\'' +
                ", floor='" + floor + '\'' +
                ", buildingId='" + buildingId + '\'' +
                ", index=" + index +
                ", keyIndex=" + keyIndex +
                '}';
    }
}

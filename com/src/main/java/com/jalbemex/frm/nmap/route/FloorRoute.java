/*
 * Groups navigation points under one floor name, in the order added; getNavigatePoints returns the
 * live list itself, not a copy.
 */
package com.jalbemex.frm.nmap.route;

import com.jalbemex.core.model.NavigatePoint;

import java.util.ArrayList;
import java.util.List;

public class FloorRoute {

    String floor;

    List<NavigatePoint> navigatePoints = new ArrayList<NavigatePoint>();

    public FloorRoute(String floor){
        this.floor = floor;
        navigatePoints.clear();
    }
    public void addNavigatePoint(NavigatePoint np){
        navigatePoints.add(np);
    }

    public List<NavigatePoint> getNavigatePoints(){
        return navigatePoints;
    }

}

package com.selmerix.view;

import android.graphics.Point;

import java.util.Comparator;

final class PointXComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        Point first = (Point)o1;
        Point second = (Point)o2;
        return first.x < second.x ? -1 : (first.x == second.x ? 0 : 1);
    }

}

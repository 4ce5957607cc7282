package com.cyrobex.track.helper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Computes a convex hull of map points using latitude as x and longitude as y, building a lower
 * and an upper chain over the sorted points.
 */
public class ConvexHullSorting
{
    /**
     * Orders by latitude, then by longitude for points with equal latitude.
     */
    private class XCompare implements Comparator<LatLng>
    {
        @Override
        public int compare(LatLng latLng, LatLng t1)
        {
            int c = Double.compare(latLng.latitude, t1.latitude);
            return c != 0 ? c : Double.compare(latLng.longitude, t1.longitude);
        }
    }

    // Calculate the cross product of the points.
    // Return true if we are turning right at point B.
    private boolean rightTurn(LatLng A, LatLng B, LatLng C)
    {
        return  (B.latitude - A.latitude) *
                        (C.longitude - A.longitude) -
                        (B.longitude - A.longitude)*
                        (C.latitude - A.latitude) >
                0.0;
    }

    // Computes the convex hull of the given points (at least 2), sorted by latitude,
    // and returns the lower hull followed by the upper hull.
    public ArrayList<LatLng> convexHullSorting(ArrayList<LatLng> listvAL)
    {
        // Sorts a shallow copy so the caller's list keeps its order.
        ArrayList<LatLng> in=(ArrayList<LatLng>)listvAL.clone();
        Collections.sort(in,new XCompare());
        int length=in.size();
        LatLng[] point_l =new LatLng[length];

        // Needs at least two points; with fewer, get(1) throws.
        point_l[0]=in.get(0);
        point_l[1]=in.get(1);

        int k=2;
        for (int i = 2; i < length; ++i)
        {
            point_l[k]=in.get(i);
            k++;
            // Drops the middle of the last three points until they make a strict right turn, so
            // collinear points are removed too.
            while (k > 2 && !rightTurn (point_l[k-3], point_l[k-2], point_l[k-1]))
            {
                point_l[k-2]=point_l[k-1];
                k--;
            }
        }

        LatLng[] point_u =new LatLng[length];

        point_u[0]=in.get(length-1);
        point_u[1]=in.get(length-2);

        int k2=2;
        for (int i = length-3; i >= 0; --i)
        {
            point_u[k2]=in.get(i);
            k2++;
            while (k2 > 2 && !rightTurn (point_u[k2-3], point_u[k2-2], point_u[k2-1]))
            {
                point_u[k2-2]=point_u[k2-1];
                k2--;
            }
        }

        ArrayList<LatLng> hull=new ArrayList<LatLng>();
        for(int i=0;i<k;i++)
            hull.add(point_l[i]);

        // Skips the first and last upper points, which are the last and first lower points.
        for(int i=1;i<k2-1;i++)
            hull.add(point_u[i]);

        return hull;
    }


}

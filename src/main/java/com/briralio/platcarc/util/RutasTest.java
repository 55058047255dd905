/*
 * Static factories that each build a new, fixed, ordered list of LatLng points (latitude first,
 * then longitude). No input or shared state is involved, so callers may change a returned list
 * freely. Entry counts differ from the number of distinct points because some points appear more
 * than once.
 */
package com.briralio.platcarc.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RutasTest {

    /**
     * Creates 13 points, but the list holds 14 entries because asf3 is added twice in a row.
     */
    public static ArrayList<LatLng> Ruta1(){
        ArrayList<LatLng> arreglo = new ArrayList<LatLng>();
        LatLng asf0 =new LatLng(-12.190317, -77.003696);
        LatLng asf1 =new LatLng(-12.189901, -77.004096);
        LatLng asf =new LatLng(-12.189576, -77.004375);
        LatLng asf2 =new LatLng(-12.189230, -77.00474);
        LatLng asf3 =new LatLng(-12.189587, -77.005105);
        LatLng asf4 =new LatLng(-12.190059, -77.005577);
        LatLng asf5 =new LatLng(-12.189755, -77.005792);
        LatLng asf6 =new LatLng(-12.189210, -77.005588);
        LatLng asf7 =new LatLng(-12.188686, -77.005406);
        LatLng asf8 =new LatLng(-12.189425, -77.003827);
        LatLng asf9 =new LatLng(-12.189624, -77.003173);
        LatLng asf10 =new LatLng(-12.189907, -77.002776);
        LatLng asf11 =new LatLng(-12.190278, -77.003071);

        // Entries follow the add calls rather than the declaration order of the variables, so edit
        // both when inserting a point.
        arreglo.add(asf0);arreglo.add(asf1);arreglo.add(asf);arreglo.add(asf2);
        arreglo.add(asf3);arreglo.add(asf3);arreglo.add(asf4);arreglo.add(asf5);
        arreglo.add(asf6);arreglo.add(asf7);arreglo.add(asf8);arreglo.add(asf9);
        arreglo.add(asf10);arreglo.add(asf11);

        return arreglo;
    }

    /**
     * Creates 17 points and returns 18 entries, with asf3 again added twice in a row.
     */
    public static ArrayList<LatLng> Ruta2(){
        ArrayList<LatLng> arreglo = new ArrayList<LatLng>();
        LatLng asf0 =new LatLng(-12.190341, -77.003168);
        LatLng asf1 =new LatLng(-12.190942, -77.003796);
        LatLng asf =new LatLng(-12.191393, -77.004257);
        LatLng asf2 =new LatLng(-12.191603, -77.004450);
        LatLng asf3 =new LatLng(-12.191798, -77.004701);
        LatLng asf4 =new LatLng(-12.192113, -77.004454);
        // asf4, asf5 and asf6 share one coordinate, so together with the doubled asf3 the list has
        // two runs of repeated positions.
        LatLng asf5 =new LatLng(-12.192113, -77.004454);
        LatLng asf6 =new LatLng(-12.192113, -77.004454);
        LatLng asf7 =new LatLng(-12.194808, -77.001825);
        LatLng asf8 =new LatLng(-12.194357, -77.001299);
        LatLng asf9 =new LatLng(-12.192878, -77.000677);
        LatLng asf10 =new LatLng(-12.191378, -77.00042);
        LatLng asf11 =new LatLng(-12.189857, -77.00145);
        LatLng asf12 =new LatLng(-12.189280, -77.002040);
        LatLng asf13 =new LatLng(-12.189574, -77.002469);
        LatLng asf14 =new LatLng(-12.189910, -77.002748);
        LatLng asf15 =new LatLng(-12.190277, -77.003091);

        arreglo.add(asf0);arreglo.add(asf1);arreglo.add(asf);arreglo.add(asf2);
        arreglo.add(asf3);arreglo.add(asf3);arreglo.add(asf4);arreglo.add(asf5);
        arreglo.add(asf6);arreglo.add(asf7);arreglo.add(asf8);arreglo.add(asf9);
        arreglo.add(asf10);arreglo.add(asf11);arreglo.add(asf12);arreglo.add(asf13);
        arreglo.add(asf14);arreglo.add(asf15);

        return arreglo;
    }

    /**
     * Creates 16 points and returns 17 entries, asf3 once more appearing twice.
     */
    public static ArrayList<LatLng> Ruta3(){
        ArrayList<LatLng> arreglo = new ArrayList<LatLng>();
        LatLng asf0 =new LatLng(-12.190906, -77.004786);
        LatLng asf1 =new LatLng(-12.190424, -77.005269);
        LatLng asf =new LatLng(-12.190099, -77.005602);
        LatLng asf2 =new LatLng(-12.190497, -77.006052);
        LatLng asf3 =new LatLng(-12.190812, -77.006739);
        LatLng asf4 =new LatLng(-12.191326, -77.007104);
        LatLng asf5 =new LatLng(-12.192479, -77.006996);
        LatLng asf6 =new LatLng(-12.193633, -77.007050);
        LatLng asf7 =new LatLng(-12.194388, -77.006288);
        LatLng asf8 =new LatLng(-12.195164, -77.005526);
        // asf9 has the same coordinate as asf8, so those consecutive entries coincide.
        LatLng asf9 =new LatLng(-12.195164, -77.005526);
        LatLng asf10 =new LatLng(-12.193989, -77.004228);
        LatLng asf11 =new LatLng(-12.193119, -77.005044);
        LatLng asf12 =new LatLng(-12.191840, -77.006170);
        LatLng asf13 =new LatLng(-12.191116, -77.005441);
        LatLng asf14 =new LatLng(-12.190497, -77.006095);

        // The final entry, asf14, is near asf2 but not equal to it, so the list does not end on an
        // earlier point.
        arreglo.add(asf0);arreglo.add(asf1);arreglo.add(asf);arreglo.add(asf2);
        arreglo.add(asf3);arreglo.add(asf3);arreglo.add(asf4);arreglo.add(asf5);
        arreglo.add(asf6);arreglo.add(asf7);arreglo.add(asf8);arreglo.add(asf9);
        arreglo.add(asf10);arreglo.add(asf11);arreglo.add(asf12);arreglo.add(asf13);
        arreglo.add(asf14);

        return arreglo;
    }
}

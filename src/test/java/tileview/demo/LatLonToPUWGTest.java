/*
 * Checks both public methods against three reference points: one on the central meridian, where
 * the easting must come out at exactly 500000, and one to the west and one to the east of it.
 */
package tileview.demo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reference points from PROJ (EPSG:4326 to EPSG:2180). */
public class LatLonToPUWGTest {

    @Test
    public void convertsOnWestAndEastOfTheCentralMeridian() {
        double[][] points = {
                // latitude, longitude, northing, easting
                {52.0, 19.0, 459309.209, 500000.000},
                {53.32, 14.64, 614960.320, 209734.165},
                {50.0, 23.0, 244636.291, 786541.928}};
        LatLonToPUWG puwg = new LatLonToPUWG();
        for (double[] p : points) {
            // Allows 5 cm in each coordinate.
            assertEquals(p[2], puwg.LatLonToPUWG_northing(p[0], p[1]), 0.05);
            assertEquals(p[3], puwg.LatLonToPUWG_easting(p[0], p[1]), 0.05);
        }
    }

}

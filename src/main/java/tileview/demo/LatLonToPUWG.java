/*
 * Each public method runs the whole projection in toPUWG and keeps one half of its {northing,
 * easting} pair, so asking for both coordinates computes the projection twice. The class holds no
 * state, and every constant below is computed once when the class loads.
 */
package tileview.demo;

/**
 * Converts WGS84 latitude and longitude in degrees to PUWG 1992 (EPSG:2180) metres: the transverse
 * Mercator projection of the GRS80 ellipsoid about the 19°E meridian, with scale 0.9993 on it,
 * false easting 500000 m and false northing -5300000 m. Krüger's series to the fourth order.
 */
public class LatLonToPUWG {

    private static final double A       = 6378137.0;              // GRS80 semi-major axis
    private static final double F       = 1 / 298.257222101;      // GRS80 flattening
    private static final double K0      = 0.9993;
    private static final double LAMBDA0 = Math.toRadians(19);
    private static final double FALSE_EASTING  = 500000;
    private static final double FALSE_NORTHING = -5300000;

    /**
     * Third flattening n, the variable in which Krüger's coefficients are expanded.
     */
    private static final double N  = F / (2 - F);
    /**
     * First eccentricity, used in the conformal latitude below.
     */
    private static final double E  = Math.sqrt(F * (2 - F));
    // Rectifying radius times the scale on the central meridian.
    private static final double KA = K0 * A / (1 + N) * (1 + N * N / 4 + Math.pow(N, 4) / 64);
    /**
     * Krüger's coefficients for the sine and cosine terms of orders 2, 4, 6 and 8, each truncated
     * after n to the fourth power.
     */
    private static final double[] ALPHA = {
            N / 2 - 2 * N * N / 3 + 5 * Math.pow(N, 3) / 16 + 41 * Math.pow(N, 4) / 180,
            13 * N * N / 48 - 3 * Math.pow(N, 3) / 5 + 557 * Math.pow(N, 4) / 1440,
            61 * Math.pow(N, 3) / 240 - 103 * Math.pow(N, 4) / 140,
            49561 * Math.pow(N, 4) / 161280};

    /** PUWG x: the northing in metres. */
    public double LatLonToPUWG_northing(double latitude, double longitude) {
        return toPUWG(latitude, longitude)[0];
    }

    /** PUWG y: the easting in metres. */
    public double LatLonToPUWG_easting(double latitude, double longitude) {
        return toPUWG(latitude, longitude)[1];
    }

    /**
     * Java's Math has no inverse hyperbolic tangent. The argument must lie strictly between -1 and
     * 1: at ±1, which is a pole, this gives an infinity.
     */
    private static double atanh(double z) {
        return 0.5 * Math.log((1 + z) / (1 - z));
    }

    /** Returns {northing, easting}. */
    private static double[] toPUWG(double latitude, double longitude) {
        double sinPhi = Math.sin(Math.toRadians(latitude));
        // Longitude measured from the 19°E central meridian, in radians.
        double dLambda = Math.toRadians(longitude) - LAMBDA0;
        // Conformal latitude, as its tangent.
        double t = Math.sinh(atanh(sinPhi) - E * atanh(E * sinPhi));
        // Gauss–Schreiber coordinates on the sphere: xi runs along the meridian and eta across it.
        // On the central meridian eta is 0.
        double xi = Math.atan2(t, Math.cos(dLambda));
        double eta = atanh(Math.sin(dLambda) / Math.sqrt(1 + t * t));
        double northing = xi;
        double easting = eta;
        // j runs from 1 to 4 and indexes ALPHA from zero, adding the term of order 2j to each
        // coordinate.
        for (int j = 1; j <= ALPHA.length; j++) {
            northing += ALPHA[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            easting += ALPHA[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        // For 52°N 19°E, dLambda and eta are 0, so every sinh term vanishes and the easting is
        // exactly 500000.
        return new double[] {KA * northing + FALSE_NORTHING, KA * easting + FALSE_EASTING};
    }

}

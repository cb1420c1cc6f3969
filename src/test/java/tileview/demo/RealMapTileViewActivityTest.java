/*
 * Drives the map screen through Robolectric, with shadow location and sensor managers standing in
 * for GPS and the compass. Native graphics mode makes drawing produce real pixels for the
 * tile-colour check. Each test opens the screen with or without location permission, feeds fixes
 * or sensor events, and runs the main looper forward. It then reads the marker's position, the
 * button visibilities, toasts and started intents. Marker positions are checked in view pixels
 * from the centre, derived from PUWG values through pixels() and the zoom cap parsed from the
 * start toast. The icon checks wait on a real thread, so they sleep in wall-clock time.
 */
package tileview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.qozix.tileview.TileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The map screen, with Robolectric's shadows in the phone's place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealMapTileViewActivityTest {

    private static final String GPS = LocationManager.GPS_PROVIDER;
    /** Inside the map, and off it. */
    private static final double[] ON_MAP = {53.32, 14.64};
    /**
     * OFF_MAP is the central-meridian point of LatLonToPUWGTest (459309 N, 500000 E). ON_MAP gives
     * 614960.320 N and 209734.165 E, as asserted below.
     */
    private static final double[] OFF_MAP = {52.0, 19.0};

    private Application app;
    /**
     * Shadows of the application's location and sensor managers: fixes and sensor events sent
     * through them reach whatever listeners are registered there.
     */
    private ShadowLocationManager locations;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Kept so that tests can pause, resume and destroy the same activity instance.
     */
    private ActivityController<RealMapTileViewActivity> controller;
    private RealMapTileViewActivity activity;
    /**
     * Found by position in the view tree in open(), not by id.
     */
    private TileView tileView;
    private ImageView marker;
    private View buttonCenter;
    private View buttonZglos;
    private View buttonLegenda;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Robolectric's sensor manager starts with no sensors. Without these two, a lookup of the
        // default accelerometer or magnetometer finds nothing and no compass listener can be
        // registered.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    private void open(boolean permitted) {
        if (permitted) {
            // Granting before the activity is built means its start-up checks already see the
            // permissions. Without the grant, it asks for them, as
            // asksForLocationAndStartsGpsOnlyAfterAGrant shows.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // setup() runs create, start and resume and lays the views out, so widths and heights are
        // known.
        controller = Robolectric.buildActivity(RealMapTileViewActivity.class).setup();
        activity = controller.get();
        // Every test depends on this child order: the TileView first and the button row second,
        // holding centre, zgłoś and legenda in that order, with the marker as the TileView's first
        // child.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        tileView = (TileView) screen.getChildAt(0);
        marker = (ImageView) tileView.getChildAt(0);
        ViewGroup buttons = (ViewGroup) screen.getChildAt(1);
        buttonCenter = buttons.getChildAt(0);
        buttonZglos = buttons.getChildAt(1);
        buttonLegenda = buttons.getChildAt(2);
    }

    /** Runs the slides to their end, and lets the 5000 ms between GPS updates pass. */
    private static void settle() {
        // The main looper is paused, so nothing runs until it is idled. idleFor advances its clock
        // and runs every task and animator frame that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private void fix(double[] latLon) {
        Location location = new Location(GPS);
        location.setLatitude(latLon[0]);
        location.setLongitude(latLon[1]);
        // Stamps the fix with the current clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        settle();
    }

    /** The zoom cap that the start toast tells: "... / 0.46x". */
    private float maxZoom() {
        // Example: a toast reading "... / 0.46x" is cut from just after the last "/ " up to its
        // final character, giving "0.46", which parses to 0.46.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // The shadow keeps the toast's text in a private field, so reflection reads it.
            String text = ReflectionHelpers.getField(shadowOf(toast), "text");
            if (text.endsWith("x")) {
                return Float.parseFloat(text.substring(text.lastIndexOf("/ ") + 2, text.length() - 1));
            }
        }
        // Fails the test when no toast ends in "x".
        throw new AssertionError("no zoom toast");
    }

    /** Map pixels at scale 1 of a PUWG point (easting, northing). */
    private static double[] pixels(double easting, double northing) {
        // Takes the fraction of the way from the north-west to the south-east corner, times 11580
        // horizontally and 8080 vertically. Northing falls as y grows, hence the reversed
        // subtraction. Callers pass coordYvalue first because it holds the easting (209734.165 for
        // ON_MAP).
        return new double[] {
                (easting - RealMapTileViewActivity.NORTH_WEST_LONGITUDE)
                        / (RealMapTileViewActivity.SOUTH_EAST_LONGITUDE - RealMapTileViewActivity.NORTH_WEST_LONGITUDE) * 11580,
                (RealMapTileViewActivity.NORTH_WEST_LATITUDE - northing)
                        / (RealMapTileViewActivity.NORTH_WEST_LATITUDE - RealMapTileViewActivity.SOUTH_EAST_LATITUDE) * 8080};
    }

    /** Asserts where the marker's point (its anchor -0.5, -0.9) stands from the view's centre. */
    private void assertMarkerFromCentre(double dx, double dy) {
        // Layout puts the marker's left edge at its point plus anchorX times its width, so the
        // point is left plus 0.5 widths; likewise top plus 0.9 heights. The 1.5 px tolerance
        // absorbs Math.round in layout and float arithmetic.
        assertEquals(dx, marker.getLeft() + 0.5 * marker.getWidth() - tileView.getWidth() / 2.0, 1.5);
        assertEquals(dy, marker.getTop() + 0.9 * marker.getHeight() - tileView.getHeight() / 2.0, 1.5);
    }

    /**
     * Only these two buttons depend on a usable fix; legenda stays visible throughout.
     */
    private void assertLocationButtons(int visibility) {
        assertEquals(visibility, buttonCenter.getVisibility());
        assertEquals(visibility, buttonZglos.getVisibility());
    }

    @Test
    public void opensAtTheFillScaleWithTheMarkerOffTheMap() {
        open(false);
        View content = activity.findViewById(android.R.id.content);
        // The TileView fills the whole content area.
        assertEquals(content.getWidth(), tileView.getWidth());
        assertEquals(content.getHeight(), tileView.getHeight());
        assertLocationButtons(View.GONE);
        assertEquals(View.VISIBLE, buttonLegenda.getVisibility());
        // Before any fix, the marker lies wholly left of the view.
        assertTrue(marker.getRight() < 0);
        assertTrue(maxZoom() > 0);

        // At the fill scale (under 0.125 here) the map covers the view, drawn from the 0.125 level's tiles.
        Bitmap drawn = Bitmap.createBitmap(tileView.getWidth(), tileView.getHeight(), Bitmap.Config.ARGB_8888);
        // Samples two opposite corners of the drawn view. Both must be within 6 per channel of the
        // tile colour, which shows the map covers the view from corner to corner.
        tileView.draw(new Canvas(drawn));
        int tile = Color.rgb(0xf6, 0xd5, 0xd5);
        for (int pixel : new int[] {drawn.getPixel(0, 0), drawn.getPixel(drawn.getWidth() - 1, drawn.getHeight() - 1)}) {
            assertEquals(Color.red(tile), Color.red(pixel), 6);
            assertEquals(Color.green(tile), Color.green(pixel), 6);
            assertEquals(Color.blue(tile), Color.blue(pixel), 6);
        }
    }

    @Test
    public void asksForLocationAndStartsGpsOnlyAfterAGrant() {
        open(false);
        // The request asks for fine location first, then coarse.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[1]);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // After a denial, no GPS listener may be registered.
        activity.onRequestPermissionsResult(123, asked, denied);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // Resuming after the denial does not ask again.
        Object request = shadowOf(activity).getLastRequestedPermission();
        // The same request object after a pause and a resume means no new request was made.
        controller.pause().resume();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // Granting in the shadow as well means any permission check the activity makes while
        // starting GPS passes.
        shadowOf(app).grantPermissions(asked);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(123, asked, granted);
        // Exactly one GPS listener, asking for updates every 5000 ms.
        assertEquals(1, locations.getLocationUpdateListeners(GPS).size());
        assertEquals(5000, locations.getLocationRequests(GPS).get(0).getIntervalMillis());
    }

    @Test
    public void hintsOnlyWhenGpsIsOn() {
        String hint = "Ustalam lokalizację. Wyjdź na otwartą przestrzeń.";
        locations.setProviderEnabled(GPS, false);
        open(false);
        // The first activity, opened with the provider off, shows no hint. The second, a new
        // instance opened with it on, does. showedToast searches every toast shown so far.
        assertFalse(ShadowToast.showedToast(hint));
        locations.setProviderEnabled(GPS, true);
        open(false);
        assertTrue(ShadowToast.showedToast(hint));
    }

    @Test
    public void aFixMovesTheMarkerAndOnlyTheFirstOnTheMapCentresIt() {
        open(true);
        fix(ON_MAP);
        // coordXvalue holds the northing and coordYvalue the easting.
        assertEquals(614960.320, activity.coordXvalue, 0.05);
        assertEquals(209734.165, activity.coordYvalue, 0.05);
        assertLocationButtons(View.VISIBLE);
        // The first fix on the map slides the view so the marker ends at the centre.
        assertMarkerFromCentre(0, 0);

        double[] first = pixels(activity.coordYvalue, activity.coordXvalue);
        // A second fix about 0.001° away does not recentre. The marker therefore moves from the
        // centre by the map-pixel difference times the scale, and that scale is the zoom cap the
        // first centring slid to.
        fix(new double[] {53.321, 14.641});
        double[] second = pixels(activity.coordYvalue, activity.coordXvalue);
        assertMarkerFromCentre((second[0] - first[0]) * maxZoom(), (second[1] - first[1]) * maxZoom());

        // A fix outside the map hides the location buttons again.
        fix(OFF_MAP);
        assertLocationButtons(View.GONE);
    }

    @Test
    public void gpsTurnedOffHidesTheButtonsAndTheMarker() {
        open(true);
        fix(ON_MAP);
        // Disabling the provider notifies the registered listener; settle lets the activity handle
        // it.
        locations.setProviderEnabled(GPS, false);
        settle();
        assertEquals("GPS jest wyłączony. Włącz dla pełnej funkcjonalności.", ShadowToast.getTextOfLatestToast());
        assertLocationButtons(View.GONE);
        // The stored position is reset to 0, and the marker goes back off the left edge.
        assertEquals(0, activity.coordXvalue, 0);
        assertTrue(marker.getRight() < 0);
    }

    @Test
    public void doMnieCentresOnlyAFixOnTheMap() {
        open(true);
        int toasts = ShadowToast.shownToastCount();
        buttonCenter.performClick();
        // With no fix yet, the button shows no toast at all.
        assertEquals(toasts, ShadowToast.shownToastCount());

        fix(OFF_MAP);
        buttonCenter.performClick();
        assertEquals("Jesteś poza obszarem mapy.", ShadowToast.getTextOfLatestToast());

        fix(ON_MAP);
        // Legenda first moves the view away, so that the later centring is actually tested. settle
        // lets each slide finish.
        buttonLegenda.performClick();
        settle();
        buttonCenter.performClick();
        settle();
        assertEquals("Jesteś tutaj!", ShadowToast.getTextOfLatestToast());
        assertMarkerFromCentre(0, 0);
    }

    @Test
    public void legendaCentresTheLegendAtTheMaxZoom() {
        open(true);
        fix(ON_MAP);
        buttonLegenda.performClick();
        settle();
        double[] position = pixels(activity.coordYvalue, activity.coordXvalue);
        // The legend point, given as easting 219256 and northing 620714, must end at the centre at
        // the zoom cap. The marker's offset from the centre is therefore the pixel difference
        // between position and legend, times that zoom.
        double[] legend = pixels(219256, 620714);
        assertMarkerFromCentre((position[0] - legend[0]) * maxZoom(), (position[1] - legend[1]) * maxZoom());
    }

    @Test
    public void zglosMailsTheRoundedPosition() {
        open(true);
        fix(ON_MAP);
        buttonZglos.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The subject carries the rounded northing and easting: 614960.320 becomes 614960 and
        // 209734.165 becomes 209734. Only the start is compared, since the body goes on.
        assertTrue(mail.getDataString().startsWith(
                "mailto:zgloszenia@mapa.example?subject=Zgłoszenie z aplikacji: 614960 209734&body=Chcę zgłosić"));
    }

    /** Device flat, turned the given degrees clockwise from magnetic north. */
    private void turnTo(double degrees) {
        double bearing = Math.toRadians(degrees);
        // Gravity along +z means the device lies face up. The field's horizontal part is (-20 sin
        // b, 20 cos b), and -40 is its downward part. Through SensorManager.getRotationMatrix and
        // getOrientation, these give an azimuth of atan2(sin b, cos b) = b.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer,
                new float[] {(float) (-20 * Math.sin(bearing)), (float) (20 * Math.cos(bearing)), -40}).build());
    }

    /** Lets the icon thread tick, runs what it posted to the UI thread, and checks the marker's image. */
    private void assertMarkerIcon(int expected) throws InterruptedException {
        // Up to 30 rounds of 100 ms, about 3 s of wall time. The icon thread is a real thread, so
        // the test must really sleep, then idle the looper to run what the thread posted.
        for (int wait = 0; wait < 30 && markerIcon() != expected; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, markerIcon());
    }

    private int markerIcon() {
        // ImageView's private field holding the id last passed to setImageResource.
        return ReflectionHelpers.getField(marker, "mResource");
    }

    @Test
    public void compassTurnsTheMarkerIcon() throws InterruptedException {
        // The compass works without location permission.
        open(false);
        turnTo(123);
        assertMarkerIcon(R.drawable.map_marker_normal_00012);
        turnTo(47);
        assertMarkerIcon(R.drawable.map_marker_normal_00005);
        turnTo(357);
        assertMarkerIcon(R.drawable.map_marker_normal_00000);
    }

    @Test
    public void pauseStopsGpsSensorsAndIconsAndResumeRestartsThem() throws InterruptedException {
        open(true);
        turnTo(123);
        assertMarkerIcon(R.drawable.map_marker_normal_00012);

        controller.pause();
        // After a pause there are no GPS listeners and no sensor registrations.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertFalse(sensors.hasListener(activity));
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        // These are the vectors turnTo(180) sends, delivered straight to the activity. If the icon
        // thread were still running, the icon would change within the 400 ms wait.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, -20, -40}).build());
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.map_marker_normal_00012, markerIcon());

        controller.resume();
        // Resume registers one GPS listener again, plus both sensors.
        assertEquals(1, locations.getLocationUpdateListeners(GPS).size());
        assertTrue(sensors.hasListener(activity, accelerometer));
        assertTrue(sensors.hasListener(activity, magnetometer));

        // Destroying the screen ends the icon thread.
        controller.pause().stop().destroy();
        // Waits up to 2 s for the thread to end; if it is still alive, the assertion fails.
        activity.iconRotator.join(2000);
        assertFalse(activity.iconRotator.isAlive());
    }

}

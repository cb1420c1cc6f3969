/*
 * Shows a tiled map in a TileView with one position marker that follows GPS fixes and turns with
 * the device's compass heading. onCreate builds the layout, caps the zoom from the screen's pixel
 * density, creates the location listener and the three buttons, and starts a background thread.
 * Every threadDelay ms that thread swaps the marker image on the UI thread to match
 * mCurrentDegree, which onSensorChanged keeps current from the accelerometer and magnetometer. The
 * location listener converts fixes through LatLonToPUWG into coordXvalue and coordYvalue, which
 * the buttons read. onResume and onPause start and stop the location and sensor listeners and
 * switch the thread between active and idle.
 */
package tileview.demo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qozix.tileview.TileView;

public class RealMapTileViewActivity extends TileViewActivity
        implements
        SensorEventListener
{

    /**
     * Read by the icon thread on the UI thread: while false, the marker image is left unchanged.
     * onPause clears it and onResume sets it.
     */
    public boolean AplikacjaAktywna                             = true;

    /**
     * Map bounds in the same units as the converted position. The LATITUDE pair bounds
     * coordXvalue, the value from LatLonToPUWG_northing, and the LONGITUDE pair bounds
     * coordYvalue. A point counts as on the map when 608613 < coordXvalue < 621918 and 202826 <
     * coordYvalue < 221894.
     */
    public static final double NORTH_WEST_LATITUDE              = 621918; // A x
    public static final double NORTH_WEST_LONGITUDE             = 202826; // A y
    public static final double SOUTH_EAST_LATITUDE              = 608613; // B x
    public static final double SOUTH_EAST_LONGITUDE             = 221894; // B y

    /**
     * Last converted position. Both stay 0 until the first fix and are set back to 0 when GPS is
     * turned off; the centre button treats coordXvalue 0 as having no position.
     */
    double coordXvalue = 0;
    double coordYvalue = 0;

    LocationListener locationListener;
    LocationManager  locationManager;

    double           coordGeoX;
    double           coordGeoY;

    /**
     * Cleared after the first in-bounds fix, so only that fix centres the map by itself.
     */
    boolean          pierwszaPozycja = true;

    //OTHER DATA INITIALIZING
    int                             mHeightPixels;
    int                             mWidthPixels;

    /**
     * Compass heading in degrees, from 0 up to but not including 360. onSensorChanged writes it
     * and the icon thread reads it.
     */
    private float mCurrentDegree                                = 0f;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    /**
     * Latest raw readings. getRotationMatrix needs one of each, so the Set flags keep the heading
     * from being computed until both sensors have reported.
     */
    private float[] mLastAccelerometer                          = new float[3];
    private float[] mLastMagnetometer                           = new float[3];

    private boolean mLastAccelerometerSet                       = false;
    private boolean mLastMagnetometerSet                        = false;

    private float[] mR                                          = new float[9];
    private float[] mOrientation                                = new float[3];

    /**
     * Sleep between icon updates: 200 ms while resumed, 10000 ms after onPause, so the idle thread
     * wakes rarely.
     */
    public int threadDelay                                      = 200;

    /**
     * Changes the marker icon. onDestroy interrupts it, which ends its loop.
     */
    Thread iconRotator;

    /**
     * Requested together, but onRequestPermissionsResult inspects only the first result, fine
     * location.
     */
    String[] permissions                                        = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.INTERNET};
    private final int REQUEST_CODE_ASK_PERMISSIONS              = 123;

    /**
     * Set when the user denies the request, so that onResume does not ask again.
     */
    private boolean odmowaUprawnien                             = false;

    /**
     * Stores the full screen size in mWidthPixels and mHeightPixels. It starts from the
     * app-visible metrics, then by reflection replaces them with the raw size on API 14 to 16 or
     * the real size on API 17 and up. If reflection throws, the earlier values stay.
     */
    private void setRealDeviceSizeInPixels()
    {

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Display size available to the app, without system decorations.
        mWidthPixels = displayMetrics.widthPixels;
        mHeightPixels = displayMetrics.heightPixels;

        // API 14-16: raw size through the hidden getRawWidth/getRawHeight methods.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
        {
            try
            {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            }

            catch (Exception ignored)
            {
            }

        }

        // API 17+: real size through getRealSize
        if (Build.VERSION.SDK_INT >= 17)
        {
            try
            {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            }
            catch (Exception ignored)
            {
            }

        }
    }

    /**
     * Shows a top toast only when the GPS provider is on. It needs no location permission, so it
     * can run before any permission is granted.
     */
    private void komunikatJesliProvLokWlaczony()
    {

        LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        boolean isGPSon = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

        if (isGPSon)
        {

            Toast toast = Toast.makeText(getApplicationContext(), "Ustalam lokalizację. Wyjdź na otwartą przestrzeń.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP,0,0);
            toast.show();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only the request made by startLocationCheck. On a grant it calls
        // startLocationCheck again, which now passes the permission check and registers for GPS
        // updates.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS)
        {

            // grantResults is empty when the request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startLocationCheck();
            }
            else if (grantResults.length > 0)
            {
                odmowaUprawnien = true;
            }

        }

    }

    /**
     * When fine or coarse location is granted, registers locationListener for GPS fixes at most
     * every 5000 ms, with no minimum distance. Otherwise it may ask for the permissions, and the
     * answer comes back through onRequestPermissionsResult. Any exception, including a
     * SecurityException from the registration, is caught and dropped, so a failure leaves the
     * marker where it is.
     */
    private void startLocationCheck() {

        try
        {
            if (
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            !=
                            PackageManager.PERMISSION_GRANTED
                            &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    !=
                                    PackageManager.PERMISSION_GRANTED)
            {

                // requestPermissions exists only from API 23. Below that no runtime request is
                // made. After a denial it is not made again.
                if (Build.VERSION.SDK_INT >= 23 && !odmowaUprawnien)
                {
                    requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
                }

            }

            else
            {

                // Są uprawnienia, zaczynamy szukać lokalizacji:
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);

            }


        } catch (Exception ex) {

            ex.getMessage();

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );

        RelativeLayout relativeLayout = new RelativeLayout(this);
        LinearLayout linearLayout                   = new LinearLayout(this);

        RelativeLayout.LayoutParams relativeLayoutParameters= new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        relativeLayout.setLayoutParams(relativeLayoutParameters);

        // Two separate converters are used: one for the northing call and one for the easting call
        // in the location listener. These locals shadow the coordGeoX and coordGeoY fields.
        final LatLonToPUWG coordGeoX                = new LatLonToPUWG();
        final LatLonToPUWG coordGeoY                = new LatLonToPUWG();

        final TileView tileView = new TileView( this );
        final ImageView buttonCenter                = new ImageView( this );
        buttonCenter.setImageResource(R.mipmap.domnie);
        ImageView buttonLegenda                     = new ImageView( this );
        buttonLegenda.setImageResource(R.mipmap.legenda);
        final ImageView buttonZglos                 = new ImageView( this );
        buttonZglos.setImageResource(R.mipmap.zglostomiejsce);

        // Full map size in pixels at scale 1. The detail levels give tile sets for 1/8, 1/4, 1/2
        // and full scale, each path pattern taking two tile indices.
        tileView.setSize( 11580, 8080 );
        tileView.setBackgroundColor( 0xffe7e7e7 );
        tileView.addDetailLevel(0.125f, "tiles/map/125/%d_%d.jpg" );
        tileView.addDetailLevel(0.25f, "tiles/map/250/%d_%d.jpg" );       //25%
        tileView.addDetailLevel( 0.5f, "tiles/map/500/%d_%d.jpg" );       //50%
        tileView.addDetailLevel( 1f, "tiles/map/1000/%d_%d.jpg" );        //100%

        // Anchor offsets are fractions of the marker size: half its width to the left and 90% of
        // its height up, so a point near the bottom centre of the image sits on the coordinate.
        tileView.setMarkerAnchorPoints(-.5f, -0.9f);
        // After defineBounds, marker and slide calls take map coordinates instead of pixels. x
        // runs from 202826 at the left to 221894 at the right, and y from 621918 at the top to
        // 608613 at the bottom. That is why coordYvalue is passed as x and coordXvalue as y.
        tileView.defineBounds( NORTH_WEST_LONGITUDE , NORTH_WEST_LATITUDE,  SOUTH_EAST_LONGITUDE, SOUTH_EAST_LATITUDE );   //borders

        // USTALANIE MAKSYMALNEGO ZOOMU W KONTEKŚCIE:
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen diagonal in inches, from pixels divided by dots per inch on each axis.
        double wi=dm.widthPixels/dm.xdpi;
        double hi=dm.heightPixels/dm.ydpi;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        double screenInches = Math.sqrt(x+y);

        // Speciale, w ten sposób zaokrąglę do 1 miejsca po przecinku
        screenInches = Math.round(10 * screenInches);
        // For example, 5.47 becomes round(54.7) = 55, then 5.5.
        screenInches = screenInches/10;

        double width= Math.pow( dm.widthPixels , 2);
        double height= Math.pow( dm.heightPixels , 2);
        // Diagonal in pixels, divided below by the rounded inches to get the density. For example,
        // 1080 by 1920 px gives about 2203 px; at 5.0 inches that is about 441 ppi, so
        // maxAllowedZoom is about 1.29.
        double screenRes = Math.sqrt(width+height);

        double ppi = screenRes/screenInches;
        final float maxAllowedZoom = (float) ppi / 341;  // mapa ma 341ppi

        // Shows the measured diagonal, pixel diagonal, density and zoom cap in a top toast.
        Toast toast2 = Toast.makeText(getApplicationContext(), String.valueOf(screenInches)+"inch / "+ String.valueOf((int) screenRes) +"px / "+String.valueOf((int) ppi) +"ppi / "+String.valueOf(maxAllowedZoom) +"x", Toast.LENGTH_SHORT);
        toast2.setGravity(Gravity.TOP,0,0);
        toast2.show();

        // Zoom may range from 0 up to the density-based cap, and the map opens at the lower limit.
        tileView.setScaleLimits(0f, maxAllowedZoom);

        tileView.setScale(0f);
        // Renders tiles 256 pixels beyond the visible area on each side.
        tileView.setViewportPadding(0x100);

        tileView.setShouldRenderWhilePanning( true );

        final ImageView marker = new ImageView(this);


        marker.setImageResource(R.drawable.map_marker_normal);
        // Placed at the field values, 0 and 0, until the first fix moves it.
        tileView.addMarker( marker, coordYvalue, coordXvalue, -0.5f, -0.9f );

        // Setting labels / text messages:
        TextView textViewInformacja               = new TextView(this);
        textViewInformacja.setBackgroundColor(Color.BLACK);
        textViewInformacja.setTextColor(Color.WHITE);
        textViewInformacja.setPadding(20, 20, 20, 20);


    // dla przycisków:

        relativeLayout.addView( tileView );
        relativeLayout.addView( linearLayout );

        linearLayout.addView(buttonCenter);
        linearLayout.addView(buttonZglos);
        linearLayout.addView(buttonLegenda);

        setContentView(relativeLayout);

        // The centre and report buttons stay hidden until a fix falls inside the map bounds; the
        // legend button is always shown.
        buttonCenter.setVisibility(View.GONE);
        buttonZglos.setVisibility(View.GONE);

        /**
         * buttonlayout positioning in the relativeLayout:
         * The buttonlayout must be at the bottom and in the middle
         */

        RelativeLayout.LayoutParams buttonLayoutParameters = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        buttonLayoutParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(buttonLayoutParameters);

        locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        locationListener   = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                // A fix is converted to map units, moves the marker, and shows or hides the centre
                // and report buttons depending on whether the point lies strictly inside the
                // bounds.
                coordXvalue = coordGeoX.LatLonToPUWG_northing(location.getLatitude(), location.getLongitude());
                coordYvalue = coordGeoY.LatLonToPUWG_easting(location.getLatitude(), location.getLongitude());
                tileView.moveMarker(marker, coordYvalue, coordXvalue);

                Log.d("Marker", "Marker Przesunięty");

                // Sprawdzam, czy współrzędne mieszczą się w mapie i odpowiednio ukrywam/pokazuję widok
                if (
                        (coordXvalue <= SOUTH_EAST_LATITUDE) | (coordXvalue >= NORTH_WEST_LATITUDE) |
                        (coordYvalue <= NORTH_WEST_LONGITUDE) | (coordYvalue >= SOUTH_EAST_LONGITUDE)
                   )
                {

                    // A point on or beyond any edge counts as outside; for example, coordYvalue
                    // exactly 202826 hides the buttons. The non-short-circuit | evaluates all four
                    // tests, with the same result as ||.
                    buttonCenter.setVisibility(View.GONE);
                    buttonZglos.setVisibility(View.GONE);

                }

                else
                {

                    buttonCenter.setVisibility(View.VISIBLE);
                    buttonZglos.setVisibility(View.VISIBLE);

                    // PRZESUNIĘCIE I WYŚRODKOWANIE MAPY NA TWOJĄ POZYCJĘ
                    // JEŻELI JEST TO PIERWSZY UŻYTY UCHWYT, CZYLI PRZED TYM NIE UDAŁO SIĘ USTALIĆ, GDZIE JESTEM, A TERAZ OTRZYMUJĘ POPRAWNE DANE
                    // WYKONUJĘ TO RAZ!
                    if (pierwszaPozycja)
                    {
                        tileView.slideToAndCenterWithScale(coordYvalue, coordXvalue, maxAllowedZoom);
                        pierwszaPozycja = false;
                    }

                }

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

                // Losing GPS resets the position to 0, hides both buttons and moves the marker to
                // 0,0, which the centre button then treats as having no position.
                Toast toast = Toast.makeText(getApplicationContext(), "GPS jest wyłączony. Włącz dla pełnej funkcjonalności.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP,0,0);
                toast.show();
                coordXvalue = 0;
                coordYvalue = 0;

                buttonCenter.setVisibility(View.GONE);
                buttonZglos.setVisibility(View.GONE);

                tileView.moveMarker(marker, coordYvalue, coordXvalue);

            }

        };

        // Also called from onResume, which runs right after onCreate.
        startLocationCheck();
        komunikatJesliProvLokWlaczony();                // BEZ SPRAWDZENIA STATUSU PERMISSIONS, WOLNO URUCHOMIĆ

        buttonCenter.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v)

                                            {

                                                // Does nothing while coordXvalue is 0 and shows a
                                                // toast when the last fix is outside the map.
                                                // Otherwise it slides to the fix at maxAllowedZoom.
                                                scaleView(v, 0.8f, 1);

                                                // Sprawdzam, czy nie jest 0,0:
                                                if (coordXvalue == 0)
                                                {
                                                    // DO NOTHING
                                                }

                                                else
                                                {

                                                    // Sprawdzam, czy przycisk nie był uruchomiony, gdy byliśmy poza mapą

                                                    if (
                                                            (coordXvalue <= SOUTH_EAST_LATITUDE) | (coordXvalue >= NORTH_WEST_LATITUDE) |
                                                                    (coordYvalue <= NORTH_WEST_LONGITUDE) | (coordYvalue >= SOUTH_EAST_LONGITUDE)
                                                            )
                                                    {

                                                        Toast toast = Toast.makeText(getApplicationContext(), "Jesteś poza obszarem mapy.", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.TOP,0,0);
                                                        toast.show();

                                                    }

                                                    // jeżeli pomyślnie przeszło, więc byliśmy na mapie, to przechodzimy do centrowania widoku
                                                    else
                                                    {

                                                        Toast toast = Toast.makeText(getApplicationContext(), "Jesteś tutaj!", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                                                        toast.show();

                                                        // przesuwa mapę na nowe współrzędne
                                                        tileView.slideToAndCenterWithScale(coordYvalue, coordXvalue, maxAllowedZoom);

                                                    }

                                                }

                                            }

                                        }

        );

        buttonLegenda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                scaleView(v, 0.8f, 1);

                // Slides to a fixed point that lies inside the map bounds and zooms to the cap.
                tileView.slideToAndCenterWithScale(219256, 620714, maxAllowedZoom);

            }

        });

        buttonZglos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                scaleView(v, 0.8f, 1);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The subject ends with the rounded coordXvalue and then coordYvalue; for example,
                // 615234.6 and 210000.2 become 615235 210000.
                Uri data = Uri.parse("mailto:"+"zgloszenia@mapa.example"+"?subject=" + "Zgłoszenie z aplikacji: "
                        + Math.round(coordXvalue) + " " +Math.round(coordYvalue) + "&body=" +
                        "Chcę zgłosić to ciekawe miejsce, albo mapa jest tutaj nieaktualna:" +
                        "\n(poniżej napisz kilka słów, o co chodzi)" +
                        "\n\n" );
                intent.setData(data);
                // Without a mail app there is nothing to open, and the tap does nothing.
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    ex.getMessage();
                }

            }

        });

        // Sensor listeners are registered in onResume, not here.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        iconRotator = new Thread()
        {
            // Kept between runs of the UI-thread Runnable; only the UI thread writes them.
            int symbolIkonyAzymutu;
            String przedrostekNazwyPlikuIkony;
            @Override
            public void run() {
                while(!isInterrupted()) {
                    try {
                        // The delay is read again on every pass, so a change made by onPause or
                        // onResume applies only after the current sleep ends.
                        Thread.sleep(threadDelay);
                        Log.d("Thread", "Wątek ruszył");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (AplikacjaAktywna)
                                {
                                    // Maps the heading to one of 36 icons in 10-degree steps. 347°
                                    // gives round(34.7) = 35, while 355° and up round to 36 and
                                    // wrap to 0.
                                    symbolIkonyAzymutu = Math.round(mCurrentDegree/10);
                                    if (symbolIkonyAzymutu == 36)
                                    {
                                        symbolIkonyAzymutu = 0;
                                    }

                                    // Pads the index to five digits: 4 becomes
                                    // map_marker_normal_00004 and 35 becomes
                                    // map_marker_normal_00035.
                                    if (symbolIkonyAzymutu <= 9)
                                    {
                                        przedrostekNazwyPlikuIkony = "map_marker_normal_0000";  //dla 0-9
                                    }

                                    else
                                    {
                                        przedrostekNazwyPlikuIkony = "map_marker_normal_000";   //dla 10-35
                                    }

                                    String nazwaPlikuIkony = przedrostekNazwyPlikuIkony + Integer.toString(symbolIkonyAzymutu);
                                    Log.d("Kompas", "nazwaPlikuIkony= " + nazwaPlikuIkony);

                                    // Looks the drawable up by name at run time, in this app's
                                    // package.
                                    int id = getResources().getIdentifier(nazwaPlikuIkony, "drawable", getPackageName());
                                    marker.setImageResource(id);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // sleep cleared the flag. Setting it again ends the loop.
                        interrupt();
                    }
                }
            }
        };

        // Started once per onCreate and stopped by onDestroy.
        iconRotator.start();
    }

    @Override
    public void onPause(){

        super.onPause();

        try
        {
            // Stops GPS updates while paused. removeUpdates can throw SecurityException, which is
            // caught and ignored.
            locationManager.removeUpdates( locationListener );
        }
        catch (SecurityException ex)
        {
            ex.getMessage();
        }

        // Stops compass updates, so mCurrentDegree keeps its last value until onResume registers
        // the sensors again.
        mSensorManager.unregisterListener(this, mAccelerometer);
        mSensorManager.unregisterListener(this, mMagnetometer);

        AplikacjaAktywna = false;
        // Idles the icon thread, but a sleep already in progress still finishes at its old length.
        threadDelay = 10000;

    }

    @Override
    public void onResume(){

        super.onResume();

        // Registers GPS updates again after onPause removed them, and asks for permission again
        // unless it was denied.
        startLocationCheck();

        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);

        AplikacjaAktywna = true;
        threadDelay = 200;


    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        iconRotator.interrupt();

    }

    public void scaleView(View v, float startScale, float endScale) {

        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setFillAfter(false);
        anim.setDuration(200);
        v.startAnimation(anim);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // An event refreshes the copy for its own sensor. Once both sensors have reported, the
        // heading is recomputed on every later event.
        if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;

        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;

        }
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            // The accelerometer and magnetic field readings give the rotation matrix, whose first
            // orientation value is the azimuth in radians, from -π to π.
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            float azimuthInRadians = mOrientation[0];
            // Adding 360 and taking the remainder maps the range to 0 up to 360: -90° becomes 270,
            // and 45° stays 45.
            mCurrentDegree = (float) (Math.toDegrees(azimuthInRadians) + 360) % 360;
            Log.d("Azymut z sensora", Float.toString(mCurrentDegree));



        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}

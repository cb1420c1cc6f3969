package tileview.demo;

import android.app.Activity;

/**
 * Base activity of the map screen.
 */
public class TileViewActivity extends Activity {

}

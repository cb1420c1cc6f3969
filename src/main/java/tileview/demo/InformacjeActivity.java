/*
 * Shows the informacje layout when the screen is created; beyond inflating it, the activity has no
 * logic of its own.
 */
package tileview.demo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Information screen: what the app shows and what the map screen's buttons do.
 */
public class InformacjeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.informacje);

    }

}

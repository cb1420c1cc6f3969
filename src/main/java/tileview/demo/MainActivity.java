/*
 * Shows the main screen from the main layout with three image buttons that fade in together. A tap
 * on any button first plays the short press animation from scaleView and then opens something. The
 * map button opens the map activity, the second button sends the portfolio address to whatever app
 * handles a VIEW intent, and the third opens the information activity.
 */
package tileview.demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ImageView buttonMapa                        = findViewById(R.id.show_map);
        ImageView buttonStrona                      = findViewById(R.id.show_stronawww);
        ImageView buttonInformacje                  = findViewById(R.id.show_informacje);

        buttonMapa.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            scaleView(v, 0.8f, 1);
                                startActivity(new Intent(MainActivity.this, RealMapTileViewActivity.class));

                        }

                    });

        buttonStrona.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            scaleView(v, 0.8f, 1);


                            Uri uri = Uri.parse("https://portfolio.example/");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(intent);
                        }

                    });

        buttonInformacje.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            scaleView(v, 0.8f, 1);
                            startActivity(new Intent(MainActivity.this, InformacjeActivity.class));

                        }

                    });

        // One AlphaAnimation object, from fully transparent to opaque, is shared by all three
        // buttons, so they fade in at the same time over 1500 ms.
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(1500);
        buttonMapa.startAnimation(animation1);
        buttonStrona.startAnimation(animation1);
        buttonInformacje.startAnimation(animation1);

    }

    /**
     * Plays a 200 ms scale from startScale to endScale around the view's own centre. With the
     * callers' 0.8 to 1, the button briefly shrinks to 80% and springs back.
     */
    public void scaleView(View v, float startScale, float endScale) {

        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        // With fill-after off, the view returns to its layout size when the animation ends instead
        // of staying at endScale.
        anim.setFillAfter(false);
        anim.setDuration(200);
        v.startAnimation(anim);

    }

}

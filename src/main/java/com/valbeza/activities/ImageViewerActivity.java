/*
 * Shows one image loaded by Glide from the string in the "src" extra and lets the user drag it
 * with a finger. Each touch event measures how far the image centre sits from the screen centre
 * and fades the layout background to match. Releasing far enough out finishes the activity;
 * otherwise the image animates back and the background turns opaque again.
 */
package com.valbeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valbeza.R;

public class ImageViewerActivity extends AppCompatActivity {

    String src;
    ImageView imageView;
    View view;
    private double screenCenterY;
    private double screenCenterX;
    private float yCoOrdinate;
    private float xCoOrdinate;
    private int alpha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        Intent intent = getIntent();
        src = intent.getStringExtra("src");
        imageView = findViewById(R.id.imageView);
        Glide.with(this).load(src).placeholder(R.drawable.abc_ab_share_pack_mtrl_alpha).into(imageView);
        view = findViewById(R.id.layout);
        view.getBackground().setAlpha(255);


        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        screenCenterX = (displayMetrics.widthPixels / 2);
        int statusHeight = getStatusBarHeight();
        int currentHeight = displayMetrics.heightPixels;

        // Example: on a 1080 x 1920 screen with a 63 px status bar, the centre is 540 by 928,
        // since 1857 / 2 is truncated.
        screenCenterY = (currentHeight - statusHeight) / 2;

        // Distance from the screen center to a corner; background is fully transparent there
        double maxScaleLength = Math.hypot(screenCenterX, screenCenterY);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Measured before this event's move is applied, so the fade lags one event behind
                // the finger.
                final double lastY = imageView.getY() + (imageView.getHeight() / 2);
                final double lastX = imageView.getX() + (imageView.getWidth() / 2);
                double scaleLength = Math.hypot(screenCenterX - lastX, screenCenterY - lastY);
                // Example: maxScaleLength is about 1073.7, truncated to 1073; an image centre 300
                // px away gives 76500 / 1073 = 71, so the background alpha becomes 184.
                alpha = (int) (scaleLength * 255.0) / (int) maxScaleLength;
                // At or beyond the corner distance alpha reaches 255, and the background keeps its
                // last value.
                if (alpha < 255) {
                    view.getBackground().setAlpha(255 - alpha);
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Offset between the view and the raw finger position, so the image keeps
                        // the grabbed point under the finger while moving.
                        xCoOrdinate = imageView.getX() - event.getRawX();
                        yCoOrdinate = imageView.getY() - event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Duration 0 moves the image at once.
                        imageView.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                        return true;
                    case MotionEvent.ACTION_UP:

                        // In the example above, 71 needs the centre about 299 px or more away from
                        // the screen centre.
                        if (alpha > 70) {
                            finish();
                            return false;
                        }
                        // Slides back over 100 ms to x 0 and vertically centred on screenCenterY.
                        imageView.animate().x(0).y((float) screenCenterY - (imageView.getHeight() / 2)).setDuration(100).start();
                        view.getBackground().setAlpha(255);
                        break;

                }
                return false;

            }
        });


    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name and returns 0 when it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }
}

/*
 * Shows the text of the asset agree2.txt as a scrolling terms page. Activity_login_01_intro opens
 * it and it returns there with a right-slide animation on both the on-screen and the system back
 * action.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lorvodor.msaber25.Daeduck.R;

import java.io.IOException;
import java.io.InputStream;

public class Activity_login_01_intro_02_agree extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_01_agree02);

        TextView textViewContent = (TextView) this.findViewById(R.id.desc);

        String agreement = ReadTextAssets();
        // Text longer than 40 lines scrolls inside the TextView, because the movement method
        // handles touch scrolling.
        textViewContent.setMaxLines(40);
        textViewContent.setVerticalScrollBarEnabled(true);
        textViewContent.setMovementMethod(new ScrollingMovementMethod());
        textViewContent.setText(agreement);
    }

    public void onBack(View view) {
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    /**
     * available() is used as the full file size and a single read fills the buffer. The bytes are
     * decoded with the platform default charset. A failing open or read is rethrown unchecked and
     * stops onCreate.
     */
    public String ReadTextAssets() {
        try {
            InputStream is = getAssets().open("agree2.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Shows the launcher icon centred on a white full-screen view, then after two seconds finishes
 * itself with a fade transition, revealing whatever activity lies beneath it.
 */
package com.fenberel.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 启动页：盖在首页上，短暂显示后自行淡出关闭
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_launcher);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setBackgroundColor(Color.WHITE);
        setContentView(logo);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // Must follow finish() so these animations replace the default closing transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 2000);
    }
}

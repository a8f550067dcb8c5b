/*
 * Drives the shared Publisher from Publisher.get() from a screen of buttons. Three buttons start a
 * publish job of type DYNAMIC_IMAGE, STATIC_IMAGE or VIDEO with the container layout, one cancels
 * it, and the others open HomeTabActivity or LoginActivity. Each job's listener mirrors progress
 * into progressbar and shows the result message and success flag in a toast. onCreate also has
 * Glide load three remote GIFs into the image views.
 */
package com.elneza.pps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.publish.Publisher;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView gifView;
    ImageView gifView1;
    ImageView gifView2;
    ProgressBar progressbar;
    LinearLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.publish_img).setOnClickListener(this);
        findViewById(R.id.publish_mp4).setOnClickListener(this);
        findViewById(R.id.publish_gif).setOnClickListener(this);
        findViewById(R.id.home_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        progressbar=(ProgressBar)findViewById(R.id.progressbar);
        gifView=(ImageView)findViewById(R.id.gif);
        gifView1=(ImageView)findViewById(R.id.gif1);
        gifView2=(ImageView)findViewById(R.id.gif2);
        // Glide loads asynchronously and ties each request to this activity's lifecycle, so each
        // image appears once it has downloaded.
        Glide.with(this).load("http://qq.yh31.com/tp/zr/zr335.gif").into(gifView);
        Glide.with(this).load("http://qq.yh31.com/tp/zr/zr332.gif").into(gifView1);
        Glide.with(this).load("http://qq.yh31.com/tp/zr/zr338.gif").into(gifView2);
        container=(LinearLayout)findViewById(R.id.container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                // Cancel goes to the same Publisher object that the start buttons use.
                Publisher.get().cancel();
                break;
            case R.id.publish_gif:
                // Starts a DYNAMIC_IMAGE job with 5000 and the container layout; the VIDEO button
                // passes the same number, while STATIC_IMAGE passes -1.
                Publisher.get().start(new Publisher.PublishListener() {
                    @Override
                    public void onResult(boolean success,String msg) {
                        // The toast text is the message, then " : ", then true or false.
                        Toast.makeText(MainActivity.this,msg+" : "+success,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgressChanged(int progress) {
                       // The bar shows progress exactly as the publisher reports it, measured
                       // against the bar's own maximum.
                       progressbar.setProgress(progress);
                    }
                },container, 5000, Publisher.Type.DYNAMIC_IMAGE);
                break;
            case R.id.publish_img:
                Publisher.get().start(new Publisher.PublishListener() {
                    @Override
                    public void onResult(boolean success,String msg) {
                        Toast.makeText(MainActivity.this,msg+" : "+success,Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onProgressChanged(int progress) {
                        progressbar.setProgress(progress);
                    }
                },container, -1, Publisher.Type.STATIC_IMAGE);
                break;
            case R.id.publish_mp4:
                Publisher.get().start(new Publisher.PublishListener() {
                    @Override
                    public void onResult(boolean success,String msg) {
                        Toast.makeText(MainActivity.this,msg+" : "+success,Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onProgressChanged(int progress) {
                        progressbar.setProgress(progress);
                    }
                },container, 5000, Publisher.Type.VIDEO);
                break;
            case R.id.home_btn:
                // Opens the tabbed home screen without finishing this one.
                startActivity(new Intent(this,HomeTabActivity.class));
                break;
            case R.id.login_btn:
                Intent login = new Intent(this, LoginActivity.class);
                startActivity(login);
            default:
                break;
        }
    }
}

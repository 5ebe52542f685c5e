package com.adnan.naeem.gcbygrammatically;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.adnan.naeem.grammerchecktextgears.R;

/**
 * Opened by UploadTask after a download: shows the path of the saved file, given in the extra
 * "path".
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.path_text)).setText(getIntent().getStringExtra("path"));
    }
}

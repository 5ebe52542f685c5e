/*
 * Gets a Dropbox OAuth2 token and then hands off to ListDropBoxFiles. If SharedPreferences already
 * hold a token, onCreate skips sign-in. Otherwise it starts the Dropbox auth flow at once.
 * onResume runs again when the user returns from that flow: it stores the token that
 * Auth.getOAuth2Token returns and opens the file list. ListDropBoxFiles and UploadTask read the
 * same preferences file and "access-token" key.
 */
package torrevan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.adnan.naeem.gcbygrammatically.Fonts_Class;
import com.adnan.naeem.grammerchecktextgears.R;
import com.dropbox.core.android.Auth;

public class LoginActivity extends AppCompatActivity {
    String action,path,name;
    String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_drop_box);

        Fonts_Class fc=new Fonts_Class(this);
        ((Button)findViewById(R.id.sign_in_button)).setTypeface(fc.avenir_black);
        SharedPreferences prefs = getSharedPreferences("com.ocrtextrecognitionapp", Context.MODE_PRIVATE);
        // The default "" lets equals run without a null check, and a stored empty string counts as
        // no token.
        String accessToken = prefs.getString("access-token", "");
        token=accessToken;
        if(!accessToken.equals("")) {
            startActivity(new Intent(this,ListDropBoxFiles.class));
            finish();
        }
        else
        {
            // Auth starts as soon as the screen opens with no token. The sign-in button only
            // starts it again.
            Auth.startOAuth2Authentication(LoginActivity.this, getString(R.string.APP_KEY));
        }
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Auth.startOAuth2Authentication(getApplicationContext(), getString(R.string.APP_KEY));

            }
        });
    }
    public void drop_click(View view){
        // Relaunches this same activity, whose onCreate checks the stored token again and may
        // start auth.
        startActivity(new Intent(LoginActivity.this,LoginActivity.class));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate. Only a non-null token from the auth flow leads on
        // to the file list.
        getAccessToken();
    }
    public void getAccessToken() {
        String accessToken = Auth.getOAuth2Token(); //retrieve Access Token
        if (accessToken != null) {
            //Store accessToken in SharedPreferences
            SharedPreferences prefs = getSharedPreferences("com.ocrtextrecognitionapp", Context.MODE_PRIVATE);
            prefs.edit().putString("access-token", accessToken).apply();

            startActivity(new Intent(this,ListDropBoxFiles.class));
            finish();
        }
    }

}

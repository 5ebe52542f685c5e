package torrevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.adnan.naeem.gcbygrammatically.Fonts_Class;
import com.adnan.naeem.grammerchecktextgears.R;

import java.util.ArrayList;

/**
 * Shows one Dropbox folder. currentUri holds that folder's path, "" or null at the root.
 */
public class ListDropBoxFiles extends AppCompatActivity {

    /**
     * UploadTask's click handler appends each folder path as the user opens it.
     */
    public ArrayList<String> paths;
    int numberOfBackPress;

    public ArrayList<String> getPaths() {
        return paths;
    }

    String currentUri;
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public String getCurrentUri() {
        return currentUri;
    }

    public void setCurrentUri(String currentUri) {
        this.currentUri = currentUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_drop_box_files);
        setSupportActionBar(findViewById(R.id.my_bar));
        TextView tv=findViewById(R.id.title_text);
        tv.setText("Dropbox Files");
        tv.setTypeface(new Fonts_Class(this).avenir_black);

      // Lists the root on start. A missing token reaches DropboxClient.getClient as null.
      new UploadTask(DropboxClient.getClient(retrieveAccessToken()), getApplicationContext(),"",this).execute();
         paths=new ArrayList<>();
    }


    /**
     * Returns null when nothing is stored. LoginActivity writes the token under the same
     * preferences name and key.
     */
    private String retrieveAccessToken() {
        //check if ACCESS_TOKEN is stored on previous app launches
        SharedPreferences prefs = getSharedPreferences("com.ocrtextrecognitionapp", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            Log.d("AccessToken Status", "No token found");
            return null;
        } else {
            //accessToken already exists
            Log.d("AccessToken Status", "Token exists");
            return accessToken;
        }
    }

    @Override
    public void onBackPressed() {
        numberOfBackPress++;
        String parentPath="";
        String currentPath = getCurrentUri();

        // go up one level by cutting the current path at its last slash
        if (currentPath != null  && currentPath.length() > 0) {

            // Example: "/a/b" becomes "/a", then "".
            int index = currentPath.lastIndexOf("/");

            if (index != -1) {
                parentPath = currentPath.substring(0, index);
            }
        }
        if(!parentPath.equals("")) {
            Toast.makeText(this, parentPath, Toast.LENGTH_SHORT).show();
        }
        // Lists the parent folder. With parentPath empty, this lists the root again.
        new UploadTask(DropboxClient.getClient(retrieveAccessToken()), getApplicationContext(),parentPath,this).execute();
        setCurrentUri(parentPath);
        // Back leaves the activity only at the root. Otherwise it navigates up one level.
        if(currentPath==null || currentPath.equals("")){


            finish();
            super.onBackPressed();

        }
    }
}

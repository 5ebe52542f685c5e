/*
 * Lists one Dropbox folder in the background and wires the result into the ListDropBoxFiles
 * screen. doInBackground gathers every page for path into result. onPostExecute runs on the UI
 * thread and sets a FilesFoldersAdapter on the list, plus a click handler. For a tapped folder,
 * the handler starts a new task. For a tapped .txt, .pdf, .doc or .docx file, it downloads the
 * file on its own thread into Gramatically on external storage, then opens MainActivity with the
 * local path. result is shared by the background step, the click handler and the download thread.
 */
package torrevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.adnan.naeem.gcbygrammatically.MainActivity;
import com.adnan.naeem.grammerchecktextgears.R;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderContinueErrorException;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

public class UploadTask extends AsyncTask {

    /**
     * Folder clicks cast this to ListDropBoxFiles, and its layout must hold filesfolderslist and
     * progress_2. Its paths list must already exist when the user taps.
     */
    Activity callingOne;
    ProgressBar pb;
    private DbxClientV2 dbxClient;
    private File file;
    private Context context;
    Handler handler;
    /**
     * Entry i of metadataPaths is the lower-cased path of result entry i, because both are filled
     * in the same loop. This lets a click position index either one.
     */
    ArrayList<String> metadataPaths;
    ProgressBar progress1;
    /**
     * After a run, result is either the merged listing of all pages or null after a DbxException.
     */
    ListFolderResult result;
    /**
     * "" lists the root. For a folder click, this is the folder's lower-cased path with "/"
     * appended.
     */
    String path;
    UploadTask(DbxClientV2 dbxClient, Context context,String path,Activity activity) {
        this.dbxClient = dbxClient;
        this.context = context;
       this.path=path;
        callingOne=activity;
        handler=new Handler();


    }
    public UploadTask() {

    }
    @Override
    protected Object doInBackground(Object[] params) {
        try{
            // With path null, no listing call is made and result keeps its current value.
            if(path!=null) {
                result = dbxClient.files().listFolder(path);
            }
            metadataPaths =new ArrayList<String>();
            ArrayList<Metadata> entries = new ArrayList<>();

            // Pages with the cursor until getHasMore is false. metadataPaths and entries gather
            // every page, and result then holds them all.
            while (true) {
                entries.addAll(result.getEntries());
                for (Metadata metadata : result.getEntries()) {
                    metadataPaths.add(metadata.getPathLower());
                    System.out.println(metadata.getPathLower());
                    System.out.println(metadata instanceof FileMetadata);
                }

                if (!result.getHasMore()) {
                    break;
                }

                // Each call fetches the page after the cursor. A folder spread over three pages
                // takes one listFolder call and two listFolderContinue calls.
                result = dbxClient.files().listFolderContinue(result.getCursor());

            }
            // The loop exits only when hasMore is false, so the rebuilt result carries every
            // gathered entry, the last cursor and hasMore false.
            result = new ListFolderResult(entries, result.getCursor(), result.getHasMore());

            Log.d("Dropbox list size" ,result.getEntries().size()+"Dropbox list");
            Log.d("Upload Status","Success");
        }

        catch (DbxException e) {
            e.printStackTrace();
            result = null;
        }
        return null;
    }
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);


        // Runs on the UI thread. A failed listing leaves the list as it was.
        if (result == null) return;
        // The adapter and the listener both read this task's result. When a folder click's new
        // task finishes, it sets its own adapter and listener on the same ListView.
        final FilesFoldersAdapter adapter = new FilesFoldersAdapter(context,result);

        ListView lv= callingOne.findViewById(R.id.filesfolderslist);
        final ArrayList<String>pathUri=new ArrayList<>();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                if(result.getEntries().get(position) instanceof FolderMetadata) {
                                // The tapped folder is listed by a fresh task, since an AsyncTask
                                // instance can run only once.
                                new UploadTask(DropboxClient.getClient(retrieveAccessToken()), context, result.getEntries().get(position).getPathLower()+"/",callingOne).execute();
                                pathUri.add(metadataPaths.get(position));
                            ListDropBoxFiles activity=(ListDropBoxFiles)callingOne;
                            activity.paths.add(result.getEntries().get(position).getPathLower());

                            // Without the trailing "/", onBackPressed's cut goes up one level.
                            activity.setCurrentUri(result.getEntries().get(position).getPathLower());
                            }


                            if(result.getEntries().get(position) instanceof FileMetadata) {


                            // Matches the end of the lower-cased path, so any case of a suffix counts.
                            String resultString=result.getEntries().get(position).getPathLower();
                            // Only these four suffixes start a download. Any other file gets the
                            // toast, and a folder matches neither branch.
                            if(resultString.endsWith(".txt") || resultString.endsWith(".pdf")|| resultString.endsWith(".doc") ||resultString.endsWith(".docx")){


                                                 // The bar is shown on the UI thread before the
                                                 // download thread starts.
                                                 progress1=callingOne.findViewById(R.id.progress_2);
                                                progress1.setVisibility(View.VISIBLE);

              // The network and file I/O run on this thread, because the click arrives on the UI
              // thread.
              Thread thread = new Thread(new Runnable() {

                                                    @Override
                                                     public void run() {
                                                         DbxDownloader<FileMetadata> dStat = null;
                                                         try {
                                                             // If the download call fails, the thread returns
                                                             // before any local file is opened.
                                                             dStat = dbxClient.files().download(result.getEntries().get(position).getPathLower());
                                                         } catch (DbxException e) {
                                                             e.printStackTrace();
                                                             return;
                                                         }
                                                         // The size comes from the file's metadata before the
                                                         // body is read. It serves as the bar's maximum and
                                                         // as the completion target.
                                                         final long size=dStat.getResult().getSize();
                                                         FileOutputStream fos= null;
                                                         try {
                                                             // mkdirs creates Gramatically when it is absent.
                                                             // FileOutputStream then overwrites any existing file
                                                             // with the entry's name, for example
                                                             // <external>/Gramatically/notes.pdf.
                                                             new File(Environment.getExternalStorageDirectory(),"Gramatically").mkdirs();
                                                             fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Gramatically/"+result.getEntries().get(position).getName());
                                                         } catch (FileNotFoundException e) {
                                                             e.printStackTrace();
                                                             // Closing the downloader releases the response when
                                                             // no local file could be opened.
                                                             dStat.close();
                                                             return;
                                                         }
                                                         try {
                                                             dStat.download(new ProgressOutputStream(size, fos, new ProgressOutputStream.Listener() {
                                                                 @Override
                                                                 public void progress(final long completed, final long totalSize) {

                                                                     Log.d("dStat", String.valueOf(size));
                                                                         // The listener is called on the download thread, so
                                                                         // every view change is posted to the UI thread.
                                                                         callingOne.runOnUiThread(new Runnable() {
                                                                             public void run() {
                                                                                 progress1.setMax((int)size);
                                                                                 progress1.setProgress((int) completed);
                                                                                 // The launch happens only once the reported bytes
                                                                                 // equal the full size. With size 2048, a report of
                                                                                 // 1024 only moves the bar, and a report of 2048
                                                                                 // hides the bar and opens the file.
                                                                                 if(completed==size) {
                                                                                     final Intent intent=new Intent(callingOne, MainActivity.class);
                                                                                     progress1.setVisibility(View.INVISIBLE);
                                                                                     // The extra is the same path the FileOutputStream
                                                                                     // wrote to.
                                                                                     intent.putExtra("path",Environment.getExternalStorageDirectory().getAbsolutePath()+"/Gramatically/"+result.getEntries().get(position).getName());
                                                                                     callingOne.startActivity(intent);
                                                                                     callingOne.finish();
                                                                                                       }
                                                                             }
                                                                         });
                                                                 }
                                                             }));
                                                                } catch (DbxException e) {
                                                                 e.printStackTrace();
                                                         } catch (IOException e) {
                                                             e.printStackTrace();
                                                         }
                                                         try {
                                                             // The stream is closed after the download, whether
                                                             // it finished or threw a DbxException or an
                                                             // IOException.
                                                             fos.close();
                                                         } catch (IOException e) {
                                                             e.printStackTrace();
                                                         }
                                                     }
                                                 });
                                                thread.start();
                             }
                                                 else{
                                                    Toast.makeText(callingOne, "Unsupported Format", Toast.LENGTH_SHORT).show();
                                                 }
                                         }
                    }
         });
        // The listener is set before the adapter, so rows are clickable as soon as they appear.
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
    /**
     * Makes its network calls on the calling thread. It lists the root page by page into a TreeMap
     * keyed by lower-cased path, dropping keys for DeletedMetadata entries. nameP collects "/"
     * plus every path without a dot. All of these collections stay local to the method.
     */
    public void dropBoxFileTree(){

        TreeMap<String, Metadata> trM = new TreeMap<String, Metadata>();
        try{
            try {
                result = dbxClient.files().listFolder("");
            }
            catch (ListFolderErrorException e) {
                e.printStackTrace();
            }
            // names is sized to the first page's entry count.
            CharSequence[] names = new CharSequence[result.getEntries().size()];
            ArrayList<String>nameP=new ArrayList<>();
            nameP.add("/");
            while (true) {

                for (Metadata metadata : result.getEntries()) {
                    if (metadata instanceof DeletedMetadata) {
                        trM.remove(metadata.getPathLower());
                    } else {
                        String pth = metadata.getPathLower();
                        trM.put(pth, metadata);
                        // A path without "." counts as folder-like: "/docs" joins nameP, but
                        // "/docs.v2" does not, even if it is a folder.
                        if(!pth.contains("."))nameP.add(pth);
                    }
                }
                if (!result.getHasMore()) {
                    break;
                }
                try {
                    result = dbxClient.files().listFolderContinue(result.getCursor());
                    Log.d("Result Size" ,result.getEntries().size()+"File List");
                } catch (ListFolderContinueErrorException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (DbxException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onClickCall(){

    }
    /**
     * Reads the same key that LoginActivity stores. It returns null when no token was saved, and
     * DropboxClient.getClient receives that value as is.
     */
    private String retrieveAccessToken() {
        //check if ACCESS_TOKEN is stored on previous app launches
        SharedPreferences prefs = context.getSharedPreferences("com.ocrtextrecognitionapp", Context.MODE_PRIVATE);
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
}

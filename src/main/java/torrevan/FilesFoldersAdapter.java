/*
 * Turns each entry of a Dropbox folder listing into a list row. Each row shows the entry's name in
 * the avenir_book typeface, an icon chosen by the name's suffix, and a second icon for the
 * document types a click can open. UploadTask builds this adapter in onPostExecute and sets it on
 * the files list.
 */
package torrevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.adnan.naeem.gcbygrammatically.Fonts_Class;
import com.adnan.naeem.grammerchecktextgears.R;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Adapter over a ListFolderResult; rows follow its entry order, which UploadTask gathers from
 * every page.
 */
public class FilesFoldersAdapter extends BaseAdapter {
    /**
     * mContext inflates the rows and builds the fonts. dList is kept as a reference, so rows show
     * whatever entries it holds when they are drawn.
     */
    Context mContext;
    ListFolderResult dList;
    Fonts_Class fonts_class;

    public FilesFoldersAdapter(Context mContext, ListFolderResult dList) {
        this.mContext = mContext;
        this.dList = dList;
        fonts_class=new Fonts_Class(mContext);
    }

    @Override
    public int getCount() {
        // The row count equals the entry count, so an empty folder gives zero rows.
        return dList.getEntries().size();
    }

    @Override
    public Object getItem(int position) {
        return dList.getEntries().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay the same only while the entries do.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.filesfolderlistitem,null);
        TextView tv=view.findViewById(R.id.filename);
        ImageView img1=view.findViewById(R.id.icon_img);
        ImageView img2=view.findViewById(R.id.icon_img2);
        tv.setText(dList.getEntries().get(position).getName());
        tv.setTypeface(fonts_class.avenir_book);
        // The suffix tests run on the display name and are case-sensitive, while UploadTask tests
        // the lower-cased path. "Notes.PDF" therefore gets the fallback icon and no img2 here, yet
        // it still downloads on click.
        String dName=dList.getEntries().get(position).getName();
        // The first matching branch wins. .png/.jpg and .txt share the same ic_img_zip drawable.
        if(dName.endsWith(".png")|| dName.endsWith(".jpg")){
            img1.setImageResource(R.drawable.ic_img_zip);
        }
        else if(dName.endsWith(".zip")||dName.endsWith(".rar")){
            img1.setImageResource(R.drawable.ic_folder_open_black_24dp);
        }
        else if(dName.endsWith(".mp3")||dName.endsWith(".mp4")||dName.endsWith(".mkv")||dName.endsWith(".avi")||dName.endsWith(".3gp")){
            img1.setImageResource(R.drawable.ic_music_video_black_24dp);
        }
        else if (dName.endsWith(".xls")||dName.endsWith(".xlsx")||dName.endsWith(".xml")||dName.endsWith(".java")||dName.endsWith(".html")||dName.endsWith(".url")){
            img1.setImageResource(R.drawable.ic_description_black_24dp);
        }
        else if(dName.endsWith(".doc") || dName.endsWith(".docx")){
            img1.setImageResource(R.drawable.ic_doc);
        }
        else if(dName.endsWith(".pdf")){
            img1.setImageResource(R.drawable.ic_pdf);
        }
        else if (dName.endsWith(".txt")){
            img1.setImageResource(R.drawable.ic_img_zip);
        }
       else {
            // Any name that matches none of the suffixes above gets this icon, folders included.
            img1.setImageResource(R.drawable.ic_folder_black_24dp);
        }

        // These are the four suffixes UploadTask downloads on click. For any other name, img2
        // keeps the visibility the inflated layout gives it.
        if(dName.endsWith(".docx") || dName.endsWith(".pdf") || dName.endsWith(".doc") || dName.endsWith(".txt")){
            img2.setVisibility(View.VISIBLE);
        }
        return view;
    }
}

/*
 * Robolectric tests drive the app's Dropbox file list from the launcher, with FolderRequestor
 * serving a temporary folder as the account at three entries per page. Setup writes nine files,
 * stores the access token in the app's preferences, and moves from the launched screen to the one
 * it starts. Each test reads rows through StartApp, taps a row or presses back, then calls settle
 * so listings and downloads finish before asserting.
 */
package torrevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adnan.naeem.gcbygrammatically.MainActivity;
import com.adnan.naeem.grammerchecktextgears.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.FolderRequestor;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ListDropBoxFilesTest {
    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();
    Activity list;

    @Before
    public void openTheListFromTheLauncher() throws Exception {
        // The nested paths make a folder "a" holding folder "b", so the root shows eight entries:
        // "a" and seven files.
        for (String name : new String[] {"a/b/deep.txt", "a/c.docx", "archive.zip", "letter.doc", "notes.txt",
                "pic.png", "report.pdf", "song.mp3", "table.xlsx"}) {
            File file = new File(dropbox.getRoot(), name);
            file.getParentFile().mkdirs();
            // Each file holds distinct bytes, so the download test can compare the saved copy byte
            // for byte.
            Files.write(file.toPath(), ("bytes of " + name).getBytes("UTF-8"));
        }
        // With three per page, the eight root entries arrive as pages of 3, 3 and 2, so the full
        // list checked below proves every page is joined.
        DropboxClient.requestor = new FolderRequestor(dropbox.getRoot(), 3);
        // The token is committed before launch so that the launched screen goes straight to the
        // list that next then builds.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.ocrtextrecognitionapp", Context.MODE_PRIVATE)
                .edit().putString("access-token", FolderRequestor.TOKEN).commit();
        list = StartApp.next(StartApp.launch().get());
    }

    /**
     * Names come from the adapter's views in adapter order, not from what is laid out on screen.
     */
    private String[] names() {
        List<View> rows = StartApp.rows(list);
        String[] names = new String[rows.size()];
        for (int i = 0; i < names.length; i++) names[i] = StartApp.name(rows.get(i));
        return names;
    }

    private void tap(String name) throws InterruptedException {
        StartApp.tap(list, name);
        StartApp.settle(list);
    }

    private void back() throws InterruptedException {
        list.onBackPressed();
        StartApp.settle(list);
    }

    @Test
    public void listsEveryPageOfTheRootWithEachKindsIcons() {
        assertArrayEquals(new String[] {"a", "archive.zip", "letter.doc", "notes.txt", "pic.png", "report.pdf",
                "song.mp3", "table.xlsx"}, names());
        // Both arrays follow row order; for example, index 2 is letter.doc, with ic_doc and a
        // visible second icon.
        int[] icons = {R.drawable.ic_folder_black_24dp, R.drawable.ic_folder_open_black_24dp, R.drawable.ic_doc,
                R.drawable.ic_img_zip, R.drawable.ic_img_zip, R.drawable.ic_pdf, R.drawable.ic_music_video_black_24dp,
                R.drawable.ic_description_black_24dp};
        boolean[] second = {false, false, true, true, false, true, false, false};
        List<View> rows = StartApp.rows(list);
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = rows.get(i).findViewById(R.id.icon_img);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(second[i], rows.get(i).findViewById(R.id.icon_img2).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void tappingAFolderListsIt() throws Exception {
        tap("a");
        assertArrayEquals(new String[] {"b", "c.docx"}, names());
    }

    @Test
    public void backGoesUpOneLevelAndClosesAtTheRoot() throws Exception {
        // The root is captured first so it can be compared after two backs; a third back at the
        // root finishes the activity.
        String[] root = names();
        tap("a");
        tap("b");
        assertArrayEquals(new String[] {"deep.txt"}, names());
        back();
        assertArrayEquals(new String[] {"b", "c.docx"}, names());
        back();
        assertArrayEquals(root, names());
        assertFalse(list.isFinishing());
        back();
        assertTrue(list.isFinishing());
    }

    @Test
    public void downloadsADocumentAndRefusesOtherFormats() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "Gramatically/notes.txt");
        // The folder must not exist yet, so the download itself has to create it.
        assertFalse(saved.getParentFile().exists());
        tap("notes.txt");
        assertArrayEquals(Files.readAllBytes(new File(dropbox.getRoot(), "notes.txt").toPath()),
                Files.readAllBytes(saved.toPath()));
        // A finished download starts MainActivity, which shows the saved file's absolute path.
        Activity main = StartApp.next(list);
        assertTrue(main instanceof MainActivity);
        assertEquals(saved.getAbsolutePath(), ((TextView) main.findViewById(R.id.path_text)).getText().toString());

        tap("pic.png");
        assertEquals("Unsupported Format", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderOrFileGoneFromDropboxLeavesTheListAsItWas() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected instead of ending the run, and the
        // previous handler is restored before asserting.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        String[] root = names();
        for (String name : new String[] {"a/b/deep.txt", "a/b", "a/c.docx", "a", "notes.txt"}) {
            // Children are deleted before their parents because File.delete fails on a folder that
            // is not empty.
            assertTrue(new File(dropbox.getRoot(), name).delete());
        }
        tap("a");
        assertArrayEquals(root, names());
        tap("notes.txt");
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertEquals(new ArrayList<Throwable>(), crashes);
        // A null result means tapping the missing file started no screen.
        assertNull(StartApp.next(list));
    }
}

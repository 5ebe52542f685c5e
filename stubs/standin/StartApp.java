package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adnan.naeem.grammerchecktextgears.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import torrevan.DropboxClient;

/**
 * The host's part of the start command: under Robolectric, it launches the app as the launcher
 * does, with FolderRequestor serving -Dfolder as the Dropbox account and SignIn signing in,
 * then plays the user's taps in -Dtaps (row names and "back", "/" between them) and prints
 * what the screen shows after each. -Dpage sets the stand-in's page size.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        DropboxClient.requestor = new FolderRequestor(new File(System.getProperty("folder")), Integer.getInteger("page", 3));
        ActivityController<? extends Activity> login = launch();
        SignIn.finish(shadowOf(login.get()).getNextStartedActivity(), FolderRequestor.TOKEN);
        login.pause().resume();
        Activity screen = next(login.get());
        print(screen);
        for (String tap : System.getProperty("taps", "").split("/")) {
            if (tap.isEmpty()) continue;
            System.out.println("> " + tap);
            int toasts = ShadowToast.shownToastCount();
            if (tap.equals("back")) screen.onBackPressed();
            else tap(screen, tap);
            settle(screen);
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            Activity next = next(screen);
            print(next == null ? screen : next);
            if (next != null) screen = next;
        }
    }

    /** Starts the activity that the launcher starts for this app. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(activityClass(intent), intent).setup();
    }

    /** Starts the activity that screen last started, or returns null where it started none. */
    public static Activity next(Activity screen) throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) return null;
        Activity next = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        settle(next);
        return next;
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Waits for the listings in flight and for a download that shows its progress bar. */
    public static void settle(Activity screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        View progress = screen.findViewById(R.id.progress_2);
        while (true) {
            final CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (progress == null || progress.getVisibility() != View.VISIBLE || System.currentTimeMillis() > deadline) return;
            Thread.sleep(20);
        }
    }

    /** The list's rows, each as its adapter draws it. */
    public static List<View> rows(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.filesfolderslist)).getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, null));
        return rows;
    }

    public static String name(View row) {
        return ((TextView) row.findViewById(R.id.filename)).getText().toString();
    }

    /** Taps the row that shows name. */
    public static void tap(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.filesfolderslist);
        List<View> rows = rows(screen);
        for (int i = 0; i < rows.size(); i++) {
            if (name(rows.get(i)).equals(name)) {
                list.performItemClick(rows.get(i), i, i);
                return;
            }
        }
        throw new IllegalArgumentException("no row " + name);
    }

    private static void print(Activity screen) {
        if (screen.isFinishing()) {
            System.out.println("(the screen closed)");
        } else if (screen.findViewById(R.id.path_text) != null) {
            System.out.println(((TextView) screen.findViewById(R.id.path_text)).getText());
        } else {
            for (View row : rows(screen)) {
                boolean second = row.findViewById(R.id.icon_img2).getVisibility() == View.VISIBLE;
                System.out.println(name(row) + (second ? "  (second icon)" : ""));
            }
        }
    }
}

/*
 * Tests what the launcher's screen does with and without a stored Dropbox token, under
 * Robolectric, with FolderRequestor accepting its one token. Without a token, the test records the
 * sign-in intent LoginActivity starts and has SignIn finish that flow. It then resumes the screen
 * so it can pick up the result.
 */
package torrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;

import com.adnan.naeem.grammerchecktextgears.R;
import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.FolderRequestor;
import standin.SignIn;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // AuthActivity.result is static and outlives a test, so a sign-in finished in an earlier
        // test is cleared here.
        AuthActivity.result = null;
        DropboxClient.requestor = new FolderRequestor(dropbox.getRoot(), 10);
        // These are the preferences the app keeps its token in, under the key access-token.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ocrtextrecognitionapp", Context.MODE_PRIVATE);
    }

    @Test
    public void withNoTokenSignsInThroughDropboxThenOpensTheList() throws Exception {
        ActivityController<? extends Activity> login = StartApp.launch();
        ShadowActivity shadow = shadowOf(login.get());
        assertTrue(login.get() instanceof LoginActivity);
        Button button = (Button) login.get().findViewById(R.id.sign_in_button);
        assertEquals("Sign in to Dropbox", button.getText().toString());
        // LoginActivity starts the Dropbox sign-in as soon as it is created, before any tap. That
        // intent is kept for SignIn.finish.
        Intent auth = shadow.getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        button.performClick();
        assertEquals(AuthActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) login.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first child of the content view is expected to start LoginActivity again.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        SignIn.finish(auth, FolderRequestor.TOKEN);
        // Pausing and resuming stands for coming back from the sign-in screen, which is when the
        // result is read.
        login.pause().resume();
        assertEquals(FolderRequestor.TOKEN, prefs.getString("access-token", null));
        assertTrue(StartApp.next(login.get()) instanceof ListDropBoxFiles);
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void withAStoredTokenGoesStraightToTheList() throws Exception {
        prefs.edit().putString("access-token", FolderRequestor.TOKEN).commit();
        ActivityController<? extends Activity> login = StartApp.launch();
        assertTrue(StartApp.next(login.get()) instanceof ListDropBoxFiles);
        // next already took the list's intent, so null means nothing else was started, in
        // particular no sign-in.
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertTrue(login.get().isFinishing());
    }
}

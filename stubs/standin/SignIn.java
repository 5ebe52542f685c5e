package standin;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

/**
 * Stand-in for Dropbox's sign-in (its app or web page): finishes the OAuth flow that
 * Auth.startOAuth2Authentication began, by recording it in AuthActivity.result as the SDK's
 * AuthActivity records a finished flow.
 */
public class SignIn {
    /** started: the intent that Auth.startOAuth2Authentication started. */
    public static void finish(Intent started, String token) {
        if (started == null || !AuthActivity.class.getName().equals(started.getComponent().getClassName())) {
            throw new IllegalStateException("no Dropbox sign-in was started: " + started);
        }
        Intent result = new Intent();
        result.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:");
        result.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token);
        result.putExtra(AuthActivity.EXTRA_UID, "1");
        AuthActivity.result = result;
    }
}

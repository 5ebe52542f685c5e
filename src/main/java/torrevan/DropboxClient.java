package torrevan;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Builds the Dropbox client for a stored access token.
 */
public class DropboxClient {
    /**
     * Carries every request of the clients made here; Dropbox's servers over HTTPS unless set.
     */
    public static HttpRequestor requestor = StandardHttpRequestor.INSTANCE;

    public static DbxClientV2 getClient(String accessToken) {
        DbxRequestConfig config = DbxRequestConfig.newBuilder("grammerchecktextgears")
                .withHttpRequestor(requestor).build();
        return new DbxClientV2(config, accessToken);
    }
}

/*
 * Answers the Dropbox SDK's POST requests from a folder on disk. finish parses the buffered body
 * and headers and checks the bearer token. It then turns list_folder, list_folder/continue and
 * download into listing pages, a file stream or error statuses.
 */
package standin;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Dropbox's API servers: serves a folder on this machine as the Dropbox account,
 * answering files/list_folder, files/list_folder/continue and files/download for the bearer
 * token TOKEN alone. Set it as torrevan.DropboxClient.requestor.
 */
public class FolderRequestor extends HttpRequestor {
    public static final String TOKEN = "stand-in-token";
    private final File root;
    private final int pageSize;

    public FolderRequestor(File root, int pageSize) {
        this.root = root;
        this.pageSize = pageSize;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        // GET and PUT requests fail here for every URL, whereas a real requestor sends them.
        throw new IOException("not served: GET " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("not served: PUT " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            public OutputStream getBody() { return body; }
            public void close() {}
            public void abort() {}
            public Response finish() throws IOException {
                return answer(url, headers, body.toString("UTF-8"));
            }
        };
    }

    private Response answer(String url, Iterable<Header> headers, String body) throws IOException {
        Map<String, String> header = new HashMap<>();
        for (Header h : headers) header.put(h.getKey(), h.getValue());
        if (!("Bearer " + TOKEN).equals(header.get("Authorization"))) {
            return json(401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
        }
        if (url.endsWith("/2/files/list_folder")) return page(field(body, "path"), 0);
        if (url.endsWith("/2/files/list_folder/continue")) {
            // Unlike Dropbox, whose cursors are opaque, this one is read back as the next index
            // and the path, split at the first colon, so 3:/a resumes folder a at its fourth
            // entry.
            String[] cursor = field(body, "cursor").split(":", 2);
            return page(cursor[1], Integer.parseInt(cursor[0]));
        }
        if (url.endsWith("/2/files/download")) {
            File file = find(field(header.get("Dropbox-API-Arg"), "path"));
            if (file == null || !file.isFile()) return notFound();
            Map<String, List<String>> result = new HashMap<>();
            result.put("Dropbox-API-Result", Collections.singletonList(metadata(file).toString()));
            return new Response(200, new FileInputStream(file), result);
        }
        return json(404, "unknown endpoint");
    }

    /** The entries of one folder from start on, at most pageSize of them; the cursor is "next:path". */
    private Response page(String path, int start) {
        File dir = find(path);
        if (dir == null || !dir.isDirectory()) return notFound();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        int end = Math.min(files.length, start + pageSize);
        List<Metadata> entries = new ArrayList<>();
        for (int i = start; i < end; i++) entries.add(metadata(files[i]));
        return json(200, new ListFolderResult(entries, end + ":" + path, end < files.length).toString());
    }

    private Metadata metadata(File file) {
        String path = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        String display = "/" + path, lower = display.toLowerCase();
        if (file.isDirectory()) {
            return FolderMetadata.newBuilder(file.getName(), "id:" + lower).withPathLower(lower).withPathDisplay(display).build();
        }
        Date modified = new Date(file.lastModified() / 1000 * 1000);
        return FileMetadata.newBuilder(file.getName(), "id:" + lower, modified, modified,
                String.format("%016x", file.lastModified()), file.length())
                .withPathLower(lower).withPathDisplay(display).build();
    }

    /** The file or folder at a Dropbox path, matched without regard to case as Dropbox does. */
    private File find(String path) {
        File file = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            File match = null;
            String[] children = file.list();
            for (String child : children == null ? new String[0] : children) {
                if (child.equalsIgnoreCase(name)) match = new File(file, child);
            }
            if (match == null) return null;
            file = match;
        }
        return file;
    }

    private static String field(String json, String name) throws IOException {
        JsonParser parser = new JsonFactory().createParser(json);
        while (parser.nextToken() != null) {
            if (parser.getCurrentToken() == JsonToken.FIELD_NAME && name.equals(parser.getCurrentName())) {
                parser.nextToken();
                return parser.getText();
            }
        }
        return null;
    }

    private static Response notFound() {
        return json(409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
    }

    private static Response json(int status, String body) {
        InputStream in = new ByteArrayInputStream(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new Response(status, in, new HashMap<String, List<String>>());
    }
}

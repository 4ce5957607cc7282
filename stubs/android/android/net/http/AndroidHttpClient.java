// Stand-in for android.net.http.AndroidHttpClient (absent from android-all): its static gzip helpers, done with Apache HttpClient classes; see README
package android.net.http;

import android.content.ContentResolver;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class AndroidHttpClient {

    /** Bodies shorter than this are sent as they are. */
    private static final long MIN_GZIP_SIZE = 256;

    private AndroidHttpClient() {
    }

    /** The fixed threshold; the resolver (a system setting on Android) is not consulted. */
    public static long getMinGzipSize(ContentResolver resolver) {
        return MIN_GZIP_SIZE;
    }

    /** The data as an entity, gzipped with Content-Encoding gzip when at least getMinGzipSize long. */
    public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver) throws IOException {
        if (data.length < getMinGzipSize(resolver)) {
            return new ByteArrayEntity(data);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        }
        ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
        entity.setContentEncoding("gzip");
        return entity;
    }

    /** The entity's content, ungzipped when its Content-Encoding says gzip. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        if (content == null) return null;
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue() != null && encoding.getValue().contains("gzip")) {
            return new GZIPInputStream(content);
        }
        return content;
    }
}

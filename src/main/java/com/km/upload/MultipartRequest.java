/*
 * A Volley request that POSTs a multipart body, built with Apache HttpMime from a map of file
 * parts and a map of text fields, and passes the raw response bytes to a success listener. The
 * constructor builds the entity once and rewrites a caller's Content-Type to the entity's
 * boundary-bearing type. getBody serializes that entity into memory through ProgressOutputStream,
 * which reports byte counts and a percentage to an optional ProgressListener.
 */
package com.km.upload;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

public class MultipartRequest extends Request<byte[]> {
    private static final String TAG = "d";

    private final Response.Listener<byte[]> successListener;
    private final Map<String, String> textParts;
    private final Map<String, String> headers;
    final private ProgressListener progressListener;
    /**
     * Built once in the constructor and reused for the content type and for every getBody call.
     */
    HttpEntity entity;
    /**
     * Created when the request is constructed; parts are added to it only in buildEntity.
     */
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    private final HashMap<String, File> fileParts;

    public interface ProgressListener {
        void onProgress(long transferredBytes, int progress);
    }

    // Reports upload progress as the body is written
    public static class ProgressOutputStream extends FilterOutputStream {
        private long totalBytes;
        private final ProgressListener listener;

        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, long totalBytes,
                                    ProgressListener listener) {
            super(out);
            this.totalBytes = totalBytes;
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            if (listener != null) {
                bytesWritten += len;
                // A total of zero, as when the body has no file parts, suppresses callbacks
                // instead of dividing by zero.
                if (totalBytes != 0) {
                    listener.onProgress(bytesWritten, (int) (100 * bytesWritten / totalBytes));
                }
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            if (listener != null) {
                bytesWritten++;
                if (totalBytes != 0) {
                    listener.onProgress(bytesWritten, (int) (100 * bytesWritten / totalBytes));
                }
            }
        }
    }

    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<byte[]> listener,
                            ProgressListener progressListener, HashMap<String, File> files,
                            Map<String, String> textParts, Map<String, String> headers) {
        super(Method.POST, url, errorListener);

        successListener = listener;
        this.progressListener = progressListener;
        this.fileParts = files;
        this.textParts = textParts;
        this.headers = headers;
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // If UTF-8 cannot be set, the failure is logged and the builder keeps its default
            // charset.
            builder.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.v(TAG, "MultipartRequest UnsupportedEncodingException ", e);
            Crashlytics.logException(e);
        }
        // Parts must be added before build(), and entity must exist before getBodyContentType is
        // called below.
        buildEntity();
        entity = builder.build();
        // A Content-Type header that a caller sets is sent as it stands, so it has to name the
        // body's boundary for the server to find the parts.
        if (headers != null && headers.containsKey("Content-Type")) {
            // This writes into the caller's map in place, so that map must be mutable.
            headers.put("Content-Type", getBodyContentType());
        }
    }

    private void buildEntity() {
        if (fileParts != null) {
            for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                builder.addPart(entry.getKey(), new FileBody(entry.getValue(), ContentType.create("image/*"), entry.getValue().getName()));
            }
        }
        if (textParts != null) {
            for (Map.Entry<String, String> entry : textParts.entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public String getBodyContentType() {
        // Returns the type from the built entity, which includes the builder's boundary parameter.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The entire body is buffered here, so progress reflects writing into memory rather than
        // bytes sent on the network.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            long totalFilesSize = 0;
            // Only file sizes are summed for the progress total, not text fields or boundaries.
            for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                totalFilesSize += entry.getValue().length();
            }
            // The whole body is buffered in memory. If writeTo throws, no partial body is returned.
            entity.writeTo(new ProgressOutputStream(bos, totalFilesSize, progressListener));
        } catch (IOException e) {
            Log.v(TAG, "IOException writing to ByteArrayOutputStream ", e);
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            Crashlytics.logException(e);
            // Volley's getBody may only throw AuthFailureError, so the IOException is wrapped in
            // an unchecked exception.
            throw new RuntimeException("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {
            // Passes the body bytes through unchanged; getCacheEntry supplies this request's own
            // cache entry.
            return Response.success(response.data, getCacheEntry());
        } catch (Exception e) {
            Log.v(TAG, "ExceptionparseNetworkResponse ", e);
            Crashlytics.logException(e);
            return Response.success(response.data, getCacheEntry());
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The caller's map, including the rewritten Content-Type, replaces Volley's default
        // headers.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley's default delivery runs this on the main thread.
        successListener.onResponse(response);
    }

}

// Stand-in for ExoPlayer's OkHttp extension (exoplayer-extension-okhttp), which is not on Maven
// Central: the data sources it makes are ExoPlayer's own DefaultHttpDataSource with the given user
// agent; the OkHttp call factory is not used. As with OkHttp, response header names are matched
// without regard to case (ExoPlayer looks up e.g. "icy-metaint" in lower case).
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.userAgent = userAgent;
    }

    @SuppressWarnings("deprecation")
    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent) {
            @Override
            public Map<String, List<String>> getResponseHeaders() {
                Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : super.getResponseHeaders().entrySet()) {
                    if (header.getKey() != null) headers.put(header.getKey(), header.getValue()); // the status line has no name
                }
                return headers;
            }
        };
    }
}

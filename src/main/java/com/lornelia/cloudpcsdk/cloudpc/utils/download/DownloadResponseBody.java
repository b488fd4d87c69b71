/*
 * Wraps an OkHttp response body so that reads through its source report a running byte count to a
 * DownloadListener. source() builds one buffered source over a ForwardingSource. When a listener
 * is set, that source adds each chunk to a total and hands the total, with the Downloading state,
 * to LooperUtil.call aimed at downloadStateUI. That method adds the original body's contentLength
 * as the total. Length and media type are passed through unchanged.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.lornelia.cloudpcsdk.sunmoonlib.util.LooperUtil;

import java.io.IOException;

public class DownloadResponseBody extends ResponseBody {

    private ResponseBody mOriginalResponseBody;

    private BufferedSource mBufferedSource;

    private DownloadListener mListener;

    public DownloadResponseBody(ResponseBody originalResponseBody) {
        this.mOriginalResponseBody = originalResponseBody;
    }

    public DownloadResponseBody(ResponseBody originalResponseBody, DownloadListener listener) {
        this.mOriginalResponseBody = originalResponseBody;
        this.mListener = listener;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {

            // The running count lives in the anonymous source, so it starts at zero for each
            // wrapped source.
            long totalBytes = 0;   //获取进度信息

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long cinByteCount = super.read(sink, byteCount);
                if (null != mListener) {
                    // A read of -1 adds nothing, so the end-of-stream read repeats the last total:
                    // reads of 8192, 1808 and then -1 report 8192, 10000, 10000.
                    totalBytes += (cinByteCount != -1 ? cinByteCount : 0);  // cinByteCount == -1 代表下载完毕
                    // downloadStateUI is named here by a string, so renaming that method needs
                    // this string changed too.
                    LooperUtil.call(DownloadResponseBody.this, "downloadStateUI", totalBytes, DownloadListener.State_Downloading);
                }
                return cinByteCount;
            }
        };
    }

    @Override
    public long contentLength() {
        return mOriginalResponseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return mOriginalResponseBody.contentType();
    }

    protected void downloadStateUI(long totalBytes, int state) {
        if (null != mListener && null != mOriginalResponseBody) {
            mListener.downloadState(totalBytes, mOriginalResponseBody.contentLength(), state);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        this.mListener = listener;
    }

    @Override
    public BufferedSource source() {
        // Cached so repeated source() calls share one buffer and one running total.
        if (null == mBufferedSource) {
            mBufferedSource = Okio.buffer(source(mOriginalResponseBody.source()));
        }
        return mBufferedSource;
    }
}

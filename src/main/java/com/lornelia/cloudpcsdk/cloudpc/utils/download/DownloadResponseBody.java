package com.lornelia.cloudpcsdk.cloudpc.utils.download;

import a.ad;
import a.v;

import b.c;
import b.e;
import b.h;
import b.l;
import b.s;

import com.lornelia.cloudpcsdk.sunmoonlib.util.LooperUtil;

import java.io.IOException;

public class DownloadResponseBody extends ad {

    private ad mOriginalResponseBody;

    private e mBufferedSource;

    private DownloadListener mListener;

    public DownloadResponseBody(ad originalResponseBody) {
        this.mOriginalResponseBody = originalResponseBody;
    }

    public DownloadResponseBody(ad originalResponseBody, DownloadListener listener) {
        this.mOriginalResponseBody = originalResponseBody;
        this.mListener = listener;
    }

    private s source(s source) {
        return new h(source) {

            long totalBytes = 0;   //获取进度信息

            @Override
            public long read(c sink, long byteCount) throws IOException {
                long cinByteCount = super.read(sink, byteCount);
                if (null != mListener) {
                    totalBytes += (cinByteCount != -1 ? cinByteCount : 0);  // cinByteCount == -1 代表下载完毕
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
    public v contentType() {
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
    public e source() {
        if (null == mBufferedSource) {
            mBufferedSource = l.a(source(mOriginalResponseBody.source()));
        }
        return mBufferedSource;
    }
}

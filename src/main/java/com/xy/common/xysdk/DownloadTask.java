/*
 * Streams an HTTP response body into a file while computing its MD5. It posts progress to the main
 * looper and reports completion or failure to a Listener. convertResponse first checks free space,
 * then copies in 8 KB chunks and posts only when the whole-number percent changes. After the copy
 * it compares the digest with the expected md5 when one was given. Any exception it throws ends in
 * onError, which reads neededSpace to tell a space shortage from other failures.
 */
package com.xy.common.xysdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ys.soul.callback.AbsCallback;
import com.ys.soul.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 把下载内容写入文件，进度、完成和失败交给 Listener（主线程）
 */
public class DownloadTask extends AbsCallback<File> {

    public interface Listener {

        /**
         * @param progress  0..100
         * @param currSize  已下载大小（M）
         * @param totalSize 总大小（M）
         */
        void onProgress(int progress, String currSize, String totalSize);

        void onComplete();

        /**
         * @param status    1 存储空间不足，2 其他失败
         * @param errorCode status 为 1 时是需要的空间（M）
         */
        void onError(int status, int errorCode);
    }

    private static final float MB = 1024f * 1024f;

    private final File file;

    private final String md5;

    private final Listener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only when the space check fails. It stays 0 otherwise, and onError reads 0 as an
     * ordinary failure.
     */
    private int neededSpace;

    public DownloadTask(File file, String md5, Listener listener) {
        this.file = file;
        this.md5 = md5;
        this.listener = listener;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        final long total = response.body().contentLength();
        File dir = file.getParentFile();
        dir.mkdirs();
        // contentLength is -1 when the length is unknown, so this check passes and the copy goes
        // ahead.
        if (total > dir.getUsableSpace()) {
            // Rounds up to whole megabytes. For example, 157,286,400 bytes gives 150, and a body
            // of 150.2 MB gives 151.
            neededSpace = (int) Math.ceil(total / MB);
            throw new IOException("not enough space: " + neededSpace + "M");
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                digest.update(buffer, 0, n);
                done += n;
                // With an unknown length, progress stays 0 for the whole copy. For example,
                // 5,242,880 of 20,971,520 bytes gives 25.
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts once per percent step instead of once per 8 KB chunk.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // Captured as a final string so the posted Runnable shows the size at this
                    // moment, not a later one.
                    final String curr = String.format(Locale.US, "%.1f", done / MB);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress, curr, String.format(Locale.US, "%.1f", total / MB));
                        }
                    });
                }
            }
        }
        if (!TextUtils.isEmpty(md5)) {
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Writes two lower-case hex digits per byte. The comparison ignores case, so an
                // upper-case md5 also matches.
                hex.append(String.format("%02x", b));
            }
            if (!md5.equalsIgnoreCase(hex.toString())) {
                // Removes the mismatched file so it can't be installed. The exception ends in
                // onError as type 2.
                file.delete();
                throw new IOException("md5 mismatch");
            }
        }
        return file;
    }

    @Override
    public void onSuccess(Response<File> response) {
        listener.onComplete();
    }

    @Override
    public void onError(Response<File> response) {
        super.onError(response);
        if (neededSpace > 0) {
            listener.onError(1, neededSpace);
        } else {
            listener.onError(2, 0);
        }
    }
}

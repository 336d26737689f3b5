/*
 * Tracks attachment downloads started through the NIM message service and reports progress,
 * success or failure to one listener. startDownload stores the returned future under the message
 * uuid, and the two observers registered in the private constructor ignore any event whose uuid is
 * not in that map. Progress events are cached per uuid so getProgress can return the latest one. A
 * transferred status with the file present on disk, or a fail status, is reported to the listener
 * and drops both map entries; cancelDownload aborts the future and clears the same entries. Both
 * maps are plain HashMaps with no locking.
 */
package com.qiyukf.unicorn.util.file;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AttachmentDownloader {

    public interface DownloadListener {
        void onProgress(AttachmentProgress progress);

        void onSuccess(IMMessage message);

        void onFail(IMMessage message);
    }

    private static AttachmentDownloader instance;

    /**
     * Keyed by message uuid; having an entry here is what makes both observers react to a
     * message's events.
     */
    private Map<String, AbortableFuture<Void>> futures = new HashMap<>();
    /**
     * Last progress event seen for each uuid, read by getProgress; there is no entry until the
     * first progress event arrives.
     */
    private Map<String, AttachmentProgress> progresses = new HashMap<>();

    /**
     * Only one listener is held; setListener replaces any earlier one, and null silences all
     * callbacks.
     */
    private DownloadListener listener;

    /**
     * 观察方
     */
    private Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            handleMessage(message);
        }

        public void handleMessage(IMMessage message) {
            if (!futures.containsKey(message.getUuid())) {
                return;
            }
            // With no listener the entries are kept rather than removed, so a later status event
            // for the same message can still be reported once a listener is set.
            if (listener == null) {
                return;
            }

            // A transferred status alone is not enough: the attachment path must also exist on
            // disk, otherwise the event is ignored and the task stays pending.
            if (message.getAttachStatus() == AttachStatusEnum.transferred && isFileDownloaded(message)) {
                listener.onSuccess(message);
                removeTask(message);
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                listener.onFail(message);
                removeTask(message);
            }
        }
    };

    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            handleProgress(progress);
        }

        public void handleProgress(AttachmentProgress progress) {
            if (!futures.containsKey(progress.getUuid())) {
                return;
            }
            // The progress is cached even when no listener is set, so getProgress still sees it.
            progresses.put(progress.getUuid(), progress);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    };


    private AttachmentDownloader() {
        // Both observers are registered once, when the singleton is first created.
        observeEvents(true);
    }

    /**
     * The attachment is cast to FileAttachment, so the message must carry a file attachment.
     * Returns true only when the stored path is non-empty and something exists at that path.
     */
    public static boolean isFileDownloaded(@NonNull IMMessage message) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * The attachment's expire time is compared with currentTimeMillis. When it is zero or
     * negative, the message time plus 15 days (15*24*60*60*1000 = 1,296,000,000 ms) is used
     * instead.
     */
    public static boolean isFileExpired(@NonNull IMMessage message) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        long expire = attachment.getExpire();
        if (expire <= 0) {
            expire = message.getTime() + 15 * 24 * 60 * 60 * 1000L;
        }
        long nowTime = System.currentTimeMillis();
        return nowTime > expire;
    }

    private void removeTask(IMMessage message) {
        futures.remove(message.getUuid());
        progresses.remove(message.getUuid());
    }

    /**
     * The second argument to downloadAttachment is false. The returned future replaces any earlier
     * one stored for the same uuid, and that earlier future is not aborted.
     */
    public void startDownload(IMMessage message) {
        AbortableFuture<Void> future = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        futures.put(message.getUuid(), future);
    }

    /**
     * The uuid is removed before aborting, so a status event that arrives after the abort finds no
     * entry and is not reported.
     */
    public void cancelDownload(IMMessage message) {
        AbortableFuture<Void> future = futures.remove(message.getUuid());
        progresses.remove(message.getUuid());
        if (future != null) {
            future.abort();
        }
    }

    /**
     * The instance is created lazily, on the first call, without synchronization.
     */
    public static AttachmentDownloader getInstance() {
        if (AttachmentDownloader.instance == null) {
            AttachmentDownloader.instance = new AttachmentDownloader();
        }
        return AttachmentDownloader.instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no progress has been seen yet or the task has finished or been cancelled.
     */
    public AttachmentProgress getProgress(IMMessage message) {
        return progresses.get(message.getUuid());
    }

    /**
     * 消息状态变化观察者和消息附件的下载进度观察者
     */
    private void observeEvents(boolean observe) {
        /* 注册或注销消息状态变化观察者 */
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageObserver, observe);
        /* 注册或注销附件下载进度观察者 */
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, observe);
    }
}

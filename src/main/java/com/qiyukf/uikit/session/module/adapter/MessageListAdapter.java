/*
 * Backs a message list and decides which messages show a time label. markTimeLabels walks a batch
 * and labels the first non-notification message, then each message at least five minutes after the
 * previously labelled one. It keeps that last labelled message in lastTimeMessage so the next
 * batch can continue from it. removeMessage deletes an item, and updateTimeAfterRemoval then hands
 * its label to a neighbour so the gap is not left unlabelled. Labels are kept as a set of message
 * UUIDs and per-message progress as a UUID-keyed map, and both are read through isShowTime and
 * getProgress.
 */
package com.qiyukf.uikit.session.module.adapter;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.p.h;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.uikit.common.adapter.AdapterDelegate;
import com.qiyukf.uikit.common.adapter.BaseListAdapter;
import com.qiyukf.uikit.session.helper.SendImageHelper;
import com.qiyukf.uikit.session.viewholder.MsgViewHolderFactory;
import com.qiyukf.unicorn.api.customization.msg_list.UnicornMessageHandler;
import com.qiyukf.unicorn.protocol.attach.outgoing.model.OutgoingAttachment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListAdapter extends BaseListAdapter<IMMessage> {
    private MessageActionListener messageActionListener;
    private QueueEventListener queueListener;
    /**
     * Most recent message given a time label; markTimeLabels measures the next batch's gaps from
     * it unless the batch is a first load.
     */
    private IMMessage lastTimeMessage;
    /**
     * UUIDs of messages that currently show a time label; a message absent from the set shows
     * none.
     */
    private Set<String> timeShownUuids = new HashSet();
    /**
     * Progress keyed by message UUID; getProgress returns 0 for a UUID that was never set.
     */
    private Map<String, Float> progressByUuid = new HashMap();

    public MessageListAdapter(Context context, List<IMMessage> list, AdapterDelegate config) {
        super(context, list, config);
    }

    private boolean isNotification(IMMessage message) {
        switch (message.getMsgType()) {
            case notification:
                return true;
            default:
                return false;
        }
    }

    public void setMessageActionListener(MessageActionListener listener) {
        this.messageActionListener = listener;
    }

    public MessageActionListener getMessageActionListener() {
        return this.messageActionListener;
    }

    public boolean isShowTime(IMMessage message) {
        return this.timeShownUuids.contains(message.getUuid());
    }

    @Override
    protected void onRefreshView(int pos) {
        super.onRefreshView(pos);
        IMMessage message = getItem(pos);
        // When a custom handler exists for this message, it is told whether the message was
        // already read. If it returns true for an unread message, the message is set to read and
        // passed to h.b.
        UnicornMessageHandler handler = MsgViewHolderFactory.getMsgHandlerByType(message);
        if (handler != null) {
            boolean messageReaded = message.getStatus() == MsgStatusEnum.read;
            if (handler.onMessage(this.context, message, messageReaded)) {
                if (!messageReaded) {
                    message.setStatus(MsgStatusEnum.read);
                    h.b((com.netease.nimlib.p.a) message);
                }
            }
        }
    }

    public QueueEventListener getQueueListener() {
        return this.queueListener;
    }

    public float getProgress(IMMessage message) {
        Float progress = this.progressByUuid.get(message.getUuid());
        if (progress == null) {
            return 0.0f;
        }
        return progress.floatValue();
    }

    public void setQueueListener(QueueEventListener listener) {
        this.queueListener = listener;
    }

    public void removeMessage(IMMessage message) {
        if (message != null) {
            // Linear search by isTheSame. If nothing matches, index ends one past the last item
            // and the guard below skips the removal.
            int index = 0;
            Iterator it = getItems().iterator();
            while (it.hasNext()) {
                if (((IMMessage) it.next()).isTheSame(message)) {
                    break;
                }
                index++;
            }
            if (index < getCount()) {
                getItems().remove(index);
                // Runs after the removal on purpose: updateTimeAfterRemoval reads the shifted
                // list, where position index now holds the message that followed the removed one.
                updateTimeAfterRemoval(message, index);
                notifyDataSetChanged();
            }
        }
    }

    public void setProgress(IMMessage message, float progress) {
        this.progressByUuid.put(message.getUuid(), Float.valueOf(progress));
    }

    public void markTimeLabels(List<IMMessage> list, boolean isFirstLoad, boolean save) {
        // A first load ignores the saved anchor, so the first non-notification message gets a
        // label. Example with latest null and times 0, 2 min and 6 min: 0 is labelled; 2 min is
        // 120000 ms after it, under 300000, so it is unlabelled; 6 min is 360000 ms after 0, so it
        // is labelled.
        IMMessage latest = isFirstLoad ? null : this.lastTimeMessage;
        for (IMMessage message : list) {
            if (updateTimeLabel(message, latest)) {
                latest = message;
            }
        }
        // With save false the batch is labelled but the anchor for later batches stays where it
        // was.
        if (save) {
            this.lastTimeMessage = latest;
        }
    }

    /**
     * Returns whether message got a label. Notifications never carry one. Gaps are measured from
     * last, the last labelled message, not from the previous message. A gap of exactly 300000 ms
     * gets a label.
     */
    private boolean updateTimeLabel(IMMessage message, IMMessage last) {
        boolean show;
        if (isNotification(message)) {
            setTimeShown(message, false);
            show = false;
        } else if (last == null) {
            setTimeShown(message, true);
            show = true;
        } else if (message.getTime() - last.getTime() < 300000) {
            // within five minutes of the last shown time label
            setTimeShown(message, false);
            show = false;
        } else {
            setTimeShown(message, true);
            show = true;
        }
        return show;
    }

    private void setTimeShown(IMMessage message, boolean showTime) {
        if (showTime) {
            this.timeShownUuids.add(message.getUuid());
        } else {
            this.timeShownUuids.remove(message.getUuid());
        }
    }

    /**
     * pos is the removed message's former index. Nothing happens unless the removed message had a
     * label. The label moves to the message now at pos, or to the new last item when the removed
     * message was last, that is when pos equals getCount().
     */
    private void updateTimeAfterRemoval(IMMessage message, int pos) {
        if (isShowTime(message)) {
            setTimeShown(message, false);
            if (getCount() > 0) {
                IMMessage next;
                if (pos == getCount()) {
                    next = getItem(pos - 1);
                } else {
                    next = getItem(pos);
                }
                // A notification cannot hold a label, so the label is dropped. If the removed
                // message was the anchor, the list is scanned backwards for the latest labelled
                // message, and the anchor is left null if there is none.
                if (isNotification(next)) {
                    setTimeShown(next, false);
                    if (this.lastTimeMessage != null && this.lastTimeMessage.isTheSame(message)) {
                        int i = getCount() - 1;
                        this.lastTimeMessage = null;
                        while (i >= 0) {
                            IMMessage item = getItem(i);
                            if (isShowTime(item)) {
                                this.lastTimeMessage = item;
                                return;
                            }
                            i--;
                        }
                        return;
                    }
                    return;
                }
                // The neighbour takes the label. It becomes the anchor if there was none or if the
                // removed message was the anchor.
                setTimeShown(next, true);
                if (this.lastTimeMessage == null || (this.lastTimeMessage != null && this.lastTimeMessage.isTheSame(message))) {
                    this.lastTimeMessage = next;
                    return;
                }
                return;
            }
            // The list is now empty, so no anchor remains.
            this.lastTimeMessage = null;
        }
    }

    public interface MessageActionListener {
        boolean canSend();

        boolean onMessageViewClick(View view, View view2, IMMessage message);

        void onLoadMore();

        void onListRefresh();

        void onMessageRead(IMMessage message);

        void onResendMessage(IMMessage message);

        void onSendImage(SendImageHelper.Callback callback);

        void sendAttachment(OutgoingAttachment attachment, String str, RequestCallback<String> requestCallback);
    }

    public interface QueueEventListener {
        void quitQueueEvent();

        void reRequestEvent();
    }
}

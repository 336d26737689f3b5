/*
 * Implements YsfService over the shared messaging layers. It registers attachment parsers, writes
 * and updates messages in the local database while notifying observers, and sends messages and
 * custom notifications as 101-series packets. Every InvocationFuture method returns null, so
 * results reach callers only through the InvocationTransaction from getTransaction().
 * saveMessageToLocal replies at once, sendCustomNotification replies when the server response
 * arrives, and sendMessage hands the transaction to MessageSender. Each IMMessage argument is cast
 * to IMMessageImpl, so other implementations fail with ClassCastException.
 */
package com.netease.nimlib.ysf.service;

import android.text.TextUtils;

import com.netease.nimlib.biz.RequestDispatcher;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.task.RequestTask;
import com.netease.nimlib.biz.task.TaskPolicy;
import com.netease.nimlib.invocation.InvocationTransaction;
import com.netease.nimlib.invocation.MvpView;
import com.netease.nimlib.invocation.ObserverNotifier;
import com.netease.nimlib.log.core.wrapper.NimLog;
import com.netease.nimlib.push.packet.property.Property;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.ysf.YsfService;
import com.netease.nimlib.session.AttachmentParserRegistry;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageDbHelper;
import com.netease.nimlib.session.MessageHelper;
import com.netease.nimlib.session.MessageSender;
import com.netease.nimlib.session.RecentContactImpl;
import com.netease.nimlib.ysf.attach.attachment.YsfAttachment;
import com.netease.nimlib.ysf.packet.YsfMessagePacket;
import com.netease.nimlib.ysf.packet.YsfSendPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 对外接口实现
 */

public class YsfServiceImpl extends MvpView implements YsfService {
    @Override
    public void registerAttachmentParser(int msgType, MsgAttachmentParser msgAttachmentParser) {
        // Delegates to the shared registry keyed by msgType, so parsers registered here serve all
        // message parsing that uses that registry.
        AttachmentParserRegistry.getInstance().register(msgType,msgAttachmentParser);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean needMsgIDGenerate) {
        IMMessageImpl msg = (IMMessageImpl) message;
        MessageDbHelper.saveMessage(msg);

        // Order matters: the message is stored and its recent contact announced before the caller
        // is answered with code 200. The incoming-message notification is sent only after that
        // reply.
        ObserverNotifier.notifyRecentContact(MessageHelper.toRecentContact(msg));
        getTransaction().setResult(200).reply();

        if (needMsgIDGenerate) {
            // When needMsgIDGenerate is set, the saved message is also announced as an incoming
            // message, wrapped in a one-element list because the notifier takes a list.
            List<IMMessageImpl> messageList = new ArrayList<IMMessageImpl>(1);
            messageList.add(msg);
            ObserverNotifier.notifyIncomingMessages(messageList);
        }
        return null;
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification messageCustomNoti) {
        // Both the session id and the session type are required; otherwise nothing is built or
        // sent, and the caller gets an IllegalArgumentException.
        if (TextUtils.isEmpty(messageCustomNoti.getSessionId()) || messageCustomNoti.getSessionType() == null) {
            throw new IllegalArgumentException("illegal receiver");
        }

        NimLog.logMessageEvent("send custom notification"+ messageCustomNoti.getContent());

        // Captured in a final local because the reply happens later, inside the anonymous task's
        // onResponse.
        final InvocationTransaction sender = getTransaction();

        Property p = new Property();
        p.putString(2, messageCustomNoti.getSessionId());

        // Session type codes are P2P 100, Team 101, Ysf 102 and SUPER_TEAM 103. Any other type
        // leaves 0: key 1 is then omitted, but the packet is still built with 0.
        int sessionType = 0;

        if (messageCustomNoti.getSessionType() == SessionTypeEnum.P2P) {
            sessionType = 100;
        } else if (messageCustomNoti.getSessionType() == SessionTypeEnum.Team) {
            sessionType = 101;
        } else if (messageCustomNoti.getSessionType() == SessionTypeEnum.SUPER_TEAM) {
            sessionType = 103;
        }else if (messageCustomNoti.getSessionType() == SessionTypeEnum.Ysf) {
            sessionType = 102;
        }

        if (sessionType != 0) {
            p.putInt(1, sessionType);
        }


        p.putString(5, messageCustomNoti.getContent());

        // Key 7 is written, as 1, only when delivery is not limited to online users; otherwise the
        // key is absent.
        if (!messageCustomNoti.isSendToOnlineUserOnly()) {
            p.putInt(7, 1);
        }

        if (!TextUtils.isEmpty(messageCustomNoti.getApnsText())) {
            p.putString(8, messageCustomNoti.getApnsText()); // 离线推送文字
        }

        // The push payload map is serialised to JSON, and an empty result skips key 9.
        String payload = MessageHelper.mapToJson(messageCustomNoti.getPushPayload());
        if (!TextUtils.isEmpty(payload)) {
            p.putString(9,payload); // 离线推送富文本
        }

        // Each config flag is written in one direction only: push disabled gives 107=0, nickname
        // enabled gives 110=1 and unread count disabled gives 109=0. The opposite values leave
        // those keys out.
        if (messageCustomNoti.getConfig() != null) {
            if (!messageCustomNoti.getConfig().enablePush) { // 是否推送
                p.putInt(107, 0);
            }

            if (messageCustomNoti.getConfig().enablePushNick) { // 推送是否带昵称
                p.putInt(110, 1);
            }

            if (!messageCustomNoti.getConfig().enableUnreadCount) { // 是否计入未读数
                p.putInt(109, 0);
            }
        }

        // With an anti-spam option present, key 12 carries its enable flag as 1 or 0 and key 13
        // carries its content string.
        if (messageCustomNoti.getNIMAntiSpamOption() != null) {
            p.putInt(12, messageCustomNoti.getNIMAntiSpamOption().enable ? 1 : 0);
            p.putString(13, messageCustomNoti.getNIMAntiSpamOption().content);
        }

        YsfMessagePacket request = new YsfMessagePacket(sessionType);
        request.setProperty(p);

        // The server's result code is forwarded unchanged to the caller's transaction once the
        // response for this request arrives.
        RequestTask requestTask = new RequestTask(request, TaskPolicy.DEFAULT) {
            @Override
            public void onResponse(Response result) {
                sender.setResult(result.getResCode()).reply();
            }
        };
        RequestDispatcher.getInstance().dispatch(requestTask);
        return null;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // Sending, resending and replying are left to MessageSender. The YsfSendPacket makes the
        // message go out as main type 101, sub type 1.
        MessageSender.send((IMMessageImpl)message,resend, getTransaction(), new YsfSendPacket());
        return null;
    }

    @Override
    public void updateIMMessageStatus(IMMessage message, boolean saveToDb) {
        IMMessageImpl msg = (IMMessageImpl)message;
        // The status is written to the database whatever saveToDb says; the flag only decides
        // whether observers are told the message changed.
        MessageDbHelper.updateMessageStatus(msg);

        if (saveToDb) {
            ObserverNotifier.notifyMessageChanged(msg);
        }

        if (message.getAttachment() != null) {
            // The recent contact is rewritten only when its latest message id equals this
            // message's uuid, so updates to older messages do not disturb the session summary.
            RecentContactImpl recent = MessageDbHelper.queryRecentContact(message.getSessionId(), message.getSessionType());
            if (recent != null && recent.getRecentMessageId().equals(message.getUuid())) {
                recent.setAttachmentJson(message.getAttachment().toJson(true));
                // The summary text is picked by the first matching attachment type. Audio, image,
                // file and location get fixed bracketed labels. A Ysf attachment uses its own
                // content, or a fixed fallback label when that content is empty. Other custom or
                // appCustom messages show the recent contact's attachment JSON, and anything else
                // keeps its existing content.
                if (message.getAttachment() instanceof AudioAttachment) {
                    recent.setContent("[语音]");
                } else if (message.getAttachment() instanceof ImageAttachment) {
                    recent.setContent("[图片]");
                } else if (message.getAttachment() instanceof FileAttachment) {
                    recent.setContent("[文件]");
                }else if (message.getAttachment() instanceof LocationAttachment) {
                    recent.setContent("[位置]");
                } else if (message.getAttachment() instanceof YsfAttachment) {
                    if (TextUtils.isEmpty(((YsfAttachment) message.getAttachment()).getContent())) {
                        recent.setContent("自定义消息");
                    } else {
                        recent.setContent(((YsfAttachment) message.getAttachment()).getContent());
                    }
                } else if (recent.getMsgType() == MsgTypeEnum.custom || recent.getMsgType() == MsgTypeEnum.appCustom) {
                    recent.setContent(recent.getAttachment().toJson(true));
                }

                // The recent contact is saved before observers are notified, so listeners that
                // read the database see the new summary.
                MessageDbHelper.saveRecentContact((RecentContact) recent);
                ObserverNotifier.notifyRecentContact(recent);
            }
        }
    }

    @Override
    public void updateMessage(IMMessage message, boolean saveToDb) {
        IMMessageImpl msg = (IMMessageImpl)message;
        // As in updateIMMessageStatus, the database update always happens and saveToDb only
        // controls the change notification.
        MessageDbHelper.updateMessage(msg);

        if (saveToDb) {
            ObserverNotifier.notifyMessageChanged(msg);
        }
    }
}

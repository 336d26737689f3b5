package com.qiyukf.unicorn.util.robot;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.netease.nimlib.p.h;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qiyukf.unicorn.avatar.LinkEntry;
import com.qiyukf.unicorn.avatar.RobotIdCollector;
import com.qiyukf.unicorn.attachment.template.StaticUnion;
import com.qiyukf.unicorn.protocol.attach.receive.RichTextAttachment;
import com.qiyukf.unicorn.protocol.attach.send.TextLinkAttachment;

import java.util.ArrayList;
import java.util.List;

public class RobotLinkParser {
    public static RobotIdCollector findRobotReply(IMMessage bizMessage, String sessionId) {
        List supportedMessage = h.a((com.netease.nimlib.p.a) MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.Ysf,
                        bizMessage.getTime()),
                QueryDirectionEnum.QUERY_OLD, 5, true);

        // An empty result gives null. A non-empty list always gives a collector, which may have no
        // ids and no question.
        if (supportedMessage.size() == 0) {
            return null;
        }

        RobotIdCollector robotIdCollector = new RobotIdCollector();
        for (int i = supportedMessage.size() - 1; i >= 0; i--) {
            IMMessage imMessage = (IMMessage) supportedMessage.get(i);
            if (imMessage.getAttachment() instanceof RichTextAttachment || imMessage.getAttachment() instanceof StaticUnion) {
                // Ids are taken from the first message that yields a non-empty list; an empty
                // result leaves the slot open for a later rich-text message in the walk.
                if (robotIdCollector.getRobotIds() == null || robotIdCollector.getRobotIds().size() == 0) {
                    robotIdCollector.setRobotIds(extractRobotIds(imMessage));
                }
            } else {
                // The first outgoing text or text-link message ends the walk, and its text becomes
                // the question even if no ids were found. Rich-text messages beyond it are never
                // examined.
                if (imMessage.getDirect() == MsgDirectionEnum.Out && imMessage.getMsgType() == MsgTypeEnum.text) {
                    robotIdCollector.setQuestion(imMessage.getContent());
                    return robotIdCollector;
                }

                if (imMessage.getDirect() == MsgDirectionEnum.Out && imMessage.getAttachment() instanceof TextLinkAttachment) {
                    robotIdCollector.setQuestion(((TextLinkAttachment) imMessage.getAttachment()).getText());
                    return robotIdCollector;
                }
            }
        }

        return robotIdCollector;
    }

    /**
     * Any other attachment type yields an empty list, never null.
     */
    public static List<String> extractRobotIds(IMMessage message) {
        List<String> robotIds = new ArrayList<>();
        if (message.getAttachment() instanceof RichTextAttachment) {
            RichTextAttachment richText = (RichTextAttachment) message.getAttachment();
            List<LinkEntry> links = richText.getLinks();
            String text = richText.getText();

            if (links != null) {
                for (LinkEntry link : links) {
                    // Both substrings must appear before parsing, and parseRobotIds still requires
                    // the link host to be action.qiyukf.com.
                    if (!TextUtils.isEmpty(link.url) && link.url.contains("qiyu://action.qiyukf.com") && link.url.contains("transRobot")) {
                        robotIds.addAll(parseRobotIds(link.url));
                    }
                }
            }

            // The message text is scanned as well, so an id that appears both in a link entry and
            // in the text is added twice.
            if (!TextUtils.isEmpty(text) && text.contains("qiyu://action.qiyukf.com") && text.contains("transRobot")) {
                robotIds.addAll(parseRobotIds(text));
            }

        } else if (message.getAttachment() instanceof StaticUnion) {
            List<StaticUnion.UnionItem> items = ((StaticUnion) message.getAttachment()).getUnions();
            for (StaticUnion.UnionItem item : items) {
                // Only items flagged as rich text are scanned, and their label is parsed as HTML.
                if (item.isRichText() && !TextUtils.isEmpty(item.getLabel()) &&
                        item.getLabel().contains("qiyu://action.qiyukf.com") && item.getLabel().contains("transRobot")) {
                    robotIds.addAll(parseRobotIds(item.getLabel()));
                }
            }

        }

        return robotIds;
    }

    public static List<String> parseRobotIds(String htmlString) {
        if (TextUtils.isEmpty(htmlString)) {
            return new ArrayList<>();
        }

        List<String> robotIds = new ArrayList<>();
        Spanned spanned = Html.fromHtml(htmlString, null, null);
        SpannableStringBuilder ssb;
        if (spanned instanceof SpannableStringBuilder) {
            ssb = (SpannableStringBuilder) spanned;
        } else {
            ssb = new SpannableStringBuilder(spanned);
        }
        int len = ssb.length();
        URLSpan[] spans = ssb.getSpans(0, len, URLSpan.class);
        for (URLSpan span : spans) {
            if (span == null || TextUtils.isEmpty(span.getURL())) {
                continue;
            }
            Uri uri = Uri.parse(span.getURL());
            if (uri == null || TextUtils.isEmpty(uri.getHost())) {
                continue;
            }
            // The host is lowercased, so ACTION.QIYUKF.COM also matches, but the parameter name
            // robotid must match exactly as written.
            String host = uri.getHost().toLowerCase();
            if ("action.qiyukf.com".equals(host)) {
                String robotId = uri.getQueryParameter("robotid");
                if (!TextUtils.isEmpty(robotId)) {
                    robotIds.add(robotId);
                }
            }
        }

        return robotIds;
    }

}

// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the in-process IM behind every service. Each
// account has its own message store; P2P messages reach the peer's store as the cloud would deliver them.
package com.netease.nimlib.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class InProcessIM implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {
    private static final class Entry {
        final IMMessage message;
        boolean read;

        Entry(IMMessage message, boolean read) {
            this.message = message;
            this.read = read;
        }

        boolean in(String sessionId, SessionTypeEnum type) {
            return message.getSessionType() == type && TextUtils.equals(message.getSessionId(), sessionId);
        }
    }

    private final Context context;
    private final SDKOptions options;
    volatile String account;
    volatile StatusCode status = StatusCode.UNLOGIN;
    private MsgAttachmentParser parser;
    /**
     * Held in memory per account, so history ends with the process; the SDK keeps it in a local
     * database.
     */
    private final Map<String, List<Entry>> stores = new HashMap<>();
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> messageObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();

    InProcessIM(Context context, SDKOptions options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void login(LoginInfo info) {
        // Any non-empty account and token log in at once, where the SDK's login is asynchronous
        // and checked by the server.
        boolean ok = info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
        account = ok ? info.getAccount() : null;
        setStatus(ok ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
    }

    @Override
    public void logout() {
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    private void setStatus(StatusCode code) {
        status = code;
        for (Observer<StatusCode> o : statusObservers) o.onEvent(code);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        toggle(statusObservers, observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        toggle(messageObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        toggle(notificationObservers, observer, register);
    }

    private static <T> void toggle(List<T> list, T item, boolean register) {
        if (register) {
            if (!list.contains(item)) list.add(item);
        } else {
            list.remove(item);
        }
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public void sendMessage(IMMessage message, boolean resend) {
        String from = account;
        if (from == null) return;
        synchronized (this) {
            store(from).add(new Entry(message, true));
        }
        // Only P2P messages reach another store; a team message stays in the sender's store,
        // whereas the SDK delivers it to the team's members.
        if (message.getSessionType() == SessionTypeEnum.P2P && !from.equals(message.getSessionId())) {
            deliver(message.getSessionId(), from, message);
        }
    }

    @Override
    public void receiveMessage(String fromAccount, IMMessage sent) {
        String to = account;
        if (to != null) deliver(to, fromAccount, sent);
    }

    // The recipient's copy: attachment re-parsed from its JSON, session seen from the recipient's side.
    private void deliver(String to, String from, IMMessage sent) {
        IMMessage received;
        synchronized (this) {
            MsgAttachment attachment = sent.getAttachment();
            if (attachment != null && parser != null) attachment = parser.parse(attachment.toJson(true));
            String sessionId = sent.getSessionType() == SessionTypeEnum.P2P ? from : sent.getSessionId();
            received = new IMMessage(sessionId, sent.getSessionType(), from, MsgDirectionEnum.In, sent.getContent(),
                    attachment, sent.getTime());
            store(to).add(new Entry(received, false));
        }
        if (to.equals(account)) {
            List<IMMessage> list = Collections.singletonList(received);
            // Observers run on the calling thread here, where the SDK calls them on the main
            // thread.
            for (Observer<List<IMMessage>> o : messageObservers) o.onEvent(list);
            // A notification follows every received message, even while its session is open, where
            // the SDK leaves out the session set as chatting.
            showNotification(received);
        }
    }

    @Override
    public void receiveCustomNotification(CustomNotification notification) {
        if (account == null) return;
        if (notification.getTime() == 0) notification.setTime(System.currentTimeMillis());
        for (Observer<CustomNotification> o : notificationObservers) o.onEvent(notification);
    }

    @Override
    public synchronized List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> list = new ArrayList<>();
        for (Entry e : store(account)) {
            if (e.in(sessionId, sessionType)) list.add(e.message);
        }
        return list;
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int count = 0;
        for (Entry e : store(account)) {
            if (!e.read) count++;
        }
        return count;
    }

    @Override
    public synchronized void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        for (Entry e : store(account)) {
            if (e.in(sessionId, sessionType)) e.read = true;
        }
    }

    @Override
    public synchronized void clearMsgHistory(long endTime) {
        List<Entry> list = store(account);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).message.getTime() < endTime) list.remove(i);
        }
    }

    // Nobody logged in: an empty store that is not kept.
    private List<Entry> store(String owner) {
        if (owner == null) return new ArrayList<>();
        List<Entry> list = stores.get(owner);
        if (list == null) stores.put(owner, list = new ArrayList<>());
        return list;
    }

    private void showNotification(IMMessage message) {
        StatusBarNotificationConfig config = options == null ? null : options.statusBarNotificationConfig;
        if (config == null || config.notificationEntrance == null) return;
        ArrayList<IMMessage> content = new ArrayList<>(Collections.singletonList(message));
        Intent intent = new Intent(context, config.notificationEntrance)
                .putExtra(NIMClient.EXTRA_NOTIFY_CONTENT, content)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = message.getSessionId().hashCode();
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("nim_message", "IM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, "nim_message")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getFromAccount())
                .setContentText(message.getContent())
                .setWhen(message.getTime())
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}

/*
 * Robolectric tests of instant messaging between the app's user and a second client, 李四 (202),
 * relayed by an ImServer started once per class on a free loopback port. The app's side runs
 * through IMPushService and IMManager. It is started directly for user 101 by startApp, or through
 * a real log-in as user 1 by logInOnMainScreen, which also starts a back end. connectOther logs in
 * the second client and keeps everything it receives in otherReceived. Assertions then look at
 * that list, at the app's local message store through stored, at the group store, at notifications
 * and at the screens. Asynchronous steps are polled with waitFor. tearDown releases only what a
 * test created: screens first, then the service, the second client and the back end.
 */
package cn.com.pelrara.publicinspect.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.im.server.ImServer;
import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.im.socketclient.im.SocketConnection;
import cn.com.im.socketclient.im.config.ClientConfig;
import cn.com.im.socketclient.im.itf.IPacketListener;
import cn.com.im.socketclient.im.itf.IUserOnlineStatuChangeListener;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.Result;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.MyTool;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.im.dao.GroupDAO;
import cn.com.pelrara.publicinspect.im.group.GroupInfoActivity;
import cn.com.pelrara.publicinspect.im.dao.PacketDBHelper;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalLoginActivity;
import cn.com.pelrara.publicinspect.infopersonal.V2.InfoPersonActivity;
import cn.com.pelrara.publicinspect.msg.MsgListActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.volunteer.VolunteerDetailActivity;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat between the app's user 101 (IMPushService and IMManager, as the app runs them) and user 202
 * (a SocketConnection of the same client library), through the IM server replacement on a free
 * loopback port; a group member opens from the group's info screen, a message's sender from the chat. The citizen's own way in: log-in on the main screen's 我 tab connects the app,
 * a message then notifies, lists in the message centre (user centre, 消息) and opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatRelayTest {

    /**
     * Shared by every test in the class; it exists from startServer to stopServer.
     */
    private static ImServer server;
    private ServiceController<IMPushService> service;
    private SocketConnection other;
    private ActivityController<IMChatActivity> chatScreen;
    private ActivityController<GroupInfoActivity> groupScreen;
    /**
     * A copy-on-write list lets receivedByOther and waitFor iterate while the listener keeps
     * adding packets, without a ConcurrentModificationException.
     */
    private final List<ImPacket> otherReceived = new CopyOnWriteArrayList<ImPacket>();
    /**
     * Set only by logInOnMainScreen; null in the other tests, which tearDown checks.
     */
    private BackendServer backend;

    /** Runs before the app exists, so its IM settings name the server on loopback. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; getPort then gives the real one for the
        // properties below.
        server = new ImServer(0);
        server.start();
        System.setProperty("pelrara.im.host", "127.0.0.1");
        System.setProperty("pelrara.im.port", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the properties keeps later test classes from reaching a stopped server.
        server.stop();
        System.clearProperty("pelrara.im.host");
        System.clearProperty("pelrara.im.port");
    }

    @Before
    public void setUp() throws Exception {

        MyTool.alertDB();
        InfoPersonalBO me = new InfoPersonalBO();
        // Id 101 is the user the app connects as in startApp tests; stored() reads that user's
        // messages and sent packets must carry sender 101.
        me.setId(101);
        me.setName("张三");
        new InfoPersonalDAO().saveInfoPerson(me);
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the service and connections they use are taken down.
        if (chatScreen != null) {
            chatScreen.pause().stop().destroy();
        }
        if (groupScreen != null) {
            groupScreen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (other != null) {
            other.disconnect();
        }
        if (backend != null) {
            JobTestSupport.stopBackend(backend);
        }
    }

    private void startApp() throws Exception {
        // Created without an intent; the test waits only for IMManager's connection to report it
        // is logged in.
        service = Robolectric.buildService(IMPushService.class).create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return IMManager.getInstance().getConnection().isLogin();
            }
        });
    }

    /**
     * 张三 (user 1) logs in on the 我 tab of the main screen; the app starts its IM service as
     * the log-in is announced (Android creates it) and connects as him.
     */
    private HomeActivity logInOnMainScreen() throws Exception {
        backend = JobTestSupport.startBackend();
        // Removes the person saved in setUp, so the current person after the log-in below is the
        // one whose IM id is "1".
        InfoPersonalDAO.clearInfoPerson();
        // a fresh install: no city config kept from an earlier test (it names that test's server)
        new File(Directory.FILE_CITY_CONFIG + "180.config").delete();
        HomeActivity home = JobTestSupport.launch();
        JobTestSupport.tab(home, "我");
        JobTestSupport.tap(home.findViewById(R.id.infoperson_title_login_btn));
        InfoPersonalLoginActivity login = JobTestSupport.open(JobTestSupport.nextStarted());
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        JobTestSupport.tap(login.findViewById(R.id.login_login_btn));
        // Log-in finishes in the background; its toast is the signal to go on.
        BackgroundWork.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Intent started;
        // Drains started-service intents until IMPushService's appears. Other services may be
        // queued first, and running out fails the assertion.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the app started no IM service", started);
        } while (!IMPushService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not create started services itself, so the service is built from the
        // captured intent.
        service = Robolectric.buildService(IMPushService.class, started).create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checking the user id as well tells this log-in apart from a connection as 101.
                return IMManager.getInstance().getConnection().isLogin()
                        && "1".equals(IMManager.getInstance().getConnection().getConfig().getUserID());
            }
        });
        return home;
    }

    /** The first notification the app posts, waited for. */
    private static Notification waitForNotice() throws Exception {
        final ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notices.size() > 0;
            }
        });
        // Only the first notification posted is returned, even if more follow.
        return notices.getAllNotifications().get(0);
    }

    /** The message centre: the 我 tab's title button, then 消息 (listed for the citizens of 153). */
    private static ListView messageCentre(HomeActivity home) throws Exception {
        // Set before the centre opens, so the 消息 entry is there to tap.
        SysConfig.setNowcitycode("153");
        JobTestSupport.tap(home.findViewById(R.id.infoperson_title_right_btn));
        InfoPersonActivity centre = JobTestSupport.open(JobTestSupport.nextStarted());
        JobTestSupport.tap(centre.findViewById(R.id.v2_me_xiaoxi_rl));
        MsgListActivity messages = JobTestSupport.open(JobTestSupport.nextStarted());
        ListView rows = ((StepLoadListView) messages.findViewById(R.id.msg_list_listview)).getListView();
        // Rows load asynchronously; callers read row 0, so at least one child must exist.
        BackgroundWork.until(() -> rows.getChildCount() > 0);
        return rows;
    }

    private void connectOther() throws Exception {
        // Uses the same host and port SysConfig gives the app, so both clients reach the one
        // server.
        ClientConfig config = new ClientConfig();
        config.setUserID("202");
        config.setUserName("李四");
        config.setPassword("202");
        config.setServerHost(SysConfig.getIMServer());
        config.setServerPort(SysConfig.getIMServerPort());
        other = new SocketConnection(config);
        // The listener is added before connect so that no packet relayed right after log-in is
        // missed.
        other.addPacketListener(new IPacketListener() {
            public void processPacket(List<ImPacket> packets) {
                otherReceived.addAll(packets);
            }
        });
        other.connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return other.isLogin();
            }
        });
    }

    /**
     * A message from 李四 to receiveID. The tests use msgType 1 for a user and 2 for a group; sub
     * type 1 is used for plain text and changed later for a file.
     */
    private ImPacket otherText(String receiveID, int msgType, String content) {
        ImPacket packet = PacketUtil.getMsgPacket();
        packet.setMsgType(msgType);
        packet.setMsgSubType(1);
        packet.setSendID("202");
        packet.setSendName("李四");
        packet.setReceiveID(receiveID);
        packet.setContent(content);
        return packet;
    }

    /**
     * First match wins. Receipts are found by passing the original message's ID as content, as the
     * receipt test does with sub type 7.
     */
    private ImPacket receivedByOther(int subType, String content) {
        for (ImPacket packet : otherReceived) {
            if (packet.isMsgPacket() && packet.getMsgSubType() == subType && content.equals(packet.getContent())) {
                return packet;
            }
        }
        return null;
    }

    /**
     * Looks in user 101's conversation with chatID, at the 10 entries PacketDBHelper returns, for
     * the first with this content.
     */
    private static ImPacket stored(String chatID, String content) {
        for (ImPacket packet : PacketDBHelper.getMsgPacketList("101", chatID, 10)) {
            if (content.equals(packet.getContent())) {
                return packet;
            }
        }
        return null;
    }

    /** Polls, running the main looper (broadcasts) in between, for up to 10 seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 10000 ms. Each pass idles the main looper so posted work and broadcasts run,
        // then sleeps 50 ms, which gives roughly 200 polls before the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void messageToUserOfflineArrivesAtLoginAndIsReceipted() throws Exception {
        connectOther();
        final ImPacket hello = otherText("101", 1, "你好");
        // Sent while the app's user is not yet connected, so the server has to hold it until 101
        // logs in.
        assertTrue(other.sendPacket(hello));
        final List<String> cameOnline = new CopyOnWriteArrayList<String>();
        // Registered before startApp so the online change for 101 is not missed.
        other.getUserManager().addUserOnlineStatuChangeListener(new IUserOnlineStatuChangeListener() {
            public void onChange(List<User> users, boolean isOnline) {
                for (User user : users) {
                    cameOnline.add(user.getID() + (isOnline ? " online" : " offline"));
                }
            }
        });

        startApp();
        // 李四's client is told that the app's user came online
        waitFor(() -> cameOnline.contains("101 online"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("202", "你好") != null;
            }
        });
        // Equal IDs show that the stored message is the very packet 李四 sent, not a copy made by
        // the app.
        assertEquals(hello.getID(), stored("202", "你好").getID());
        // The app answers with a received receipt (sub type 7) naming the message.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return receivedByOther(7, hello.getID()) != null;
            }
        });

        // the chat with 李四 shows his message; a tap on its sender opens his detail
        ArrayList<User> with = new ArrayList<User>();
        with.add(new User("202", "李四"));
        // Opening the chat with 李四 as the only receiver loads their conversation from the local
        // store.
        chatScreen = Robolectric.buildActivity(IMChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class).putExtra("ReceiveList", with)).setup();
        // The left-hand head appears only once an incoming message row is drawn.
        waitFor(() -> chatScreen.get().findViewById(R.id.iv_userhead_left) != null);
        JobTestSupport.tap(chatScreen.get().findViewById(R.id.iv_userhead_left));
        VolunteerDetailActivity sender = JobTestSupport.open(JobTestSupport.nextStarted());
        assertFalse(sender.isFinishing());
        assertEquals("李四", ((TextView) sender.findViewById(R.id.contact_detail_name)).getText().toString());
    }

    @Test
    public void messageArrivingAfterLogInIsNotifiedAndListedInTheMessageCentre() throws Exception {
        HomeActivity home = logInOnMainScreen();
        connectOther();
        // Addressed to "1", because the log-in on the main screen connects the app as user 1.
        other.sendPacket(otherText("1", 1, "晚上见"));

        Notification notice = waitForNotice();
        // The notification carries the sender's name as its title and the message text as its
        // body.
        assertEquals("李四", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晚上见", notice.extras.getString(Notification.EXTRA_TEXT));

        ListView rows = messageCentre(home);
        assertEquals("李四", ((TextView) rows.getChildAt(0).findViewById(R.id.msg_list_item_title)).getText().toString());
        assertEquals("晚上见", ((TextView) rows.getChildAt(0).findViewById(R.id.msg_list_item_content)).getText().toString());
    }

    @Test
    public void fileReceivedInAChatIsFetched() throws Exception {
        HomeActivity home = logInOnMainScreen();
        // 李四's app uploads the file and sends its place on the server
        HashMap<String, String> upload = new HashMap<String, String>();
        upload.put("humanID", "202");
        upload.put("mediaName", "note.txt");
        upload.put("relationType", "604");
        // The upload puts the file on the back end before the message naming its upload path is
        // sent.
        backend.getBackend().post("uploadToHttpUrl", upload, "会议纪要".getBytes(StandardCharsets.UTF_8));
        connectOther();
        ImPacket file = otherText("1", 1, "文件");
        file.setMsgSubType(14);
        // AddType 8 and the upload path are what the receiving side reads to fetch the file; the
        // local path is 李四's own.
        file.putArg("AddType", 8);
        file.putArg("MediaUploadPath", "/Public/Media/IM/202/note.txt");
        file.putArg("MediaLocalPath", "/sdcard/note.txt");
        other.sendPacket(file);
        // Waiting for the notice makes sure the message is in the app before the message centre is
        // read.
        waitForNotice();

        // the message opens its chat, whose file row fetches the file
        JobTestSupport.tapRow(messageCentre(home), 0);
        chatScreen = Robolectric.buildActivity(IMChatActivity.class, JobTestSupport.nextStarted()).setup();
        // The download is expected under the file root with the uploaded name.
        final File fetched = new File(Directory.DIR_FILE_ROOT.toString() + "note.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fetched.exists();
            }
        });
        // the file is there as soon as its download opens it: read it once that AsyncTask is done
        BackgroundWork.finish();
        assertEquals("会议纪要", new String(Files.readAllBytes(fetched.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void textTypedInChatScreenReachesOtherUserAndIsMarkedSent() throws Exception {
        // 李四 connects first, so the relay can deliver the message at once.
        connectOther();
        startApp();
        ArrayList<User> receivers = new ArrayList<User>();
        receivers.add(new User("202", "李四"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class);
        intent.putExtra("ReceiveList", receivers);
        chatScreen = Robolectric.buildActivity(IMChatActivity.class, intent).setup();
        IMChatActivity chat = chatScreen.get();

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("晚上好");
        JobTestSupport.tap(chat.findViewById(R.id.btn_send));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return receivedByOther(1, "晚上好") != null;
            }
        });
        // The relayed copy names the app's user 101 as sender.
        assertEquals("101", receivedByOther(1, "晚上好").getSendID());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImPacket sent = stored("202", "晚上好");
                // A send flag of 1 on the stored copy marks the message as sent.
                return sent != null && sent.getSendFlag() == 1;
            }
        });
    }

    @Test
    public void messageForwardedToANewGroupReachesItsMembers() throws Exception {
        connectOther();
        startApp();
        ImPacket forward = PacketUtil.getMsgPacket();
        forward.setMsgSubType(1);
        forward.setContent("会议改到三点");
        ArrayList<User> receivers = new ArrayList<User>();
        receivers.add(new User("202", "李四"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class);
        intent.putExtra("ReceiveList", receivers);
        // With GroupType 2 and a forwarded packet, the chat screen makes a group with the
        // receivers and then sends the forwarded text into it.
        intent.putExtra("GroupType", 2);
        intent.putExtra("msgForwardPacket", forward);
        chatScreen = Robolectric.buildActivity(IMChatActivity.class, intent).setup();

        // the group is made first; the forwarded text then goes to it and its member 李四
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return receivedByOther(1, "会议改到三点") != null;
            }
        });
        // The copy relayed to 李四 carries the group's ID as its sender, which the test uses as the
        // group ID.
        String groupId = receivedByOther(1, "会议改到三点").getSendID();
        // Two members: the app's user 101 and 李四.
        assertEquals(2, GroupDAO.getGroup(groupId).getUsers().size());
        assertNotNull(stored(groupId, "会议改到三点"));
    }

    @Test
    public void groupMessageReachesMembersAndOnlyOwnerDissolvesIt() throws Exception {
        connectOther();
        startApp();
        Group newGroup = new Group();
        newGroup.setName("张三、李四等");
        List<User> users = new ArrayList<User>();
        users.add(new User("101", "张三"));
        users.add(new User("202", "李四"));
        newGroup.setUsers(users);
        // createGroup returns its result directly; the data holds the group in a form
        // Group.getGroup parses.
        Result<String> created = IMManager.getInstance().getConnection().getGroupManager().createGroup(newGroup);
        assertTrue(created.isSuccess());
        final String groupId = Group.getGroup(created.getData()).getID();
        // The group reaches the local store asynchronously, so the test waits before counting
        // members.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GroupDAO.getGroup(groupId) != null;
            }
        });
        assertEquals(2, GroupDAO.getGroup(groupId).getUsers().size());

        ImPacket toGroup = otherText(groupId, 2, "大家好");
        // In a group message the send ID is the group's, so the real sender goes in the group-send
        // fields.
        toGroup.setGroupSendID("202");
        toGroup.setGroupSendName("李四");
        other.sendPacket(toGroup);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored(groupId, "大家好") != null;
            }
        });
        // The stored message keeps the real sender apart from the group it came through.
        assertEquals("202", stored(groupId, "大家好").getSendIDReal());
        assertEquals("李四", stored(groupId, "大家好").getSendNameReal());

        // 李四 is not the owner, so the server refuses the dismissal and gives a reason.
        Result<Object> refused = other.getGroupManager().dismissGroup(groupId);
        assertFalse(refused.isSuccess());
        assertNotNull(refused.getDesc());

        // The owner dissolves the group from its info screen; the other member is told.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class);
        intent.putExtra("GroupID", groupId);
        groupScreen = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup();
        // a member opens: 李四, the second cell of the member table
        View cell = ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) groupScreen.get().findViewById(R.id.llt_groupMember))
                .getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals("李四", ((TextView) cell.findViewById(R.id.tv_member)).getText().toString());
        JobTestSupport.tap(cell);
        VolunteerDetailActivity member = JobTestSupport.open(JobTestSupport.nextStarted());
        assertEquals("李四", ((TextView) member.findViewById(R.id.contact_detail_name)).getText().toString());
        JobTestSupport.tap(groupScreen.get().findViewById(R.id.im_exit));
        // The neutral button of the confirmation dialog confirms the dismissal.
        JobTestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the group removed from the local store and the info screen
                // finishing.
                return GroupDAO.getGroup(groupId) == null && groupScreen.get().isFinishing();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ImPacket packet : otherReceived) {
                    // The other member is told through a reply packet whose content parses to the
                    // group with delete flag 1.
                    Group told = packet.isReplyPacket() ? Group.getGroup(packet.getContent()) : null;
                    if (told != null && groupId.equals(told.getID()) && told.getDelFlag() == 1) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

package cn.com.pelrara.publicinspect.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.com.im.server.ImServer;
import cn.com.im.socketclient.im.SocketConnection;
import cn.com.im.socketclient.im.config.ClientConfig;
import cn.com.im.socketclient.im.itf.IPacketListener;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.Result;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.MyTool;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.im.dao.GroupDAO;
import cn.com.pelrara.publicinspect.im.group.GroupInfoActivity;
import cn.com.pelrara.publicinspect.im.dao.PacketDBHelper;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat between the app's user 101 (IMPushService and IMManager, as the app runs them) and user 202
 * (a SocketConnection of the same client library), through the IM server replacement on a free
 * loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatRelayTest {

    private static ImServer server;
    private ServiceController<IMPushService> service;
    private SocketConnection other;
    private ActivityController<IMChatActivity> chatScreen;
    private ActivityController<GroupInfoActivity> groupScreen;
    private final List<ImPacket> otherReceived = new CopyOnWriteArrayList<ImPacket>();

    /** Runs before the app exists, so its IM settings name the server on loopback. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ImServer(0);
        server.start();
        System.setProperty("pelrara.im.host", "127.0.0.1");
        System.setProperty("pelrara.im.port", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("pelrara.im.host");
        System.clearProperty("pelrara.im.port");
    }

    @Before
    public void setUp() throws Exception {

        MyTool.alertDB();
        InfoPersonalBO me = new InfoPersonalBO();
        me.setId(101);
        me.setName("张三");
        new InfoPersonalDAO().saveInfoPerson(me);
    }

    @After
    public void tearDown() {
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
    }

    private void startApp() throws Exception {
        service = Robolectric.buildService(IMPushService.class).create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return IMManager.getInstance().getConnection().isLogin();
            }
        });
    }

    private void connectOther() throws Exception {
        ClientConfig config = new ClientConfig();
        config.setUserID("202");
        config.setUserName("李四");
        config.setPassword("202");
        config.setServerHost(SysConfig.getIMServer());
        config.setServerPort(SysConfig.getIMServerPort());
        other = new SocketConnection(config);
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

    private ImPacket receivedByOther(int subType, String content) {
        for (ImPacket packet : otherReceived) {
            if (packet.isMsgPacket() && packet.getMsgSubType() == subType && content.equals(packet.getContent())) {
                return packet;
            }
        }
        return null;
    }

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
        assertTrue(other.sendPacket(hello));

        startApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("202", "你好") != null;
            }
        });
        assertEquals(hello.getID(), stored("202", "你好").getID());
        // The app answers with a received receipt (sub type 7) naming the message.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return receivedByOther(7, hello.getID()) != null;
            }
        });
    }

    @Test
    public void textTypedInChatScreenReachesOtherUserAndIsMarkedSent() throws Exception {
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
        assertEquals("101", receivedByOther(1, "晚上好").getSendID());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImPacket sent = stored("202", "晚上好");
                return sent != null && sent.getSendFlag() == 1;
            }
        });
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
        Result<String> created = IMManager.getInstance().getConnection().getGroupManager().createGroup(newGroup);
        assertTrue(created.isSuccess());
        final String groupId = Group.getGroup(created.getData()).getID();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GroupDAO.getGroup(groupId) != null;
            }
        });
        assertEquals(2, GroupDAO.getGroup(groupId).getUsers().size());

        ImPacket toGroup = otherText(groupId, 2, "大家好");
        toGroup.setGroupSendID("202");
        toGroup.setGroupSendName("李四");
        other.sendPacket(toGroup);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored(groupId, "大家好") != null;
            }
        });
        assertEquals("202", stored(groupId, "大家好").getSendIDReal());
        assertEquals("李四", stored(groupId, "大家好").getSendNameReal());

        Result<Object> refused = other.getGroupManager().dismissGroup(groupId);
        assertFalse(refused.isSuccess());
        assertNotNull(refused.getDesc());

        // The owner dissolves the group from its info screen; the other member is told.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class);
        intent.putExtra("GroupID", groupId);
        groupScreen = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup();
        JobTestSupport.tap(groupScreen.get().findViewById(R.id.im_exit));
        JobTestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GroupDAO.getGroup(groupId) == null && groupScreen.get().isFinishing();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ImPacket packet : otherReceived) {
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

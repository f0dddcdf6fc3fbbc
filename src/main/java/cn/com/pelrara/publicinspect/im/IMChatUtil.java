package cn.com.pelrara.publicinspect.im;

import android.app.Activity;
import android.content.Intent;

import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.bo.IMUserBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.volunteer.VolunteerListActivity;
import cn.com.im.socketlibrary.bean.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Opens chats and the contact chooser, and names the places of chat media on the server and on
 * the device.
 */
public class IMChatUtil {

    /** Server folder of the media sent in chats; the uploader's ID and the file name follow. */
    private static final String IM_MEDIA_SERVER_DIR = "/Public/Media/IM/";
    /** Device folder of the chat media downloaded. */
    private static final String IM_MEDIA_LOCAL_DIR = Directory.DIR_MEDIA_ROOT + "IM/";

    /**
     * Opens a chat with the users; more than one user (besides the current one) makes a group.
     */
    public static void startChat(Activity activity, List<IMUserBO> users) {
        startChat(activity, users, null);
    }

    /**
     * Opens a chat; with a group ID the chat is that group's and the users are not needed. The IM
     * service is started first, so the chat has its connection.
     */
    public static void startChat(Activity activity, List<IMUserBO> users, String groupId) {
        ArrayList<User> receivers = new ArrayList<User>();
        if (users != null) {
            for (IMUserBO bo : users) {
                receivers.add(new User(bo.getImUserName(), bo.getUserName()));
            }
        }
        activity.startService(new Intent(activity, IMPushService.class));

        Intent intent = new Intent(activity, IMChatActivity.class);
        intent.putExtra("ReceiveList", receivers);
        if (groupId != null) {
            intent.putExtra("GroupID", groupId);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens a chat with one contact.
     */
    public static void startChatWithContactList(Activity activity, UserBO contact) {
        List<IMUserBO> users = new ArrayList<IMUserBO>();
        IMUserBO user = new IMUserBO();
        user.setImUserName(String.valueOf(contact.getUserID()));
        user.setUserName(contact.getUserName());
        users.add(user);
        startChat(activity, users);
    }

    /**
     * Opens the contact list to choose people; the choice comes back under
     * "ContactChooseResultPersonList".
     */
    public static void startChooseContact(Activity activity, int requestCode) {
        startChooseContact(activity, requestCode, new ArrayList<UserBO>());
    }

    /**
     * @param original the people already chosen (chat members), shown as such
     */
    public static void startChooseContact(Activity activity, int requestCode, ArrayList<UserBO> original) {
        Intent intent = new Intent(activity, VolunteerListActivity.class);
        intent.putExtra("ContactIsOnlyChooseMode", true);
        intent.putExtra("ChooseContactOriginalList", original);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The time shown above a message: the time of day for today, "昨天" and the time for
     * yesterday, the date without the year within this year, else the full date.
     */
    public static String getTimeShow(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return new SimpleDateFormat("HH:mm").format(date);
            }
            if (days == 1) {
                return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
            }
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    private static String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Where a picture or voice file the user sends is found on the server (relative to the server
     * URL) once uploaded.
     */
    public static String getIMMediaUploadPath(String localPath) {
        if (localPath == null) {
            return null;
        }
        return IM_MEDIA_SERVER_DIR + InfoPersonalDAO.getIDStr() + "/" + getFileName(localPath);
    }

    /**
     * Where a file the user sends is found on the server; a folder is sent as a zip of it.
     */
    public static String getIMFileUploadPath(String localPath) {
        if (localPath == null) {
            return null;
        }
        String name = getFileName(localPath);
        if (new File(localPath).isDirectory()) {
            name += ".zip";
        }
        return IM_MEDIA_SERVER_DIR + InfoPersonalDAO.getIDStr() + "/" + name;
    }

    /**
     * Where a chat media file from the server is kept on the device.
     */
    public static String getIMMediaLocalPath(String mediaUrl) {
        if (mediaUrl == null) {
            return null;
        }
        return IM_MEDIA_LOCAL_DIR + getFileName(mediaUrl);
    }

    /**
     * The picture shown small in the chat: the server keeps no separate small copy, so it is the
     * picture itself.
     */
    public static String getIMMediaThumbnailPath(String mediaUrl) {
        return mediaUrl;
    }

    /**
     * Where the small copy of a chat picture is kept on the device.
     */
    public static String getIMMediaLocalThumbnailPath(String localPath) {
        if (localPath == null) {
            return null;
        }
        return IM_MEDIA_LOCAL_DIR + "thumb/" + getFileName(localPath);
    }
}

/*
 * Gathers the shared keys and codes of the chat module: string keys for message arguments and
 * intent extras, broadcast action strings, activity request codes, and integer type codes for
 * input-panel options and chat list rows. The coordinate-info views read the COINFO_KEY_* and
 * COINFO_CREATE_TIME keys, both as message argument names and as keys of each parsed entry map.
 * BROADCAST_MEMBER_CHANGED has the same value as MUC_CONTROL_MEMBER_CHANGED, so the two cannot be
 * told apart by value. Most members are compile-time constants; windowParams, TYPE_NORMAL and
 * TYPE_TIPS are mutable statics shared by every user of the class.
 */
package cn.com.pelrara.publicinspect.im.constance;

import android.view.WindowManager;

public class IMSocketConstConfig {
    /**
     * 用于上传大图
     */
    public static final String KEY_MEDIA_LOCALPATH = "MediaLocalPath";
    /**
     * Paired with KEY_MEDIA_LOCALPATH: one key for the local path of the media file and one for
     * its path after upload.
     */
    public static final String KEY_MEDIA_UPLOADPATH = "MediaUploadPath";
    /**
     * 用于发送时选择人和群组
     */
    public static final String RECEVER_NAME_LIST = "receiversIMName";
    public static final String RECEVER_ID_LIST = "receiversIMUserName";
    public static final String IS_EXIT_GROUP = "IS_EXIT_GROUP";
    // 是否为群组中的成员变化
    public static final String MUC_CONTROL_MEMBER_CHANGED = "muc_member_changed";
    public static final String MUC_CONTROL_SUBJECT_CHANGED = "muc_subject_changed";
    public static final String MUC_CONTROL_SPLIT = "@@";
    public static final String MULTI_FALG = "@conference.";
    public static final String CHANGE_TYPE = "muc_change_type";
    public static final String CHANGE_DATA = "muc_change_data";
    public static final String MUC_TITLE = "MUC_TITLE";

    /**
     * 聊天信息
     */
    public static final String KEY_IM_GROUP_SEND_NAME = "SendName";
    public static final String KEY_IM_GROUP_SEND_ID = "SendID";
    public static final String KEY_IM_GROUP_ID = "GroupID";
    /**
     * 系统内部传递
     */
    public static final String KEY_IM_MSG_PACKET = "IM_Msg_Packet";
    public static final String KEY_IM_CHAT_RESEIVER = "IM_Chat_Receiver";
    public static final String KEY_IM_RECEIVE_LIST = "ReceiveList";
    public static final String KEY_IM_ORIGINAL_LIST = "OriginalList";
    public static final String KEY_GROUP_USER_ID = "GroupUserid";
    /**
     * 群组
     */
    public static final String KEY_IS_EDIT_GROUP = "IsEditGroup";
    public static final String KEY_GROUP = "Group";
    public static final String KEY_GROUP_TYPE = "GroupType";
    public static final int MAX_GROUP_SIZE = 20;

    /**
     * 图层
     */
    public static final String COINFO_PACKAGE = "cn.com.pelrara.coinfo";
    public static final String IS_HIDE_EXIT = "ishideexit";

    /**
     * 帮你办
     */
    public static final String DEAL_HELPER_PACKAGE = "cn.com.pelrara.dealhelper";

    /**
     * 离开房间
     */
    public static final String MUC_LEFT_ROOM = "cn.com.pelrara.publicinspect.im.multichat.MultichatParTantStatusListener.left";
    /**
     * 加入房间
     */
    public static final String MUC_JOIN_ROOM = "cn.com.pelrara.publicinspect.im.multichat.MultichatParTantStatusListener.join";
    /**
     * MUC初始化后广播
     */
    public static final String BROADCAST_MUC_INIT = "cn.com.pelrara.publicinspect.im.multichat.BROADCAST_muc_init";
    /**
     * 成员变化
     */
    public static final String BROADCAST_MEMBER_CHANGED = "muc_member_changed";
    /**
     * 群聊邀请
     */
    public static final String BROADCAST_MUC_INVITE_IN = "cn.com.pelrara.publicinspect.im.multichat.MucService.memberchads.mucinvite";
    /**
     * 邀请成员结束
     */
    public static final String BROADCAST_MUC_MEMBER_CHANGED_OVER = "cn.com.pelrara.publicinspect.im.multichat.MucService.memberchads.over";
    /**
     * 关闭聊天界面广播
     */
    public static final String BROADCAST_CLOSE_CHAT_ACTIVITY = "cn.com.pelrara.egovamobile.contact.ChooseContactHeadView_close_choose_contact";
    /**
     * IM冲突广播
     */
    public static final String BROADCAST_IM_CONFLICT = "cn.com.pelrara.egovamobile.BC_IM_CONFLICT";
    /**
     * 群组信息改变(名字，公告等)
     */
    public static final String BROADCAST_IM_GROUP_INFO_CHANGE = "cn.com.pelrara.egovamobile.BC_IM_GROUP_INFO_CHANGE";

    public static final int MIN_NUM_LENGTH_IN_CHAT = 3;
    /**
     * Lower-case sender keys, kept separate from the SendID and SendName keys used for group
     * messages.
     */
    public static final String SENDER_ID = "senderid";
    public static final String SENDER_NAME = "sendername";

    /**
     * Group change codes: 0 for a membership change and 1 for a subject change.
     */
    public static class ChangeType {
        public final static int TYPE_MEMBER = 0;
        public final static int TYPE_SUBJECT = 1;
    }

    /**
     * A single LayoutParams instance shared by every caller, so a change made through it is seen
     * by all of them.
     */
    public static WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    /**
     * IM聊天列表显示类型
     */
    public static int TYPE_NORMAL = 0;
    /**
     * Row type codes for the chat list. They are not final, so any code can reassign them and
     * change what every reader sees.
     */
    public static int TYPE_TIPS = 11;


    public static final String KEY_IM_PELRARA_TIP_TITLE = "IM_pelrara_tip_title"; // 广播标题
    public static final String KEY_IM_PELRARA_TIP_TICKER = "IM_pelrara_tip_ticker"; // 广播提示
    public static final String KEY_IM_PELRARA_TIP_CONTENT = "IM_pelrara_tip_content"; // 广播内容


    /**
     * 图层搜索请求码
     */
    public static final int REQUEST_CODE_ADD_CONTACT = 55;  // 添加联系人图层搜索请求码
    /**
     * Request codes for the add-from-search screens, one for each kind from 55 to 58. They stay
     * distinct from 59, 100 and 101, so a result handler can tell the screens apart.
     */
    public static final int REQUEST_CODE_ADD_MAP = 56; // 添加地图图层搜索请求码
    public static final int REQUEST_CODE_ADD_TASK = 57; // 添加任务图层搜索请求码
    public static final int REQUEST_CODE_ADD_COLLECT = 58; // 添加收藏图层搜索请求码

    public static final int REQUEST_CODE_TOPIC_TASK  = 59; // 创建主题任务
    /**
     * Request codes for the group member screens, kept outside the 55 to 59 range.
     */
    public static final int REQUEST_CODE_ADD_NEW_MEMBERS = 100; // chatedit 进入addnewmemberactivity
    public static final int REQUEST_CODE_GOTO_GROUP_INFO = 101; // addnewmember 进入groupinfoactivity

    /**
     * 任务接口字段
     */
    public static final String KEY_ADD_CONTACT_INFO = "AddContactInfo";
    public static final String KEY_ADD_TASK = "AddTask";
    public static final String KEY_ADD_COLLECT = "AddCollect";
    public static final String KEY_ADD_TYPE = "AddType";
    public static final String KEY_ADD_MAP_ADDR = "AddMapAddr"; // 添加的地图地址
    public static final String KEY_ADD_MAP_X = "AddMapx"; // 添加的地图x坐标
    public static final String KEY_ADD_MAP_Y = "AddMapY"; // 添加的地图y坐标
    public static final String KEY_ADD_MAP_Z = "AddMapZ"; // 添加的地图地形信息
    public static final String KEY_ADD_MAP_LEVEL = "AddMapLevel";// 添加的地图的等级

    /**
     * 输入框添加选项类型
     */
    public static final int IM_ADD_TYPE_CAMERA = 0;
    /**
     * Input-panel option codes run from 0 to 9 without gaps, one per option.
     */
    public static final int IM_ADD_TYPE_PIC = 1;
    public static final int IM_ADD_TYPE_TASK = 2;
    public static final int IM_ADD_TYPE_CONTACT = 3;
    public static final int IM_ADD_TYPE_MAP = 4;
    public static final int IM_ADD_TYPE_COLLECT = 5; // 好友的收藏
    public static final int IM_ADD_TYPE_TALK = 6; // 相关会话
    public static final int IM_ADD_TYPE_SALELOG = 7; //销售日志
    public static final int IM_ADD_TYPE_FILE = 8; //文件上传
    public static final int IM_ADD_TYPE_VIDEO = 9; //视频

    /**
     * 总图层相关
     */
    public static final String KEY_FILE_SIZE = "FileSize";
    public static final String THUMBNAIL = "Thumbnail";

    /**
     * 图层key
     */
    public static final String COINFO_KEY_ID = "ID";
    /**
     * Keys of each coordinate-info entry map. ID is copied into the message built on click, Name
     * and Content fill a row's title and description, and CoordX and CoordY feed the distance
     * text.
     */
    public static final String COINFO_KEY_NAME = "Name";
    /**
     * Content also names the message argument that holds the whole entry list as one string, so
     * the same key is used at two levels.
     */
    public static final String COINFO_KEY_CONTENT = "Content";
    public static final String COINFO_KEY_X = "CoordX";
    public static final String COINFO_KEY_Y = "CoordY";
    public static final String COINFO_KEY_SYSTEMAME = "SystemName";
    /**
     * SystemID is copied from the source message, not from the clicked entry. Neither
     * coordinate-info class reads SystemName.
     */
    public static final String COINFO_KEY_SYSTEMID = "SystemID";

    /**
     * Read by IMCoinfoViewUtil as a string argument and shown as the chat row's tip text.
     */
    public static final String COINFO_CREATE_TIME = "CreateTime";

}

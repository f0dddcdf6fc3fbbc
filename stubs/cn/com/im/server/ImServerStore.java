/*
 * Replacement of the app's IM server (part of it): what the IM server keeps. The real server
 * can't be had; this store is written from what the app's IM client sends and reads back.
 */
package cn.com.im.server;

import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The groups, the names of the users seen, and for each user the packets not yet confirmed by
 * that user's client (they are sent again at its next login). With a data file every change is
 * written to it and it is read at start; without one the store lives in memory only.
 */
public class ImServerStore {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The stored content; also the shape of the data file. */
    static class Data {
        Map<String, Group> groups = new HashMap<String, Group>();
        Map<String, String> groupInfos = new HashMap<String, String>();
        Map<String, String> names = new HashMap<String, String>();
        Map<String, List<ImPacket>> pending = new HashMap<String, List<ImPacket>>();
    }

    private final File dataFile;
    private Data data = new Data();

    public ImServerStore(File dataFile) {
        this.dataFile = dataFile;
        load();
    }

    private void load() {
        if (dataFile == null || !dataFile.exists()) {
            return;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(dataFile), UTF8);
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            Data loaded = (Data) JsonUtil.getObject(sb.toString(), Data.class);
            if (loaded != null) {
                data = loaded;
            }
        } catch (IOException e) {
            throw new IllegalStateException("IM server data file unreadable: " + dataFile, e);
        } finally {
            close(reader);
        }
    }

    private void save() {
        if (dataFile == null) {
            return;
        }
        Writer writer = null;
        try {
            File parent = dataFile.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(dataFile), UTF8);
            writer.write(JsonUtil.toJson(data));
        } catch (IOException e) {
            throw new IllegalStateException("IM server data file not written: " + dataFile, e);
        } finally {
            close(writer);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    public synchronized void rememberName(String userID, String name) {
        if (userID != null && name != null && !name.equals(data.names.get(userID))) {
            data.names.put(userID, name);
            save();
        }
    }

    /** The user's known name, else the ID. */
    public synchronized String getName(String userID) {
        String name = data.names.get(userID);
        return name == null ? userID : name;
    }

    /** Keeps a packet for a user until the user's client confirms it. */
    public synchronized void addPending(String userID, ImPacket packet) {
        List<ImPacket> list = data.pending.get(userID);
        if (list == null) {
            list = new ArrayList<ImPacket>();
            data.pending.put(userID, list);
        }
        list.add(packet);
        save();
    }

    public synchronized List<ImPacket> getPending(String userID) {
        List<ImPacket> list = data.pending.get(userID);
        return list == null ? new ArrayList<ImPacket>() : new ArrayList<ImPacket>(list);
    }

    /** The user's client confirmed these packet IDs. */
    public synchronized void confirm(String userID, List<String> ids) {
        List<ImPacket> list = data.pending.get(userID);
        if (list == null) {
            return;
        }
        boolean changed = false;
        for (Iterator<ImPacket> it = list.iterator(); it.hasNext();) {
            if (ids.contains(it.next().getID())) {
                it.remove();
                changed = true;
            }
        }
        if (list.isEmpty()) {
            data.pending.remove(userID);
        }
        if (changed) {
            save();
        }
    }

    public synchronized String newGroupID() {
        return "G" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** A copy of the stored group, or null. */
    public synchronized Group getGroup(String groupID) {
        Group group = groupID == null ? null : data.groups.get(groupID);
        return group == null ? null : Group.getGroup(JsonUtil.toJson(group));
    }

    public synchronized void putGroup(Group group) {
        for (User user : group.getUsers()) {
            if (user.getName() != null) {
                data.names.put(user.getID(), user.getName());
            }
        }
        data.groups.put(group.getID(), Group.getGroup(JsonUtil.toJson(group)));
        save();
    }

    public synchronized void putGroupInfo(String groupID, String info) {
        data.groupInfos.put(groupID, info);
        save();
    }
}

/*
 * Records per-method network traffic. Samples are queued from any thread and merged into daily
 * database totals on a background daemon thread. putNetflow enqueues a sample and wakes the thread
 * through saveLock. The thread then drains the queue and hands each sample to saveFlow, which adds
 * it to today's row for that method or creates the row. Samples are stored only while a thread
 * started by start is running; stop ends its loop.
 */
package cn.com.pelrara.publicinspect.util.netflow;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBBOHandler;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;
import cn.com.im.basetlibrary.util.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetFlowUtil {

	private static final Object saveLock = new Object();
	private static boolean running = false;
	private static Thread saveThread = null;
	private static Queue<NetFlowBO> pendingFlows =
			new ConcurrentLinkedQueue<NetFlowBO>();

	public static void start() {
		Logger.info("[NetFlowUtil]", "开始流量监控");
		running = true;
		// The random suffix only changes the thread name. start does not check for an existing
		// thread, so each call launches another one.
		saveThread = new NetflowSaveThread("netflowSaveThread "
				+ new Random().nextInt(100));
		saveThread.setDaemon(true);
		saveThread.start();
	}

	public static void stop() {
		Logger.info("[NetFlowUtil]", "停止流量监控");
		running = false;
		if (saveThread != null) {
			// The interrupt ends a pending wait, so the loop checks running again and exits.
			saveThread.interrupt();
		}
	}

	/*
	 * 保存请求相关的 网络流量和次数
	 * 
	 * @param method 是调用的接口方法名
	 * 
	 * @param netflow 是调用这个接口产生的流量
	 */
	public static void putNetflow(String method, int netflow) {

		if (method != null && netflow > 0) {

			NetFlowBO netFlowBO = new NetFlowBO();
			netFlowBO.setMethod(method);
			netFlowBO.setNetFlowCount(netflow);
			// Only the method and traffic are queued. The day is taken when saveFlow runs, so a
			// sample queued just before midnight can count toward the next day.
			pendingFlows.add(netFlowBO);
			// The sample is added before notify, and notify runs under the lock. Together with the
			// thread's second size check inside the lock, this means a wakeup cannot be lost
			// between that check and the wait.
			synchronized (saveLock) {
				saveLock.notify();
			}
		}
	}

	// 保存请求流量
	private static void saveFlow(String method, long flow) {

		if (method != null && flow > 0) {

			String day = DateUtil.format(new Date(), DateUtil.FORMAT_YMD);
			NetFlowBO netFlowBO;
			String[] args = { method, day };
			List<NetFlowBO> resultList = DBHelper.query(
					NetFlowBO.TABLE_NAME,
					NetFlowBO.COLUMNS,
					"Method=? AND NetDay=?",
					args,
					NetFlowBO.getCursoProcessor());
			// For an existing row, the sample is merged into its counters: stored NetFlowCount 500
			// and NetCount 3, plus a flow of 200, become 700 and 4.
			if (resultList.size() > 0) {
				// 更新
				netFlowBO = resultList.get(0);
				netFlowBO.setNetFlowCount(netFlowBO.getNetFlowCount() + flow);
				netFlowBO.setNetCount(netFlowBO.getNetCount() + 1);
			} else {
				// 新增
				netFlowBO = new NetFlowBO();
				netFlowBO.setMethod(method);
				netFlowBO.setNetFlowCount(flow);
				netFlowBO.setNetCount(1);
				netFlowBO.setNetDay(day);
				netFlowBO.setCreateTime(DateUtil.format(new Date()));
				DBBOHandler.save(netFlowBO);
			}
			
			DBBOHandler.save(netFlowBO);
		}
	}

	static class NetflowSaveThread extends Thread {

		public NetflowSaveThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			while (running) {
				if (pendingFlows.size() == 0) {
					synchronized (saveLock) {
						try {
							if (pendingFlows.size() == 0) {
								saveLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Drains everything queued before waiting again. poll can still return null if
					// the queue empties, which is why the result is checked.
					while (pendingFlows.size() > 0) {
						NetFlowBO req = pendingFlows.poll();
						if (req != null) {
							saveFlow(req.getMethod(), req.getNetFlowCount());
						}
					}
				}
			}
			Logger.info("[NetFlowUtil]", "NetflowSaveThread end");
		}
	}
}

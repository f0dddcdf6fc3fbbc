/*
 * Downloads a remote file over HTTP into a ".temp" file next to the target path and resumes from
 * that file's current length with a Range header. The file is renamed to the target only once its
 * length equals the remote Content-Length. download resolves the URL, asks getRemoteSize (which
 * first probes with fileIsExist) and only then streams the body in 8 KB chunks. The copy loop can
 * be ended through setStopState, or held through onPause/onResume, which share pauseLock with
 * waitIfPaused. Progress, success and failure go to optional listeners that must be set before
 * download.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.RegularExpression;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTransByBreakPoint {
	private OnOperateSuccess successListener;
	private OnOperateFail failListener;
	private OnOperating operatingListener;
	/**
	 * Checked before each read in download. Once setStopState clears it, it stays false, so a
	 * reused instance copies nothing until setStartState is called.
	 */
	private boolean running = true;
	private Object pauseLock = new Object();
	/**
	 * Guarded by pauseLock in onPause, onResume and waitIfPaused; ismPauseFlag reads it without
	 * the lock.
	 */
	private boolean pauseFlag = false;


	/**
	 * 设置下载状态为停止
	 */
	public void setStopState() {
		this.running = false;
	}

	/**
	 * 设置下载状态为开始
	 */
	public void setStartState() {
		this.running = true;
	}

	public void onPause() {
		synchronized (pauseLock) {
			pauseFlag = true;
		}
	}
	public void onResume() {
		synchronized (pauseLock) {
			pauseFlag = false;
			// Wakes any thread blocked in waitIfPaused so the copy loop continues.
			pauseLock.notifyAll();
		}
	}

	/**
	 * Runs once per chunk, after the read and before the write. If paused, it blocks until
	 * onResume; an interruption is only logged, and the chunk is still written.
	 */
	private void waitIfPaused() {
		synchronized (pauseLock) {
			if (pauseFlag) {
				try {
					pauseLock.wait();
				} catch (Exception e) {
					Logger.error("[HttpTransByBreakPoint]","pauseThread", e);
				}
			}
		}
	}
	
	/**
	 * 断点下载文件(默认配置文件路径 http://serverURL)
	 * 
	 * @param localFilePath 本地文件路径(全路径)
	 * @param remoteFileName 远程文件名
	 * @return true:下载成功，false下载失败
	 */
	public boolean download(String localFilePath, String remoteFileName) {
		return download(localFilePath, remoteFileName, SysConfig.getServerURL());
	}

	/**
	 * 断点下载文件
	 * 
	 * @param localFilePath 本地文件路径(全路径)
	 * @param remoteFileName 远程文件名
	 * @param serverURL 服务器路径
	 * @return true:下载成功，false下载失败
	 */
	public boolean download(String localFilePath, String remoteFileName, String serverURL) {
		boolean state = false;
		long remoteFileSize = -1;
		long localFileSize = 0;
		// For example "/sdcard/a.apk" downloads into "/sdcard/a.apk.temp".
		String tempFilePath = localFilePath + ".temp";

		RandomAccessFile outputStream = null;
		InputStream inputStream = null;

		HttpURLConnection connection = null;
		File tempFile = null;
		File localFile = new File(localFilePath);
		tempFile = new File(tempFilePath);

		// A finished file already present is deleted so the file is fetched again. In that branch
		// the temp file is not created, and its existing length (or 0) still decides the resume
		// point.
		if (localFile.exists()) {// 本地以正式文件存在
			localFile.delete();
		} else {
			if (!localFile.getParentFile().exists())
				localFile.getParentFile().mkdirs();

			// 本地缓存文件是否存在，下载时生成的临时文件
			if (!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					Logger.error("[HttpTransByBreakPoint]","createTempFile",e);
				}
			}
		}		
		// File.length gives 0 when the temp file does not exist, so the download then starts from
		// byte 0.
		localFileSize = tempFile.length();// 已经下载的大小

		try {	
		    URL url;		
			if (remoteFileName != null && (remoteFileName.contains("http://") || remoteFileName.contains("https://")))//绝对路径
				url = new URL(dealUrlStr(remoteFileName));
			else if(remoteFileName != null && !"".equals(remoteFileName))//相对路径
				url = new URL(serverURL + "/" + dealUrlStr(remoteFileName));
			else
				url = new URL(dealUrlStr(serverURL));

			// -1 (the probe failed, or there is no usable Content-Length) or 0 aborts before any
			// body is requested, reporting the temp size to the fail listener.
			remoteFileSize = getRemoteSize(url);
			// 下载的远程文件错误
			if (remoteFileSize <= 0) {
				if (failListener != null)
					failListener.doWhenFail(localFileSize, remoteFileSize, "获取远程文件大小失败.");
				return false;
			}
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;");

			long range = 0;

			// Example: remote 10000 with temp 4096 resumes with "bytes=4096-". A temp larger than
			// remote restarts at 0. Equal sizes skip the transfer and go straight to the rename.
			if (localFileSize > remoteFileSize) {
				range = 0;
				localFileSize = 0;
			} else if (localFileSize < remoteFileSize) {
				range = localFileSize;
			} else {
				state = true;
			}
			if (!state) {
				connection.setRequestProperty("RANGE", "bytes=" + range + "-");
				Logger.debug("[HttpTransByBreakPoint]","[断点下载"+remoteFileName+"]RANGE:bytes=" + range + "-" + remoteFileSize);
				connection.setConnectTimeout(60000);
				connection.setReadTimeout(60000);
				connection.setDoOutput(false);
				inputStream = connection.getInputStream();

				outputStream = new RandomAccessFile(tempFilePath, "rw");
				// Truncating to range drops stale bytes when restarting from 0, and seek places
				// the writes at the resume offset.
				outputStream.setLength(range);
				outputStream.seek(range);

				byte[] buffer = new byte[8192];
				int offset = 0;
				// Stopping leaves the partial temp file in place, so a later call resumes from its
				// length.
				while (running && (offset = inputStream.read(buffer)) != -1) {
					waitIfPaused();
					outputStream.write(buffer, 0, offset);
					localFileSize += offset;
					if (operatingListener != null)
						operatingListener.doWhenOperating(localFileSize, remoteFileSize);
				}
				// Completion is judged by the temp file's length on disk, not by the bytes counted
				// in this call.
				if (remoteFileSize == tempFile.length()) {
					state = true;
				} else {
					state = false;
				}	
				Logger.debug("[HttpTransByBreakPoint]","远程文件:" + remoteFileName + "下载至:" + tempFilePath + ";完成" + tempFile.length()
						+ "/" + remoteFileSize);
			} else {
				outputStream = null;
				inputStream = null;
			}

			if (state) {// 文件重命名
				// The rename result becomes the return value, and the success listener fires only
				// when the rename succeeds.
				state = tempFile.renameTo(localFile);
				if (state && successListener != null)
					successListener.doWhenSuccess(remoteFileSize);
			}		
		} catch (Exception e) {
			// Any error, from URL building to stream IO, is reported with the bytes counted so
			// far.
			state = false;
			if (failListener != null)
				failListener.doWhenFail(localFileSize, remoteFileSize, e.getMessage());
			Logger.error("[HttpTransByBreakPoint]","[download]断点下载未完成" , e);
		} finally {
			if (connection != null)
				connection.disconnect();

			if (outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
				}
		}
		return state;
	}

	/**
	 * 中文进行编码
	 * @param str 需要编码的字符串
	 */
	public String dealUrlStr(String str){
		// Walks the string one character at a time. Each character that RegularExpression.isCH
		// accepts is replaced by the single-argument URLEncoder.encode, which uses the platform
		// default charset; all other characters, spaces included, are kept as they are.
		String temp="";
		String sonStr;
		for(int i=0;i<str.length();i++){
			sonStr=str.substring(i, i+1);
			if(RegularExpression.isCH(sonStr)){
				temp += URLEncoder.encode(sonStr);				
			}
			else
				temp += sonStr;
		}
		return temp;
	}

	/**
	 * 获取远程文件的大小
	 * @param url 远程文件URL
	 * @return -1:获取文件大小失败
	 */
	public long getRemoteSize(URL url) {
		// Makes two requests: a GET through fileIsExist, and then a separate POST connection whose
		// Content-Length header is parsed. The header read itself sends the request. A missing or
		// non-numeric length yields the -1 default.
		long remotesize = -1;
		String strurl = url.toString();
		if (fileIsExist(strurl)) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/xml;");
				remotesize = TypeConvert.parseLong(connection.getHeaderField("Content-Length"), -1);
	        } catch (Exception e) {
	        	Logger.error("[HttpTransByBreakPoint]","[getRemoteSize]url="+url.getPath(),e);
	        } finally {
	        	if (connection != null)
	        		connection.disconnect();
	        }
		}
		return remotesize;
	}

	/**
	 * True only for status 200, so a 206, a redirect or any exception counts as absent. A new
	 * client is created for each call and shut down in finally.
	 */
	public boolean fileIsExist(String fileUrl) {
		boolean fileFlag = false;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(fileUrl);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpget);
			int stateCode = response.getStatusLine().getStatusCode();
			if (stateCode == HttpStatus.SC_OK) {
				fileFlag = true;
			}
		} catch (Exception ex) {
			Logger.error("[HttpTransByBreakPoint]","--fileIsNotExist()--");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		Logger.info("[HttpTransByBreakPoint]","...fileIsExist() return= " + fileFlag);
		return fileFlag;
	}

	/**
	 * 下载成功监听器
	 * 
	 * @param operateSuccess
	 */
	public void setOnOperateSuccess(OnOperateSuccess operateSuccess) {
		this.successListener = operateSuccess;
	}

	/**
	 * 下载故障监听器
	 * 
	 * @param operateFail
	 */
	public void setOnOperateFail(OnOperateFail operateFail) {
		this.failListener = operateFail;
	}

	/**
	 * 下载过程监听器
	 * 
	 * @param operating
	 */
	public void setOnOperating(OnOperating operating) {
		this.operatingListener = operating;
	}

	/**
	 * 起停的状态
	 * 
	 * @return false:停止(暂停)，true:运行
	 */
	public boolean isRun() {
		return running;
	}

	public boolean ismPauseFlag() {
		return pauseFlag;
	}

	/**
	 * 下载成功监听器
	 */
	public interface OnOperateSuccess {
		public void doWhenSuccess(long remoteFileSize);
	}

	/**
	 * 下载故障监听器
	 */
	public interface OnOperateFail {
		public void doWhenFail(long localFileSize, long remoteFileSize, String message);
	}

	/**
	 * 下载过程监听器
	 */
	public interface OnOperating {
		public void doWhenOperating(long localFileSize, long remoteFileSize);
	}
}

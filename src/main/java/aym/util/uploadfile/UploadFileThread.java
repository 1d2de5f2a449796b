/*
 * Runnable that uploads one file as a multipart post and reports to a handler. run starts a timer
 * that sends the latest byte counts and percentage as a what_state message every 300 ms. The
 * post's progress callback updates those counts from the uploading thread. When the post returns
 * or throws, the timer is cancelled and one what message carries the response text or an "Error:"
 * string.
 */
package aym.util.uploadfile;

import android.os.Handler;
import android.os.Message;

import aym.util.log.Log;
import aym.util.progress.ProgressGet100Util;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public   class UploadFileThread implements Runnable {
	private final String TAG = getClass().getSimpleName();
	//文件上传的Action
	private String actionUrl;
	//上传的文件
	private File file;
	private String fileParam;
	private Map<String,String> params;
	private Timer timer;
	private Handler handler;
	private int what;
	private int what_state;

	/**
	 * These are volatile because the uploading thread writes them and the timer thread reads them.
	 */
	private volatile int totalPosition;
	private volatile int currentPosition;

	private OnUploadProgressChange change = new OnUploadProgressChange() {
		@Override
		public void onProgressChange(int cp, int tl) {
			totalPosition = tl;
			currentPosition = cp;
		}
	};

	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			
			Log.d(TAG, "发送状态:  已发送 > " + currentPosition + "  总长度 > "
					+ totalPosition + "  已完成百分百比 > " + ProgressGet100Util.get100_00Progress(currentPosition, totalPosition));
			
			// arg1 and arg2 carry the sent and total byte counts, and obj carries the value from
			// the progress util.
			Message message = handler.obtainMessage(what_state);
			message.arg1 = currentPosition;
			message.arg2 = totalPosition;
			message.obj = ProgressGet100Util.get100_00Progress(currentPosition, totalPosition);
			handler.sendMessage(message);
		}
	};
	
	public  UploadFileThread(Handler handler, File file , String fileParam,String actionUrl,Map<String,String> params,int what,int what_state){
		this.handler=handler;
		this.file=file;
		this.fileParam=fileParam;
		this.actionUrl=actionUrl;
		this.params=params;
		this.what=what;
		this.what_state=what_state;
		timer = new Timer();
	}
	@Override
	public  void run() {
		// The first report comes after 300 ms, then one every 300 ms until uploadFile cancels the
		// timer.
		timer.schedule(task, 300, 300);
		uploadFile(file);
	}
	
    /** 
     * 上传文件
     * @param file
     */  
	public   void uploadFile(File file)
	{
		Log.d(TAG, "upload start");
		String state=null;
		try
		{
			FormFile formfile=new FormFile(file.getName(),file,fileParam,"application/octet-stream");
			state=SocketHttpRequester.post(actionUrl, params, formfile, change);
			Log.d(TAG,"upload state \n"+state);
		}catch (Exception e)
		{
			Log.e(TAG,"upload error \n"+e.getClass().getName()+":"+e.getMessage());
			// A failure becomes a result string instead of escaping, so it still ends in one final
			// message to the handler.
			state="Error:"+e.getMessage();
		}
		Log.d(TAG, "upload end");
		if(timer != null){
			timer.cancel();
		}
		Message msg=handler.obtainMessage(what);
		msg.obj=state;
		handler.sendMessage(msg);
	}

}

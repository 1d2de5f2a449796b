package aym.util.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class UploadService extends Service {
	
	private final String TAG = getClass().getSimpleName();
	
	private List<UploadQueue> queues;
	
	public UploadService()
	{
		queues=new Vector<UploadQueue>();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public class UploadServiceBinder extends Binder
	{
		public UploadService getService()
		{
			return UploadService.this;
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns the queue already registered under the same id, so callers must use the returned
	 * object. Only a new queue is added and started.
	 */
	public UploadQueue addUpLoadQueue(UploadQueue queue)
	{
		boolean isExist=false;
		for (Iterator iterator = queues.iterator(); iterator.hasNext();) {
			UploadQueue item=(UploadQueue) iterator.next();
			if(item.getId()==queue.getId())
			{
				isExist=true;
				queue=item;
				break;
			}
		}
		if(!isExist){
			synchronized (queues) {
				queues.add(queue);
			}
			startUpLoad(queue);
		}
		
		return queue;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<UploadQueue> getQueueList() { return queues; }
	
	/**
	 * Marks only the first queue whose id matches as cancelled. An unknown id does nothing.
	 */
	public void stopQueue(int queueId)
	{
		for (Iterator iterator = queues.iterator(); iterator.hasNext();) {
			UploadQueue item = (UploadQueue) iterator.next();
			if(queueId==item.getId())
			{
				synchronized (item) {
					item.setCancel(true);
				}
				break;
			}
		}
	}
	
	
	private void startUpLoad(UploadQueue queue)
	{
		
	}
}

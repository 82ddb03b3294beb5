/*
 * Keeps a queue of retry tasks and, once started, tries the head task about once a second on its
 * own looper thread until it succeeds. A daemon Timer posts message 1 to a Handler created on that
 * thread. Each tick runs the first task, reports success to PayAdapter and then drops it. Polling
 * starts only when addTask is given null.
 */
package com.quicksdk.apiadapter.tencent.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.PayAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 补单任务管理器
 */
public class DelayPaymentManager {
    
    private static final String TAG = ActivityAdapter.TAG;

    private List<DelayPaymentTask> taskList;
    private Thread thread;
    /**
     * Assigned on DelayThread after its Looper is prepared, so it is null briefly after the thread
     * starts. volatile lets the timer thread see the assignment.
     */
    private volatile DelayHandler delayHandler;
    
    private Timer mTimer;
    
    private DelayPaymentManager(){
        // A copy-on-write list lets addTask append from any thread while the handler thread reads
        // and removes.
        taskList = new CopyOnWriteArrayList<DelayPaymentTask>();
    }
    
    /**
     * 添加补单任务,如果添加为null则启动任务轮询
     * @param task
     */
    public void addTask(DelayPaymentTask task){
        Log.d(TAG, "=>addTask");
        if(task!=null){
            Log.d(TAG, "=>addTask...add");
            taskList.add(task);
        }else{
            if(thread==null){
                Log.d(TAG, "=>addTask...thread.start");
                thread = new DelayThread();
                thread.start();
            }
            if(delayHandler != null){
                Log.d(TAG, "=>addTask...delayHandler.removeMessages");
                // Clears poll messages still waiting in the queue before the timer is checked.
                delayHandler.removeMessages(1);
            }
        	if (mTimer == null) {
                // true makes the timer thread a daemon, so it does not keep the process alive.
                mTimer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (delayHandler != null) {
                            delayHandler.sendEmptyMessage(1);
                        }
                    }
                };
                
                Log.d(TAG, "=>addTask...mTimer.scheduleAtFixedRate");
                // First tick after 5000 ms, then every 1000 ms. Ticks before the handler exists
                // are skipped by the null check.
                mTimer.scheduleAtFixedRate(timerTask, 5000, 1000);//延时5S,间隔1S
            }
        }
    }
    
    /**
     * 获得任务列表大小
     */
    public int getTaskSize(){
        Log.d(TAG, "=>getTaskSize = "+taskList.size());
        return taskList.size();
    }
    
    public static DelayPaymentManager getInstance(){
        return ManagerHolder.manager;
    }
    
    private class DelayThread extends Thread{
        
        @Override
        public void run() {
            Log.d(TAG, "=>DelayThread run");
            Looper.prepare();
            delayHandler = new DelayHandler();
            Looper.loop();
        }
    }
    
    private class DelayHandler extends Handler{
        
        @Override
        public void handleMessage(Message msg) { 
            Log.d(TAG, "=>DelayHandler handleMessage");
            if(taskList.size()>0){
                // Only the head task runs per tick. A task that does not return STATE_SUCCESS
                // stays first and is retried on the next tick, ahead of those behind it.
                DelayPaymentTask task = taskList.get(0);
                int taskState = task.doTask();
                Log.d(TAG, "=>DelayHandler handleMessage taskState = "+taskState);
                if(taskState == TencentBuypropsTask.STATE_SUCCESS){
                	PayAdapter.getInstance().onDelayPaymentSuccess(task);
                    taskList.remove(task);
                }
            }
        }
    }
    
    /**
     * The holder builds the single instance when first loaded, on the first getInstance call.
     */
    public static class ManagerHolder{
        private final static DelayPaymentManager manager = new DelayPaymentManager();
    }
}

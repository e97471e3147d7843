/*
 * Runs taskCall on a new thread and waits a bounded number of seconds for its value. Any failure
 * or timeout is handed to errorCall. isDone, isCancelled and cancel act on the task started by the
 * latest get, so get must have run first.
 */
package com.draronex.dcloud;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public abstract class TaskHelper<T> {
	private T result;
	private FutureTask<T> futureTask = null;

	private int timeout;

	public TaskHelper(int timeout){
		this.timeout = timeout;
	}
	
	public T get(){
		try {
			Task task = new Task();
			futureTask = new FutureTask<>(task);
			new Thread(futureTask).start();

			// A timeout of zero or less falls back to 10 seconds. On timeout the worker thread is
			// not cancelled and keeps running.
			if(timeout<=0){
				result = futureTask.get(10, TimeUnit.SECONDS);
			}else{
				result = futureTask.get(timeout,TimeUnit.SECONDS);
			}

			return result;
		} catch (Exception e) {
			// errorCall receives a TimeoutException, an InterruptedException, or an
			// ExecutionException wrapping whatever taskCall threw.
			return errorCall(e);
		}
	}
	
	/**
	 * task已完成？
	 * @return rv
	 */
	public boolean isDone(){
		return futureTask.isDone();
	}

	/**
	 * 任务已取消？
	 * @return rv
	 */
	public boolean isCancelled(){
		return futureTask.isCancelled();
	}

	/**
	 * 取消非正常指令的任务线程
	 */
	public void cancel(){
		futureTask.cancel(true);
	}

	protected abstract T errorCall(Exception e);

	protected abstract T taskCall();

	class Task implements Callable<T> {
		@Override
		public T call(){
			return taskCall();
		}
	}
}

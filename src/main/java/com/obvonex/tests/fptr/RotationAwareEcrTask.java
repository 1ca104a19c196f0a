/*
 * Runs one driver operation on an AsyncTask worker thread while a single progress dialog and
 * result toast follow whichever Context is currently attached, so a recreated activity can pick up
 * a pending operation. The task, context, listener and dialog are static and shared by every
 * instance. startNewTask starts a task only when none is pending. Fragments call setContext in
 * onStart and resetContext in onPause. When the work ends, onPostExecute shows the result, clears
 * the task and notifies the listener, but only if a live context is attached. Subclasses supply
 * the work in run().
 */
package com.obvonex.tests.fptr;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

import java.lang.ref.WeakReference;

public abstract class RotationAwareEcrTask extends AsyncTask<Void, Void, Void> {
	public interface OnTaskFinishedListener{
		public void onTaskFinished(int requestID);
	}

	private FptrImpl ecr= null;
	private int requestID = 0;
	private static ProgressDialog pd;

	private static RotationAwareEcrTask currentTask = null;
	/**
	 * A weak reference, so a pending task does not keep a destroyed activity reachable.
	 */
	private static WeakReference<Context> context = null;
	private static OnTaskFinishedListener onFinishListener = null;

	/**
	 * The task being constructed is not yet current, so attaching here can only redisplay the
	 * dialog of an earlier pending task; the new task's dialog comes from startNewTask.
	 */
	RotationAwareEcrTask(Context context, FptrImpl ecr){
		setContext(context);
		this.ecr = ecr;
	}

	public static boolean startNewTask(RotationAwareEcrTask task, RotationAwareEcrTask.OnTaskFinishedListener listener, int requestID){
		// FINISHED also covers a task whose onPostExecute ran with no context attached and so
		// never cleared currentTask.
		if(task != null && (currentTask == null || currentTask.getStatus() == Status.FINISHED)){
			currentTask = task;
			currentTask.requestID = requestID;
			RotationAwareEcrTask.setOnFinishedListener(listener);
			currentTask.execute();
			showProgressIfNeed();
			return true;
		}
		return false;
	}

	public static void setContext(Context context, RotationAwareEcrTask.OnTaskFinishedListener listener){
		setContext(context);
		setOnFinishedListener(listener);
	}

	private static void setContext(Context con){
		context = new WeakReference<Context>(con);
		// Passing null dismisses the dialog instead of showing one.
		if(con == null)
			RotationAwareEcrTask.destroyProgress();
		else
			RotationAwareEcrTask.showProgressIfNeed();
	}

	public static void resetContext(){
		setOnFinishedListener(null);
		// Setting the field to null, not a reference to null, makes both showProgressIfNeed and
		// onPostExecute skip all context work.
		context = null;
		destroyProgress();
	}

	private static void setOnFinishedListener(RotationAwareEcrTask.OnTaskFinishedListener listener){
		onFinishListener = listener;
	}

	private static void showProgressIfNeed(){
		if(currentTask != null && currentTask.getStatus() != Status.FINISHED && context != null){
			Context c = context.get();
			if(c != null){
				// Any dialog still open is dismissed first, so at most one dialog is on screen.
				if(pd != null && pd.isShowing())
					destroyProgress();
				// Indeterminate and not cancelable, so the user cannot close it before the task
				// ends.
				pd = ProgressDialog.show(
						c,
						"Подождите",
						"Действие выполняется...",
						true,
						false
				);
			}
		}
	}

	private static void destroyProgress(){
		if(pd != null && pd.isShowing())
			pd.dismiss();
		pd = null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs on the worker thread, so run() must not touch views.
		run();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
		// With no live context the result toast and the listener call are dropped.
		if(context != null){
			Context c = context.get();
			if(c != null){
				showResult();
				destroyProgress();
				// Cleared before the listener runs, so the listener can start another task at
				// once.
				currentTask = null;
				if(onFinishListener != null)
					onFinishListener.onTaskFinished(requestID);
			}
		}
    }

    private void showResult(){
    	if(context != null){
    		Context c = context.get();
    		if(c != null){
    			int code = ecr.resultCode();
        		String message = "Результат [" + ecr.resultCode() + "]: " + ecr.resultDescription();
        		// For code -6 the driver's bad-parameter description is added on a second line.
        		if(code == -6)
        			message += "\n" + ecr.badParamDescription();
        		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    		}
    	}
    }

    public abstract void run();
}

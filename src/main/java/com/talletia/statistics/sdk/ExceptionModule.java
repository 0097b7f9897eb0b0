/*
 * Singleton that turns throwables into exception payloads for PayloadManager, either on request
 * through onError or automatically by installing a CrashHandler as the default uncaught-exception
 * handler. Both paths build the same message: the throwable text, the top frame's file, line and
 * method, then every frame from printStackTrace.
 */
package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.offline.ExceptionPayload;
import com.talletia.statistics.sdk.offline.PayloadManager;

public class ExceptionModule{
	
	/**
	 * Captured once when this class initializes, before any CrashHandler is installed, so turning
	 * reporting off restores that earlier handler, and CrashHandler forwards to it.
	 */
	static final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private static ExceptionModule INSTANCE = new ExceptionModule();
	
	private ExceptionModule(){
		
	}
	
	public static ExceptionModule getInstance(){
		return INSTANCE;
	}
	
	public void onError(Throwable e){
		StackTraceElement ste = e.getStackTrace()[0];
		StringBuffer stackInfo = printStackTrace(e);
		String msg= String.format("[%s]:%s[%s](%s) {%s}", e.toString(),
                ste.getFileName(), ste.getLineNumber(), ste.getMethodName(),stackInfo);
		
		PayloadManager.getInstance().putPayload(new ExceptionPayload("0",msg));
	}
	
	public StringBuffer printStackTrace(Throwable e) {
		StringBuffer stackInfo = new StringBuffer();
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (StackTraceElement steLast : stackTrace) {
			// Each frame gets a leading space, e.g. two frames give " a.B.run(B.java:5)
			// a.C.main(C.java:9)".
			stackInfo.append(" ").append(steLast);
		}
		return stackInfo;
	}
	
	
	public void setReportUncaughtExceptions(boolean boolvalue) {
        if (boolvalue) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        } else {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }
    }
}

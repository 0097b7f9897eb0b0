/*
 * Turns a crash into a queued exception payload before normal crash handling continues;
 * ExceptionModule.setReportUncaughtExceptions installs and removes it, and it reuses that module's
 * frame formatting.
 */
package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.offline.ExceptionPayload;
import com.talletia.statistics.sdk.offline.PayloadManager;

/**
 * 记录未捕获的异常，然后交给原来的默认处理器
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
	final ExceptionModule exceptionModule;
	
	CrashHandler(ExceptionModule exceptionModule){
		this.exceptionModule = exceptionModule;
	}
	public void uncaughtException(Thread thread, Throwable ex) {
		StackTraceElement ste = ex.getStackTrace()[0];
		StringBuffer stackInfo = exceptionModule.printStackTrace(ex);
		 String msg= String.format("[%s]:%s[%s](%s) {%s}", ex.toString(),
                 ste.getFileName(), ste.getLineNumber(), ste.getMethodName(),stackInfo);
		
		// Queued with type "1", where ExceptionModule.onError uses "0", and before forwarding, so
		// the record is queued before the earlier handler runs.
		PayloadManager.getInstance().putPayload(new ExceptionPayload("1",msg));
		 
		ExceptionModule.mDefaultHandler.uncaughtException(thread, ex);
	}

}

/*
 * Builds the JSON body for a caught exception: the record type, device and SDK version fields, an
 * offset time stamp, and a record.exception object with the exception type, app version and stack
 * trace. If any step throws a JSONException it is logged, and the fields set before that step stay
 * in place.
 */
package com.talletia.statistics.sdk.offline;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.RecordType;
import com.talletia.statistics.sdk.util.Util;

import org.json.JSONException;

public class ExceptionPayload extends Payload {

    /**
     * Create a new exception payload.
     *
     * @param exceptionType
     *            Type of exception.
     * @param stackTrace
     *            Details of the exception.
     */
    public ExceptionPayload(String exceptionType, String stackTrace)
    {
        try {
            setString(RecordType.EXCEPTION.getTypeValue(), "type");
            setDeviceInfo();
            setVersionInfo();
            // The three record.exception calls share one nested object, created by this call and
            // reused by the next two.
            setString(exceptionType, "record", "exception", "type");
            setString(GlobalInfo.version, "record", "exception", "app_version");
            setString(Util.offsetTime(), "time");
            setString(stackTrace, "record", "exception", "info");
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }
}

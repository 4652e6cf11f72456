/*
 * Created on the first getInstance and kept in a static field, so setResult and getResultData
 * share one object for the life of the process. Until setResult runs, resultData is null and
 * resultCode is 0.
 */
package core.base.app.capture;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the screen-capture consent in memory, so later screenshots reuse it without asking again.
 */
public class CaptureSession {
    public static CaptureSession instance;
    public int resultCode;
    public Intent resultData;

    public static CaptureSession getInstance(Context context) {
        if (instance == null) {
            instance = new CaptureSession();
        }
        return instance;
    }

    public void setResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public Intent getResultData() {
        return resultData;
    }
}

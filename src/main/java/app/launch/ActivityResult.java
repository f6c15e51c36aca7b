/*
 * Holds the result code and Intent an activity returned. toString includes both, for logging.
 */
package app.launch;

import android.content.Intent;

public class ActivityResult {

    public int resultCode;
    public Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public Intent getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "ActivityResult{" +
                "resultCode=" + resultCode +
                ", data=" + data +
                '}';
    }
}

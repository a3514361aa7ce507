/*
 * Checked exception whose message is passed to Exception, so getMessage() returns it.
 */
package com.tencent.cloud.qcloudasrsdk.onesentence.recorder;

public class LameEncodeException extends Exception {
    public LameEncodeException(String message) {
        super(message);
    }
}

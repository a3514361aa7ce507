/*
 * Checked exception with public code and message fields; getMessage() stays null because super is
 * never called.
 */
package com.tencent.cloud.qcloudasrsdk.onesentence.recorder;

public class InnerException extends Exception {
    public int code;
    public String message;

    public InnerException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

/*
 * Checked exception; its private constructor stops other classes from creating it.
 */
package com.tencent.cloud.qcloudasrsdk.onesentence.recorder;

class CancelException extends Exception{
    private CancelException(){
    }
}

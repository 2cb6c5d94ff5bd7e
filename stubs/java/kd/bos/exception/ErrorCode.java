// Stand-in for the host platform's error code.
package kd.bos.exception;

public class ErrorCode {
    public ErrorCode(String code) {
    }
}

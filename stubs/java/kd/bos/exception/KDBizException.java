// Stand-in for the host platform's business exception: the message is the first argument.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(Throwable cause, ErrorCode code, Object... args) {
        super(String.valueOf(args[0]), cause);
    }
}

// Stand-in for the host platform's operation result: success and the error messages.
package kd.bos.servicehelper.operation;

import java.util.List;

public class OperationResult {
    private final List<String> messages;

    public OperationResult(List<String> messages) {
        this.messages = messages;
    }

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }
}

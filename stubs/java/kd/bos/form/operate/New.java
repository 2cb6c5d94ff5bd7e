// Stand-in for the host platform's "new" operation.
package kd.bos.form.operate;

public class New extends FormOperate {
    public New(String operateKey) {
        super(operateKey);
    }
}

// Stand-in for the host platform's parameter that opens a bill form.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    /** A bill opens with a pk to show or without one to add; no other status is kept here. */
    public void setBillStatus(BillOperationStatus billStatus) {
    }
}

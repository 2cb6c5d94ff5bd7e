// Stand-in for the host platform's bill status.
package kd.bos.bill;

public enum BillOperationStatus { ADDNEW }

/*
 * Holds one scanned record: the row id, the order number, the barcode, its quantity, a creation
 * time kept as text, and the operator. The tests write these as the columns OrderNo, Barcode, Qty
 * and CreateDate.
 */
package com.bellaro.das.models;

/**
 * One row of the Record table (see SQLiteHelper).
 */
public class Record {
    /**
     * The row id; the tests read rows back in the order of this column.
     */
    private int Id;
    private String OrderNo;
    private String Barcode;
    private int Qty;
    private String CreateDate;
    private String Operator;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }
}

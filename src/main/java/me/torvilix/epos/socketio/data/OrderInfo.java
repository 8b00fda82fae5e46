/*
 * Plain data holder for one order: its ID, a term ID, an OrderStatus and a lock flag. Each
 * constructor sets some of these fields, and the getters and setters read and replace them.
 */
package me.torvilix.epos.socketio.data;

public class OrderInfo {
    public Long orderID;
    public Long termID;
    public OrderStatus status;
    public boolean needLock;

    /**
     * needLock defaults to true here and in every constructor except the four-argument one, which
     * takes it from the caller.
     */
    public OrderInfo(){
        this.needLock = true;
    }

    public OrderInfo(Long orderID, OrderStatus status) {
        this.orderID = orderID;
        this.status = status;
        this.needLock = true;
    }

    public OrderInfo(Long orderID, Long termID) {
        this.orderID = orderID;
        this.termID = termID;
        this.needLock = true;
    }

    public OrderInfo(Long orderID, Long termID, boolean needLock) {
        this.orderID = orderID;
        this.termID = termID;
        this.needLock = needLock;
    }

    public Long getOrderID() {
        return orderID;
    }

    public void setOrderID(Long orderID) {
        this.orderID = orderID;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public Long getTermID() {
        return termID;
    }

    public void setTermID(Long termID) {
        this.termID = termID;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }
}

package me.torvilix.epos.table.data;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.Orderitem;

/**
 * Items to move from one order to another (TBL_TRANSFER_ITEM). An empty item list means every
 * item of the old order (see TableManager.transferItems).
 */
public class TransferItems {
    public Long newOrderID;
    public Long oldOrderID;
    public List<Orderitem> items = new ArrayList<>();

    public TransferItems() {
    }

    public TransferItems(Long oldOrderID, Long newOrderID, List<Orderitem> items) {
        this.oldOrderID = oldOrderID;
        this.newOrderID = newOrderID;
        this.items = items;
    }
}

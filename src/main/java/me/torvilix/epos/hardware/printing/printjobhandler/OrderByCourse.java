package me.torvilix.epos.hardware.printing.printjobhandler;

import java.util.Comparator;

import me.torvilix.epos.data.Orderitem;

/**
 * Orders work-order lines by course, that is by department (WOORDERBYCOURSE); lines of one
 * department keep their order.
 */
public class OrderByCourse implements Comparator<Orderitem> {
    @Override
    public int compare(Orderitem a, Orderitem b) {
        return Long.compare(a.department_id, b.department_id);
    }
}

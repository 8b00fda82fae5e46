package com.calvotro.core.internal;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The quick-cash bill options offered for an amount due. */
public class MoneyUtilsTest {

    @Test
    public void billOptionsStepByTheLargestFittingNoteAndEndAtTheRoundedAmount() {
        assertArrayEquals(new Long[]{2000L, 4000L, 6000L, 8000L}, MoneyUtils.getBillAmounts(8000, 4));
        assertArrayEquals(new Long[]{1000L, 2000L, 3000L, 5000L}, MoneyUtils.getBillAmounts(5000, 4));
    }

    @Test
    public void smallAmountCutsTheOptionCount() {
        // 1249 rounds to 1000, which leaves room for two five-steps only
        assertArrayEquals(new Long[]{500L, 1000L}, MoneyUtils.getBillAmounts(1249, 4));
    }
}

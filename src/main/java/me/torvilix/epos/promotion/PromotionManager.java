package me.torvilix.epos.promotion;

/**
 * Runs the promotion rules over the current order after an item is added or before a check is
 * printed. HAVE_PROMOTION is off until promotions are loaded, and then checking does nothing.
 */
public class PromotionManager {
    private static PromotionManager instance;

    public boolean HAVE_PROMOTION = false;
    public boolean AUTO_PRINT_PROMOTION = false;
    public boolean PRINT_PROMOTION_RETAIL = false;

    public static PromotionManager getInstance() {
        if (instance == null)
            instance = new PromotionManager();
        return instance;
    }

    public void checkPromotion() {
        checkPromotion(false);
    }

    public void checkPromotion(boolean print) {
        if (!HAVE_PROMOTION)
            return;
    }
}

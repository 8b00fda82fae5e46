package me.torvilix.epos.hardware.igtpv;

/**
 * TPVAPI's routes for the services of other packages whose terminal serves the same REST API
 * (KPay's KPAYAPI extends it): TPVAPI itself is package-private.
 */
public interface TPVRoutes extends TPVAPI {
}

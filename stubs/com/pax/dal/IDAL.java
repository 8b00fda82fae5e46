/* Stand-in for the PAX NeptuneLite API (the PAX terminal SDK jar, not served by any registry):
   a PAX terminal's device layer. Own code with only the members the app calls. */
package com.pax.dal;

public interface IDAL {
    ISys getSys();

    IPrinter getPrinter();
}

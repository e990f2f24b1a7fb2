/*
 * Fixed set of market identifiers, one of which is None.
 */
package com.galdatro.domain;

public enum Market {
    Galdatro,
    Bazar,
    Myket,
    IranApp,
    ParsHub,
    Plazza,
    None,
    AvvalMarket,
    SabaErtebat,
    Charkhoneh
}

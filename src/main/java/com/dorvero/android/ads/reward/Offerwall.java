package com.dorvero.android.ads.reward;

/**
 * An offerwall set on a VmaxAdView with initOfferWall; handed to the mediation partners as the
 * "offerwall" option.
 */
public class Offerwall {
}

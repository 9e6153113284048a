/*
 * Stand-in for the AMap search SDK's GeocodeResult: the answer to an address-to-point
 * search, which the code never starts; it only appears in OnGeocodeSearchListener.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

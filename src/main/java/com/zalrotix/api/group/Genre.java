package com.zalrotix.api.group;

/**
 * A genre of iBeacon points, prepared with IBeaconGenreGeofencingClient.prepare.
 */
public class Genre {
}

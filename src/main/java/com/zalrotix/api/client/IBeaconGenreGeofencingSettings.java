package com.zalrotix.api.client;

/**
 * Settings of {@link IBeaconGenreGeofencingClient#startGeofencing}.
 */
public final class IBeaconGenreGeofencingSettings {
}

package com.zalrotix.api.group;

/**
 * A genre of iBeacon points, prepared with IBeaconGenreGeofencingClient.prepare: the server's genre
 * id.
 */
public class Genre {

    private final int id;

    public Genre(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

package com.zalrotix.api.internal.service;

import com.zalrotix.api.internal.core.LibraryContext;

/**
 * A module the SDK starts: GeofencingSdk.initialize finds each one through
 * java.util.ServiceLoader (META-INF/services) and attaches it once.
 */
public interface GeofenceService {

    void attach(LibraryContext context);
}

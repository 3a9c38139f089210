package com.pelvaro.wing.types;

/** Where a service is reached. */
public interface ServiceLocation {
}

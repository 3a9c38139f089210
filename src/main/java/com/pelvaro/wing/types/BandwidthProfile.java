package com.pelvaro.wing.types;

/** The connection speed a session is tuned for. */
public enum BandwidthProfile { HIGH, MED_HIGH, MEDIUM, LOW }

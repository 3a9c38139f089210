package com.pelvaro.wing.types;

/** Sound quality of a session. */
public enum AudioQuality { OFF, LOW, MEDIUM, HIGH }

package com.pelvaro.wing.core;

/** How long a cached value lives: one operation, one screen, or the user's session. */
public enum CacheType { OPERATION, SCREEN, SESSION }

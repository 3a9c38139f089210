package com.pelvaro.wing.types;

/** Which farms must accept a user. */
public enum MultiFarmAuthMode { ALL, ANY, PRIMARY }

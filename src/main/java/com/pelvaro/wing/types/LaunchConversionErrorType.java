package com.pelvaro.wing.types;

/** Why a launch could not be converted. */
public enum LaunchConversionErrorType { UNSUPPORTED_CONNECTION_ROUTE, UNSUPPORTED_ACCESS_TOKEN }

package com.pelvaro.wing.types;

/** Outcome of a password change. */
public enum ChangePasswordResult { SUCCESS, FAILURE, NOT_SUPPORTED }

package com.pelvaro.wing.types;

/** How a client reaches an application. */
public enum AppAccessMethod { REMOTE, STREAMED }

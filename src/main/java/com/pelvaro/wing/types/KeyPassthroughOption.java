package com.pelvaro.wing.types;

/** Where special key combinations go. */
public enum KeyPassthroughOption { LOCAL, REMOTE, FULLSCREEN_ONLY }

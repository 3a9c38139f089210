package com.pelvaro.wing.webpn;

/** A set whose resources are SessionInfos. */
public interface SessionInfoSet extends ResourceInfoSet {
}

package com.pelvaro.wing.webpn;

/** A set whose resources are ApplicationInfos. */
public interface ApplicationInfoSet extends ResourceInfoSet {
}

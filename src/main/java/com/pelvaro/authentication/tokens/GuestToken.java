package com.pelvaro.authentication.tokens;

/** Anonymous access. */
public class GuestToken implements AccessToken {
}

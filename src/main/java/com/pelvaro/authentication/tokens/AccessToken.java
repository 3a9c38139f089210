package com.pelvaro.authentication.tokens;

/** Credentials a user presents to a farm. */
public interface AccessToken {
}

/*
 * Runs a WebPN against locally served farms to check three things: how the multi-farm auth mode
 * decides token validation, how password expiry is reported, and where a password change lands.
 * Each test starts farms with property overrides and builds a WebPN, then asserts results per
 * mode.
 */
package com.pelvaro.wing.webpnimpl;

import static org.junit.Assert.*;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.ChangePasswordResult;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.webpn.WebPN;
import farm.FarmStandIn;
import org.junit.Test;

public class WebPNImplTest extends FarmTestCase {
  /**
   * Every token is in domain CORP, so the farms tell users apart by password alone.
   */
  private static AccessToken token(String user, String password) {
    return new UserDomainPasswordCredentials(user, "CORP", password);
  }

  /**
   * The mode is set on the shared WebPN before validating and stays set afterwards.
   */
  private static AccessTokenValidationResult check(WebPN webpn, MultiFarmAuthMode mode, AccessToken t)
    throws Exception {
    webpn.setMultiFarmAuthMode(mode);
    return webpn.checkAccessTokenWithExpiry(t).getValidationResult();
  }

  @Test
  public void checksTokensAcrossFarmsByMode() throws Exception {
    FarmStandIn a = farm("A");
    // B gives alice the password "other" and bob a two-day expiry, so the two farms disagree about
    // alice.
    FarmStandIn b = farm("B", "user.alice.password=other", "user.bob.expiryDays=2");
    WebPN webpn = webPN(MultiFarmAuthMode.ALL);
    AccessToken secret = token("alice", "secret"), other = token("alice", "other");
    // Under ALL, "secret" fails because B rejects it. Under ANY, "other" passes on B alone.
    // PRIMARY accepts only "secret", so A decides in that mode.
    assertEquals(AccessTokenValidationResult.FAILURE, check(webpn, MultiFarmAuthMode.ALL, secret));
    assertEquals(AccessTokenValidationResult.SUCCESS, check(webpn, MultiFarmAuthMode.ANY, other));
    assertEquals(AccessTokenValidationResult.SUCCESS, check(webpn, MultiFarmAuthMode.PRIMARY, secret));
    assertEquals(AccessTokenValidationResult.FAILURE, check(webpn, MultiFarmAuthMode.PRIMARY, other));

    webpn.setMultiFarmAuthMode(MultiFarmAuthMode.ALL);
    AccessTokenValidity expiring = webpn.checkAccessTokenWithExpiry(token("bob", "hunter2"));
    assertTrue(expiring.isPasswordWarningRequired());
    assertEquals(2, expiring.getDaysUntilPasswordExpiry());

    // With A stopped, ALL accepts "other", so an unreachable farm is skipped rather than counted
    // as a refusal. With both stopped, the check throws instead of returning FAILURE.
    a.stop();
    assertEquals(AccessTokenValidationResult.SUCCESS, check(webpn, MultiFarmAuthMode.ALL, other));
    b.stop();
    try {
      webpn.checkAccessTokenWithExpiry(other);
      fail();
    } catch (SourceIOException expected) {
    }
  }

  @Test
  public void changesThePasswordAtTheFirstFarmThatCan() throws Exception {
    // A answers password changes with NOT_SUPPORTED, so the change must be made at B.
    farm("A", "farm.changePassword=false");
    farm("B");
    WebPN webpn = webPN(MultiFarmAuthMode.ALL);
    assertEquals(ChangePasswordResult.FAILURE, webpn.changePassword(alice(), "wrong", "new"));
    assertEquals(ChangePasswordResult.SUCCESS, webpn.changePassword(alice(), "secret", "new"));
    // B now takes the new password while A still takes alice()'s credentials, so only one farm
    // changed.
    assertEquals(AccessTokenValidationResult.SUCCESS,
                 webpn.getMPSFarm("B").checkAccessTokenWithExpiry(token("alice", "new")).getValidationResult());
    assertEquals(AccessTokenValidationResult.SUCCESS,
                 webpn.getMPSFarm("A").checkAccessTokenWithExpiry(alice()).getValidationResult());
  }
}

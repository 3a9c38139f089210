/*
 * Static helpers that go from a file name to its extension, to a query for players, and to the
 * best matching player.
 */
package com.pelvaro.wing.core.ftaprovider;

import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.Resource;

import java.util.List;

/** Finds the applications that open a file type. */
public final class FTAProvider {
  private FTAProvider() {
  }

  /** "a.txt" gives ".txt"; a name without a dot gives null. */
  public static String getFileExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    // Only the last dot counts and the dot is kept, so "a.tar.gz" gives ".gz", the form FILE_TYPES
    // entries must have in order to match.
    return dot < 0 ? null : fileName.substring(dot);
  }

  /** Applications whose file types hold ext. */
  public static Query constructPlayerQuery(String ext) {
    return new Query().add(Resource.TYPE, Resource.APPLICATION).add(Resource.FILE_TYPES, ext);
  }

  /** The index of the player that lists ext earliest among its file types, or -1 when none does. */
  public static int findBestPlayer(Resource[] players, String ext) {
    int best = -1, bestPos = Integer.MAX_VALUE;
    for (int i = 0; i < players.length; i++) {
      List types = (List) players[i].getAttribute(Resource.FILE_TYPES);
      int pos = types == null ? -1 : types.indexOf(ext);
      // Strict less-than keeps the earlier player on a tie: ".txt" at positions 2 and 0 gives
      // index 1, and at 0 and 0 gives index 0.
      if (pos >= 0 && pos < bestPos) {
        best = i;
        bestPos = pos;
      }
    }
    return best;
  }
}

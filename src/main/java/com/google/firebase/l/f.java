/*
 * Declares a(tag) and its four-valued result type, where each value exposes an int code through
 * a().
 */
package com.google.firebase.l;

/**
 * HeartBeat info api from heartbeat library.
 *
 */
public interface f {

  enum a_2 {
    /**
     * The codes run from 0 to 3, and COMBINED's 3 equals SDK's 1 plus GLOBAL's 2.
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int g;

    a_2(int value) {
      this.g = value;
    }

    public int a() {
      return g;
    }
  }

  /**
   * Returns the heartbeat code for the given tag: NONE, SDK, GLOBAL or COMBINED.
   */
  a_2 a(String tag);
}

package com.google.firebase.l;

/**
 * A heartbeat consumer.
 */
public interface e_2 {
}

package org.webrtc;

/** Constraints for offers, answers and sources; the replacement has none to apply. */
public class MediaConstraints {
}

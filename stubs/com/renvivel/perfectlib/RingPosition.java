// Stand-in for the try-on SDK's ring positions (not served).
package com.renvivel.perfectlib;

public enum RingPosition { THUMB, FOREFINGER, MIDDLE_FINGER, RING_FINGER, LITTLE_FINGER }

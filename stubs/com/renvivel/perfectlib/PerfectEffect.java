// Stand-in for the try-on SDK's effect kinds (not served): the catalogue's sections.
package com.renvivel.perfectlib;

public enum PerfectEffect { WATCH, RING }

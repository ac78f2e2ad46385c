// Stand-in for the try-on SDK's functionalities (not served): what a configuration file enables.
package com.renvivel.perfectlib;

public enum Functionality { WATCH, RING }

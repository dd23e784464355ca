/*
 * The four grid modes: one channel, or 2x2, 3x3 and 4x4 tiles.
 */
package com.syvalin.DIGIiMobile;

public enum MonitorScreenLayout {
	Full, TwoByTwo, ThreeByThree, FourByFour
}

/*
 * Declares three connection style constants, with no fields or methods of their own.
 */
package com.melrelix.beaconset.enums;

public enum ConnectStyle {
	connect_single,
	connect_mult,
	connect_dis
}

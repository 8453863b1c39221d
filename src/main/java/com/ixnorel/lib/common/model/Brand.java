package com.ixnorel.lib.common.model;

/** Brand under which the product is sold. */
public enum Brand {
	NONE, IXNOREL, LUTZE
}

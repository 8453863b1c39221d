/*
 * Checks that CfgSw.init sets brand and flags from its word arguments, and that a check-for-update
 * preference set earlier still holds after a later init.
 */
package com.ixnorel.ndw240.tool.model;

import static org.junit.Assert.*;

import com.ixnorel.lib.common.IxnorelTypes;
import com.ixnorel.lib.common.model.Brand;

import org.junit.Test;

public class CfgSwTest {

	@Test
	public void commandLineWordsAndKeptPreferences() {
		CfgSw.init(new String[] {"BRANDLUTZE", "inhibitCheckForUpdates", "developperMode"});
		assertEquals(Brand.LUTZE, IxnorelTypes.getBrand());
		assertEquals("CNDW240", CfgSw.getProductName());
		assertTrue(CfgSw.isInhibitCheckForUpdate() && CfgSw.isDevelopperMode());
		CfgSw.setIsCheckForUpdate(false);
		CfgSw.init(new String[] {"brandNone", "brandLutze"});
		assertFalse(CfgSw.isCheckForUpdate());
		// Restores the preference so later tests see it set.
		CfgSw.setIsCheckForUpdate(true);
	}
}

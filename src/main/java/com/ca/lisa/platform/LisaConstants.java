/*
 * Constants-only holder for the project nature identifier and the descriptor file name shared
 * across the plugin.
 */
package com.ca.lisa.platform;

public class LisaConstants {

	public static final String NATURE_ID = "com.ca.lisa.platform.nature"; //$NON-NLS-1$
	
	public static final String LISA_PROJECT_FILE_NAME = "lisa.project"; //$NON-NLS-1$
	
	private LisaConstants() {
		// empty
	}
}

package com.ca.lisa.platform.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the LISA platform plug-in.
 */
public class LisaPlatformPlugin extends AbstractUIPlugin {

	private static LisaPlatformPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds and cleared before super.stop, so getDefault returns
		// null outside the started period.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Get the shared instance.
	 * @return the plug-in instance
	 */
	public static LisaPlatformPlugin getDefault() {
		return plugin;
	}
}

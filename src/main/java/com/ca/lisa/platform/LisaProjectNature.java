package com.ca.lisa.platform;

import com.ca.lisa.platform.internal.LisaPlatformPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Project nature for LISA projects; configure and deconfigure do nothing, so adding or removing
 * the nature changes only the project's nature list.
 */
public class LisaProjectNature implements IProjectNature {

	private IProject project;

	@Override
	public void configure() throws CoreException {
		// nothing to configure
	}

	@Override
	public void deconfigure() throws CoreException {
		// nothing to deconfigure
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Check whether the provided project has the LISA nature.
	 * @param project the project
	 * @return true if the project is open and has the LISA nature
	 */
	public static boolean hasNature(IProject project) {
		try {
			// A closed or missing project makes this call throw; that case is logged as an error
			// and reported as false, so callers never see the exception.
			return project.hasNature(LisaConstants.NATURE_ID);
		} catch (CoreException e) {
			String msg = String.format(Messages.LisaProjectNature_errorCheckingNature, project.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.platform", msg, e); //$NON-NLS-1$
			LisaPlatformPlugin.getDefault().getLog().log(status);
			return false;
		}
	}
}

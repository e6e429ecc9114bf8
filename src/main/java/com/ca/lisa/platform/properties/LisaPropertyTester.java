/*
 * Property tester for the "isLisaProject" expression property. It is true only when the receiver
 * is an IProject whose root holds a lisa.project file; any other property or receiver yields
 * false, and args and expectedValue are ignored. The static check is also called directly by the
 * conversion handler.
 */
package com.ca.lisa.platform.properties;

import com.ca.lisa.platform.LisaConstants;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class LisaPropertyTester extends PropertyTester {

	private static final String IS_LISA_PROJECT = "isLisaProject"; //$NON-NLS-1$

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		final boolean result;
		if (IS_LISA_PROJECT.equals(property) && receiver instanceof IProject) {
			
			IProject project = (IProject) receiver;
			result = isLisaProject(project); 
		} else {
			result = false;
		}
	
		return result;
	}
	
	public static boolean isLisaProject(IProject project) {

		// we assume that every project having lisa.project file is lisa project
		IFile lisaProjectFile = project.getFile(LisaConstants.LISA_PROJECT_FILE_NAME);
		// exists() consults the workspace resource tree, so a file created on disk but not yet
		// refreshed counts as absent; the file's contents are not read.
		return lisaProjectFile.exists();
	}

}

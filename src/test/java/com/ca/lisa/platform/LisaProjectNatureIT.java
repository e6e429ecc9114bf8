/*
 * Checks that adding the nature id makes the workspace create a LisaProjectNature bound to its
 * project. It also checks that asking hasNature of a closed project returns false and logs exactly
 * one error status that names the project.
 */
package com.ca.lisa.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.lisa.platform.ui.utils.ProjectUtils;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class LisaProjectNatureIT {

	@Test
	public void addedNatureIsCreatedFromPluginXmlAndClosedProjectHasNone() throws Exception {
		IProject project = LisaTestSupport.createProject("natureProject", true);
		ProjectUtils.addNature(project, LisaConstants.NATURE_ID);

		assertTrue(LisaProjectNature.hasNature(project));
		IProjectNature nature = project.getNature(LisaConstants.NATURE_ID);
		assertTrue(nature instanceof LisaProjectNature);
		assertSame(project, nature.getProject());

		List<IStatus> logged = LisaTestSupport.recordLog();
		// The project is closed after log recording starts, so the single error logged by
		// hasNature's failed check is captured.
		project.close(null);
		assertFalse(LisaProjectNature.hasNature(project));
		assertEquals(1, logged.size());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		assertEquals(String.format(Messages.LisaProjectNature_errorCheckingNature, "natureProject"),
				logged.get(0).getMessage());
	}
}

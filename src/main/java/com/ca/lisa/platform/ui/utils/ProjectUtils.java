package com.ca.lisa.platform.ui.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for adding a project nature without creating duplicate nature IDs.
 */
public class ProjectUtils {

	/**
	 * Add the nature with the specified name to the provided project.
	 * @param project the project
	 * @param natureId the nature ID of the nature to add
	 * @throws CoreException
	 */
	public static void addNature(IProject project, 
			String natureId) throws CoreException {
		// A null or closed project, or one that already has the nature, is left unchanged.
		if (project != null && project.isOpen() && !project.hasNature(natureId)) {
			IProjectDescription description = project.getDescription();
			addNature(description, natureId);
			// Edits to the description take effect only once it is set back on the project.
			project.setDescription(description, null);
		}
	}
	
	/**
	 * Add the nature with the specified name to the provided project description.
	 * @param description the project description to modify
	 * @param natureId the nature ID of the nature to add
	 * @throws CoreException
	 */
	public static void addNature(IProjectDescription description,
			String natureId) throws CoreException {
		if (description != null && natureId != null) {
			List<String> natureNames = new ArrayList<String>();
			// Copied into an ArrayList because the fixed-size Arrays.asList view would reject
			// add().
			natureNames.addAll(Arrays.asList(description.getNatureIds()));
			// Skips an ID already present; a new ID goes last.
			if (natureNames.indexOf(natureId) == -1) {
				natureNames.add(natureId);
				description.setNatureIds(natureNames.toArray(new String[natureNames.size()]));
			}
		}
	}
}

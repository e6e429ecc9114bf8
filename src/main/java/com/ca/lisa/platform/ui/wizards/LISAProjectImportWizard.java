/*
 * Import wizard with a single page that turns an existing LISA project directory into a workspace
 * project. On finish it builds a project description whose location points at the chosen
 * directory, so the files stay where they are. It then creates and opens the project and adds the
 * LISA nature through ProjectUtils. A CoreException from any of these steps is logged to the
 * plugin log, shown in a details dialog, and reported as failure.
 */
package com.ca.lisa.platform.ui.wizards;

import com.ca.lisa.platform.LisaConstants;
import com.ca.lisa.platform.Messages;
import com.ca.lisa.platform.internal.LisaPlatformPlugin;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.platform.ui.utils.ProjectUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class LISAProjectImportWizard extends Wizard implements IImportWizard {

	private IWorkbench workbench;
	
	private IStructuredSelection selection;
	
	private ImportLisaProjectPage importLisaProjectPage;
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
	}

	@Override
	public void addPages() {
		importLisaProjectPage = new ImportLisaProjectPage();
		addPage(importLisaProjectPage);
	}
	
	@Override
	public boolean performFinish() {
		// Stays false unless every step succeeds. Returning false keeps the wizard dialog open.
		boolean result = false;
		
		File projectDir = importLisaProjectPage.getProjectDirectory();
		String projectName = importLisaProjectPage.getProjectName();
		
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			IProjectDescription description = workspace.newProjectDescription(projectName);
			IPath path = new Path(projectDir.getAbsolutePath());
			// Setting the location makes the project use the chosen directory in place rather than
			// a folder under the workspace root.
			description.setLocation(path);
			IProject project = root.getProject(projectName);
			project.create(description, null);
			// Opening must come before adding the nature, because ProjectUtils.addNature does
			// nothing for a closed project.
			project.open(null);
			
			ProjectUtils.addNature(project, LisaConstants.NATURE_ID);
			
			result = true;
		}
		catch (CoreException e) {
			String msg = String.format(Messages.LISAProjectImportWizard_errorExceptionImportingProject, 
					projectDir.getAbsolutePath());
			// The status carries the exception, so both the log entry and the details dialog can
			// show its cause.
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.platform", msg, e);
			LisaPlatformPlugin.getDefault().getLog().log(status);
		
			String title = Messages.LISAProjectImportWizard_errorImportProjectTitle;
			ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(), title, 
					null, msg, status, LisaPlatformPlugin.getDefault().getBundle());
			dialog.open();
		}
		
		return result;
	}

}

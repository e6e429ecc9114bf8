/*
 * Command handler that adds the LISA nature to every selected project that has a lisa.project file
 * but does not yet carry the nature. Each selected element is turned into an IProject either
 * directly or through its adapter. A selection that is not structured does nothing. If adding the
 * nature fails, the error is logged and shown in a dialog, and the loop goes on to the next
 * selected element.
 */
package com.ca.lisa.platform.handlers;

import com.ca.lisa.platform.LisaConstants;
import com.ca.lisa.platform.LisaProjectNature;
import com.ca.lisa.platform.Messages;
import com.ca.lisa.platform.internal.LisaPlatformPlugin;
import com.ca.lisa.platform.properties.LisaPropertyTester;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.platform.ui.utils.ProjectUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConvertLisaProjectHandler extends AbstractHandler {
	public Object execute(final ExecutionEvent evt) throws ExecutionException {
		ISelection sel = HandlerUtil.getCurrentSelection(evt);
		Shell shell = HandlerUtil.getActiveShell(evt);

		if (sel instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) sel;
			for (Object obj : ss.toArray()) {
				IProject project = null;
				if (obj instanceof IProject) {
					project = (IProject) obj;
				} else if (obj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) obj;
					// getAdapter may return null, and such elements are skipped by the check
					// below.
					project = adaptable.getAdapter(IProject.class);
				}

				if (project != null) {
					// Both checks make repeated runs harmless: projects that already have the
					// nature, or that lack a descriptor file, are passed over without a message.
					if (!LisaProjectNature.hasNature(project)
							&& LisaPropertyTester.isLisaProject(project)) {
						try {
							ProjectUtils.addNature(project, LisaConstants.NATURE_ID);
						} catch (CoreException e) {
							// The status is logged before the dialog opens, so the plugin log
							// keeps the error after the dialog is dismissed.
							IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.platform", Messages.ConvertLisaProjectHandler_errorUpdatingProjectDesc, e); //$NON-NLS-1$
							LisaPlatformPlugin.getDefault().getLog().log(status);
							
							String windowTitle = Messages.ConvertLisaProjectHandler_dialogTitle;
							// The dialog message is a format pattern filled with the project name.
							String message = String.format(
									Messages.ConvertLisaProjectHandler_dialogMessage,
									project.getName());
							ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(shell, windowTitle, null,
									message, status, LisaPlatformPlugin
											.getDefault().getBundle());
							dialog.open();
						}
					}
				}
			}
		}

		// The command produces no result value.
		return null;
	}
}

/*
 * Wizard page that collects an existing LISA project directory and a new workspace project name,
 * checking each field as the user types. A directory is valid only when it holds a regular file
 * named by LisaConstants.LISA_PROJECT_FILE_NAME. A name is valid only when it passes the
 * workspace's project-name rules and no project with that name already exists. Each check sets or
 * clears the page's error message as a side effect. isPageComplete runs the checks in order,
 * directory first, and the getters hand the results to the wizard's finish step.
 */
package com.ca.lisa.platform.ui.wizards;

import com.ca.lisa.platform.LisaConstants;
import com.ca.lisa.platform.Messages;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportLisaProjectPage extends WizardPage {
	
	public static final String PAGE_NAME = "importLisaProjectpage";
	
	private Text directoryText;
	
	private Text projectText;
	
	/**
	 * Captured once in the constructor and used both to validate names and to look up existing
	 * projects.
	 */
	private IWorkspace workspace;
	
	public ImportLisaProjectPage() {
		super(PAGE_NAME);
		setTitle(Messages.ImportLisaProjectPage_title);
		setDescription(Messages.ImportLisaProjectPage_description);
		
		workspace = ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Get the LISA project directory.
	 * @return file reference to selected LISA project directory
	 */
	public File getProjectDirectory() {
		// Returns null unless both fields pass their checks. The path is used exactly as typed,
		// with no normalising.
		return isPageComplete() ? new File(directoryText.getText()) : null;
	}
	
	/**
	 * Get the LISA project name.
	 * @return the name of the LISA project
	 */
	public String getProjectName() {
		// Returns the raw text without any check, so it may be empty or invalid while the page is
		// incomplete.
		return projectText.getText();
	}

	@Override
	public void createControl(Composite parent) {
		
		Composite container = createDefaultComposite(parent);
		setControl(container);
		
		/* project directory section */
		Label directoryLabel = new Label(container, SWT.NONE);
		directoryLabel.setText(Messages.ImportLisaProjectPage_lisaProjectDirectoryLabel);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		directoryLabel.setLayoutData(gd);
		
		directoryText = new Text(container, SWT.BORDER | SWT.SINGLE);
		directoryText.setMessage(Messages.ImportLisaProjectPage_directoryTextHint);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		directoryText.setLayoutData(gd);
		// Each edit re-runs only the directory check, so the completion flag and the error message
		// reflect the directory even when the name is also wrong.
		directoryText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				boolean result = isValidDirectoryPath();
				setPageComplete(result);
			}
		});
		
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText(Messages.ImportLisaProjectPage_browseButtonLabel);
		browseButton.setToolTipText(Messages.ImportLisaProjectPage_browseButtonTooltip);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		browseButton.setLayoutData(gd);
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts at the folder currently typed. open returns null on cancel,
				// and the field is then left unchanged.
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
				dialog.setFilterPath(directoryText.getText());
				String directoryPath = dialog.open();
				if (directoryPath != null) {
					directoryText.setText(directoryPath);
					boolean result = isValidDirectoryPath();
					setPageComplete(result);
				}	
			}
		});
		
		/* project name section */
		Label projectLabel = new Label(container, SWT.NONE);
		projectLabel.setText(Messages.ImportLisaProjectPage_projectNameLabel);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		projectLabel.setLayoutData(gd);
		
		projectText = new Text(container, SWT.BORDER | SWT.SINGLE);
		projectText.setMessage(Messages.ImportLisaProjectPage_projectNameHint);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		projectText.setLayoutData(gd);
		projectText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				boolean result = isValidProjectName();
				setPageComplete(result);
			}
		});
		
		/* spacer */
		Label dummyLabel = new Label(container, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		dummyLabel.setLayoutData(gd);	
		
		// Starts incomplete so that Finish stays disabled until both fields have been filled in.
		setPageComplete(false);
	}
	
	@Override
	public boolean isPageComplete() {
	
		// Short-circuits: the name is checked only once the directory passes. With a bad
		// directory, the error shown is therefore the directory's.
		boolean result = isValidDirectoryPath();
		if (result) {
			result = isValidProjectName();
		}
		return result;
	}
	
	private boolean isValidDirectoryPath() {
		
		boolean result = false;
		String text = directoryText.getText();
		// Empty text fails without touching the error message, so any earlier message stays
		// visible.
		if (text.length() > 0) {
			// check to see if valid LISA project directory
			File lisaProjectFile = new File(text, LisaConstants.LISA_PROJECT_FILE_NAME);
			// isFile is false both when the file is missing and when that name is a directory. For
			// example, "/work/demo" passes only if the project file inside it is a regular file.
			result = lisaProjectFile.isFile();
			if (!result) {
				String msg = String.format(Messages.ImportLisaProjectPage_errorInvalidDirectoryLocation, text);
				setErrorMessage(msg);
			}
			else {
				setErrorMessage(null);
			}
		}
		return result;
	}
	
	private boolean isValidProjectName() {
		
		boolean result = false;
		
		String text = projectText.getText();
		if (text.length() > 0) {
			// ensure project name is not in use and valid
			IStatus status = workspace.validateName(text, IResource.PROJECT);
			if (!status.isOK()) {
				String msg = String.format(Messages.ImportLisaProjectPage_errorInvalidProjectName, text);
				setErrorMessage(msg);	
			}
			else {
				// getProject returns a handle even for a project that does not exist; exists tells
				// whether the workspace already has one with this name.
				IProject project = workspace.getRoot().getProject(text);
				if (project.exists()) {
					String msg = String.format(Messages.ImportLisaProjectPage_errorExistingProjectName, text);
					setErrorMessage(msg);
				}
				else {
					setErrorMessage(null);
					result = true;
				}
			}
		}
		return result;
	}
	
	private Composite createDefaultComposite(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		// Three columns per row: label, input field, and either the browse button or the spacer.
		layout.numColumns = 3;
		container.setLayout(layout);
		
		GridData data = new GridData();
		
		data.verticalAlignment = SWT.FILL;
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		
		container.setLayoutData(data);
		
		return container;
	}

}

/*
 * Property page that shows a LISA project's name, file system path, active configuration and
 * notes, read from the lisa.project XML file, and writes edited notes and configuration back when
 * OK is pressed. createContents builds the outer layout and calls addProjectSection. That method
 * resolves the project, reads its location and parses the descriptor before creating widgets,
 * because the widgets are filled from fields set by the parse. The parsed JDOM Document is kept,
 * edited in place in performOk, and written back pretty-printed through IFile.setContents. Each
 * failure is logged and shown in a dialog, and performOk returns true either way.
 */
package com.ca.lisa.platform.properties;

import com.ca.lisa.platform.LisaConstants;
import com.ca.lisa.platform.Messages;
import com.ca.lisa.platform.internal.LisaPlatformPlugin;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class LisaPropertyPage extends PropertyPage {

	private static final String CONFIG_EXT = "config"; //$NON-NLS-1$
	/**
	 * Prepended to the chosen configuration path when saving; loading strips everything up to and
	 * including "}}/".
	 */
	private static final String LISA_PROJ_ROOT_PREFIX = "{{LISA_PROJ_ROOT}}/"; //$NON-NLS-1$
	/**
	 * Folder at the project root whose files ending in .config are offered as configurations.
	 */
	private static final String CONFIGS_DIRECTORY_NAME = "Configs"; //$NON-NLS-1$

	private static final String NAME_ELEMENT_NAME = "Name"; //$NON-NLS-1$
	private static final String NOTES_ELEMENT_NAME = "Notes"; //$NON-NLS-1$
	private static final String ACTIVE_CONFIG_ELEMENT_NAME = "ActiveConfig"; //$NON-NLS-1$

	/**
	 * These label texts are copied from Messages once, when the class is initialized.
	 */
	protected static final String PROJECT_NAME = Messages.LisaPropertyPage_projectNameLabel;
	protected static final String PROJECT_PATH = Messages.LisaPropertyPage_projectPathLabel;
	protected static final String ACTIVE_CONFIGURATION = Messages.LisaPropertyPage_activeConfigurationLabel;
	protected static final String PROJECT_NOTES = Messages.LisaPropertyPage_notesLabel;
	protected Text notesText;
	protected Combo configurationsCombo;
	/**
	 * Canonical file system path of the project, or an empty string if it could not be resolved.
	 */
	protected String projectLocation;
	private IProject project;
	/**
	 * The parsed descriptor is kept so performOk can change only two elements; the other elements
	 * are carried into the rewritten file.
	 */
	private Document document;
	private String name;
	private String notes;
	/**
	 * Stored without the root prefix, for example "Configs/dev.config".
	 */
	private String activeConfiguration;

	/**
	 * Set by both modify listeners. In SWT, setText calls made while filling the widgets also
	 * raise modify events, so this flag can be true with no user edit, and performOk therefore
	 * compares values before writing.
	 */
	private boolean changed;

	private void addProjectSection(final Composite parent) {
		IAdaptable adaptable = getElement();
		project = adaptable.getAdapter(IProject.class);
		
		projectLocation = getProjectLocation(project);
		// Must run before the labels and combo below are built, since they read name, notes and
		// activeConfiguration.
		loadLisaProject();

		Composite composite = createDefaultComposite(parent);
		Label projectLabel = new Label(composite, SWT.NONE);
		projectLabel.setText(PROJECT_NAME);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		projectLabel.setLayoutData(gd);

		Label projectName = new Label(composite, SWT.NONE);
		projectName.setText(name);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		projectName.setLayoutData(gd);

		Label pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(PROJECT_PATH);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		pathLabel.setLayoutData(gd);

		Label projectPath = new Label(composite, SWT.NONE);
		projectPath.setText(projectLocation);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		projectPath.setLayoutData(gd);

		Label activeConfigurationLabel = new Label(composite, SWT.NONE);
		activeConfigurationLabel.setText(ACTIVE_CONFIGURATION);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		activeConfigurationLabel.setLayoutData(gd);

		String[] configurations = getConfigurations(project);

		configurationsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		configurationsCombo.setLayoutData(gd);
		configurationsCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed = true;				
			}
		});
		
		// Items are set before the text, because a read-only combo only shows text that matches
		// one of its items; "Configs/dev.config" selects that entry.
		configurationsCombo.setItems(configurations);
		configurationsCombo.setText(activeConfiguration);
		
		Label notesLabel = new Label(composite, SWT.NONE);
		notesLabel.setText(PROJECT_NOTES);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		notesLabel.setLayoutData(gd);

		notesText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		notesText.setLayoutData(gd);
		notesText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed = true;				
			}
		});

		if (notes != null) {
			// The field keeps the untrimmed value, so if the stored notes have leading or trailing
			// whitespace, performOk sees a difference and writes the trimmed text.
			notesText.setText(notes.trim());
		}
	}

	@SuppressWarnings({ "boxing", "unchecked" })
	private void loadLisaProject() {
		try {
			IFile file = project.getFile(LisaConstants.LISA_PROJECT_FILE_NAME);
			File projectFile = file.getLocation().toFile();

			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			document = builder.build(projectFile);
			Element rootNode = document.getRootElement();

			name = rootNode.getChildText(NAME_ELEMENT_NAME);
			notes = rootNode.getChildText(NOTES_ELEMENT_NAME);
			activeConfiguration = rootNode.getChildText(ACTIVE_CONFIG_ELEMENT_NAME);
			
			// Example: "{{LISA_PROJ_ROOT}}/Configs/a.config" has "}}/" at index 16, and
			// substring(19) leaves "Configs/a.config"; a value without that marker is kept as it
			// is.
			int index = activeConfiguration.indexOf("}}/"); //$NON-NLS-1$
			if (index > -1) {
				activeConfiguration = activeConfiguration.substring(index + "}}/".length()); //$NON-NLS-1$
			}
		} catch (JDOMException | IOException e) {
			// On a read or parse failure, the fields keep whatever values they had, and the error
			// is logged and shown.
			String msg = String.format(Messages.LisaPropertyPage_errorParsingLisaProject, project.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.platform", msg, e); //$NON-NLS-1$
			LisaPlatformPlugin.getDefault().getLog().log(status);
			
			String windowTitle = Messages.LisaPropertyPage_errorLoadingLisaProjectTitle;
			ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(), windowTitle, null,
					msg, status, LisaPlatformPlugin.getDefault().getBundle());
			dialog.open();
		}
	}

	/**
	 * Resolves the project location to a canonical path, which removes relative segments and
	 * resolves links. If canonicalization throws, it returns the empty string after logging and
	 * showing the error.
	 */
	private String getProjectLocation(final IProject project) {

		String location = ""; //$NON-NLS-1$
		try {
			location = project.getLocation().toFile().getCanonicalPath();
		} catch (IOException e) {
			String msg = String.format(Messages.LisaPropertyPage_errorProjectLocation, project.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.platform", msg, e); //$NON-NLS-1$
			LisaPlatformPlugin.getDefault().getLog().log(status);
			
			String windowTitle = Messages.LisaPropertyPage_errorGettingProjectLocationTitle;
			ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(), windowTitle, null,
					msg, status, LisaPlatformPlugin.getDefault().getBundle());
			dialog.open();
		}
		return location;
	}

	/**
	 * Lists the files directly under Configs whose extension matches "config" ignoring case, so
	 * "Dev.CONFIG" becomes "Configs/Dev.CONFIG". Subfolders are not searched, and a missing folder
	 * gives an empty array.
	 */
	protected String[] getConfigurations(final IProject project) {

		List<String> configList = new ArrayList<>();
		IFolder configsFolder = project.getFolder(CONFIGS_DIRECTORY_NAME);
		if (configsFolder.exists()) {
			// Starts empty so that, after a members() failure, the loop below runs zero times and
			// an empty list is returned.
			IResource[] memberResources = new IResource[0];
			try {
				memberResources = configsFolder.members();
			} catch (CoreException e) {
				String msg = String.format(Messages.LisaPropertyPage_errorFolderMembers, configsFolder.getName());
				IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.platform", msg, e); //$NON-NLS-1$
				LisaPlatformPlugin.getDefault().getLog().log(status);
				
				String windowTitle = Messages.LisaPropertyPage_errorLoadingProjectConfigsTitle;
				ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(), windowTitle, null,
						msg, status, LisaPlatformPlugin.getDefault().getBundle());
				dialog.open();
			}
			for (IResource resource : memberResources) {
				if (resource instanceof IFile) {
					if (CONFIG_EXT.equalsIgnoreCase(resource.getFileExtension())) {
						String configPath = CONFIGS_DIRECTORY_NAME + "/" + resource.getName(); //$NON-NLS-1$
						configList.add(configPath);
					}
				}
			}
		}

		return configList.toArray(new String[configList.size()]);
	}

	@Override
	protected Control createContents(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		addProjectSection(composite);
		return composite;
	}

	private Composite createDefaultComposite(final Composite parent) {
		// Two columns: a caption on the left and its value on the right; the notes label and text
		// span both columns.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		composite.setLayoutData(data);
		return composite;
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
	}

	@Override
	public boolean performOk() {

		try {
			if (changed) {
				boolean reallyChanged = false;
				String currentNotes = notesText.getText();
				if (!notes.equals(currentNotes)) {
					Element notesElement = document.getRootElement().getChild(NOTES_ELEMENT_NAME);
					notesElement.setText(currentNotes);
					reallyChanged = true;
					notes = currentNotes;
				}

				String currentActiveConfiguration = configurationsCombo.getText();
				if (!activeConfiguration.equals(currentActiveConfiguration)) {
					// Example: choosing "Configs/b.config" stores
					// "{{LISA_PROJ_ROOT}}/Configs/b.config".
					currentActiveConfiguration = LISA_PROJ_ROOT_PREFIX + currentActiveConfiguration;
					
					Element activeConfigElement = document.getRootElement().getChild(ACTIVE_CONFIG_ELEMENT_NAME);
					activeConfigElement.setText(currentActiveConfiguration);
					reallyChanged = true;
					activeConfiguration = currentActiveConfiguration;
				}
				if (reallyChanged) {
					// The document is serialized in memory first; setContents with force true
					// writes even if the workspace copy is out of sync with the disk, and
					// keepHistory true records the old contents in local history.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					XMLOutputter xmlOutput = new XMLOutputter();
					xmlOutput.setFormat(Format.getPrettyFormat());
					xmlOutput.output(document, baos);
					
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					IFile file = project.getFile(LisaConstants.LISA_PROJECT_FILE_NAME);
					file.setContents(is, true, true, null);
				}
			}

		} catch (Exception e) {
			
			// Catches every exception from the update, including failures while serializing or
			// writing the file.
			String msg = String.format(Messages.LisaPropertyPage_errorProjectUpdate, project.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.platform", msg, e); //$NON-NLS-1$
			LisaPlatformPlugin.getDefault().getLog().log(status);
			
			String windowTitle = Messages.LisaPropertyPage_errorUpdatingProjectTitle;
			ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(), windowTitle, null,
					msg, status, LisaPlatformPlugin.getDefault().getBundle());
			dialog.open();
		}

		return true;
	}
}

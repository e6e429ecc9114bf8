/*
 * Loads localized user interface strings into public static fields through Eclipse NLS. When the
 * class is initialized, NLS.initializeMessages reads the bundle named by BUNDLE_NAME and assigns
 * each field the entry whose key equals the field's name. Callers read the fields directly, and
 * several are passed to String.format as patterns that take a project or folder name.
 */
package com.ca.lisa.platform;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the message bundle, which NLS resolves to a messages.properties file in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.ca.lisa.platform.messages"; //$NON-NLS-1$
	/**
	 * Each field name is also its key in the bundle, so renaming a field means renaming its key in
	 * the properties file as well.
	 */
	public static String ConvertLisaProjectHandler_dialogMessage;
	public static String ConvertLisaProjectHandler_dialogTitle;
	public static String ConvertLisaProjectHandler_errorUpdatingProjectDesc;
	public static String ExceptionDetailsDialog_exceptionPrefix;
	public static String ImportLisaProjectPage_browseButtonLabel;
	public static String ImportLisaProjectPage_browseButtonTooltip;
	public static String ImportLisaProjectPage_description;
	public static String ImportLisaProjectPage_directoryTextHint;
	public static String ImportLisaProjectPage_errorExistingProjectName;
	public static String ImportLisaProjectPage_errorInvalidDirectoryLocation;
	public static String ImportLisaProjectPage_errorInvalidProjectName;
	public static String ImportLisaProjectPage_lisaProjectDirectoryLabel;
	public static String ImportLisaProjectPage_projectNameHint;
	public static String ImportLisaProjectPage_projectNameLabel;
	public static String ImportLisaProjectPage_title;
	public static String LISAProjectImportWizard_errorImportProjectTitle;
	public static String LisaProjectNature_errorCheckingNature;
	public static String LisaPropertyPage_activeConfigurationLabel;
	public static String LisaPropertyPage_notesLabel;
	public static String LisaPropertyPage_projectNameLabel;
	public static String LisaPropertyPage_projectPathLabel;
	public static String LisaPropertyPage_errorLoadingLisaProjectTitle;
	public static String LisaPropertyPage_errorUpdatingProjectTitle;
	public static String LisaPropertyPage_errorLoadingProjectConfigsTitle;
	public static String LisaPropertyPage_errorGettingProjectLocationTitle;
	public static String LisaPropertyPage_errorParsingLisaProject;
	public static String LisaPropertyPage_errorProjectLocation;
	public static String LisaPropertyPage_errorProjectUpdate;
	public static String LisaPropertyPage_errorFolderMembers;
	public static String LISAProjectImportWizard_errorExceptionImportingProject;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}
}

/*
 * Drives the LISA import wizard, taken from the workbench's import registry, inside a real
 * WizardDialog. The test types into the page's two text fields and checks that finishing is
 * blocked, with the expected error message, for an empty folder, a malformed name and an existing
 * project name; an empty name must also block finishing. A valid finish must create an open
 * project at the chosen folder that has the nature and the LISA project file. Importing the same
 * folder again under a new name must raise an error dialog and create nothing.
 */
package com.ca.lisa.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.lisa.platform.ui.wizards.ImportLisaProjectPage;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LISAProjectImportWizardIT {

	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void importWizardValidatesThePageAndCreatesTheLisaProject() throws Exception {
		IImportWizard wizard = (IImportWizard) PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("com.ca.lisa.platform.ui.wizards.LISAProjectImportWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(LisaTestSupport.workbenchShell(), wizard);
		// create builds the shell and the page controls without opening the dialog, so the test
		// can fill the fields directly.
		dialog.create();
		try {
			ImportLisaProjectPage page = (ImportLisaProjectPage) wizard.getPage(ImportLisaProjectPage.PAGE_NAME);
			// The fields are taken in widget-tree order, first the directory and then the project
			// name; reordering the page's text fields would break these indexes.
			List<Text> fields = LisaTestSupport.widgets(page.getControl(), Text.class);
			Text directoryText = fields.get(0);
			Text projectText = fields.get(1);
			// This project exists only so that its name can be refused as a duplicate below.
			LisaTestSupport.createProject("existingProject", false);

			String plainDir = folder.newFolder("plain").getAbsolutePath();
			directoryText.setText(plainDir);
			projectText.setText("importedProject");
			assertFalse(wizard.canFinish());
			assertEquals(String.format(Messages.ImportLisaProjectPage_errorInvalidDirectoryLocation, plainDir),
					page.getErrorMessage());

			File lisaDir = LisaTestSupport.writeLisaFolder(folder.newFolder("lisa"));
			directoryText.setText(lisaDir.getAbsolutePath());
			// An empty name alone must block finishing; its error message is not checked.
			projectText.setText("");
			assertFalse(wizard.canFinish());
			String[][] refusedNames = { { "bad/name", Messages.ImportLisaProjectPage_errorInvalidProjectName },
					{ "existingProject", Messages.ImportLisaProjectPage_errorExistingProjectName } };
			for (String[] refused : refusedNames) {
				projectText.setText(refused[0]);
				assertFalse(wizard.canFinish());
				// Each template is formatted with the refused name; for example, the second case
				// expects the existing-project message with "existingProject" filled in.
				assertEquals(String.format(refused[1], refused[0]), page.getErrorMessage());
			}

			projectText.setText("importedProject");
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("importedProject");
			assertTrue(project.isOpen());
			// Both sides are canonicalised, so different spellings of the same temporary path
			// still compare equal.
			assertEquals(lisaDir.getCanonicalFile(), project.getLocation().toFile().getCanonicalFile());
			assertTrue(LisaProjectNature.hasNature(project));
			assertTrue(project.getFile(LisaConstants.LISA_PROJECT_FILE_NAME).exists());

			// the same folder again under another name overlaps the first project
			projectText.setText("importedAgain");
			// The check is queued before performFinish because the error dialog is modal. The
			// queued runnable runs inside the dialog's event loop, records its title and closes
			// it.
			String[] seen = LisaTestSupport.expectErrorDialog();
			assertFalse(wizard.performFinish());
			assertEquals(Messages.LISAProjectImportWizard_errorImportProjectTitle, seen[0]);
			assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("importedAgain").exists());
		} finally {
			// Closing in finally keeps a failed assertion from leaving the wizard open for later
			// tests.
			dialog.close();
		}
	}
}

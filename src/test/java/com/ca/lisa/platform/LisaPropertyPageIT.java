/*
 * Opens the LISA property page for a fixture project in a non-blocking property dialog and works
 * the page through its widgets. The first test checks the values read from lisa.project, edits the
 * notes and the active config, presses OK and parses the file back with JDOM. The second test
 * makes the file read-only so that the write on OK fails. It then expects one logged status and an
 * ExceptionDetailsDialog whose details include that status's exception.
 */
package com.ca.lisa.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.lisa.platform.properties.LisaPropertyPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.Test;

public class LisaPropertyPageIT {

	private static final String PAGE_ID = "com.ca.lisa.platform.properties.LisaPropertyPage";

	@Test
	public void pageShowsTheLisaProjectAndOkWritesItBack() throws Exception {
		IProject project = LisaTestSupport.createProject("propertiesProject", true);
		PreferenceDialog dialog = openPage(project);
		LisaPropertyPage page = (LisaPropertyPage) dialog.getSelectedPage();
		List<String> labels = new ArrayList<>();
		for (Label label : LisaTestSupport.widgets(page.getControl(), Label.class)) {
			labels.add(label.getText());
		}
		assertTrue(labels.contains("Demo"));
		// The location label is compared against the canonical path of the project folder.
		assertTrue(labels.contains(project.getLocation().toFile().getCanonicalPath()));
		Combo configs = LisaTestSupport.widgets(page.getControl(), Combo.class).get(0);
		// The combo shows the active config relative to the project, without the
		// {{LISA_PROJ_ROOT}}/ prefix stored in the file.
		assertEquals("Configs/a.config", configs.getText());
		String[] items = configs.getItems();
		Arrays.sort(items);
		// The items are sorted because their order is not part of the check. The fixture's
		// readme.txt must not appear, so only .config files are listed.
		assertArrayEquals(new String[] { "Configs/a.config", "Configs/b.config" }, items);
		Text notes = LisaTestSupport.widgets(page.getControl(), Text.class).get(0);
		assertEquals("Old notes", notes.getText());

		notes.setText("New notes");
		configs.setText("Configs/b.config");
		// The Selection event reaches OK through the same listeners as a real press, so the page's
		// OK handling writes the file.
		LisaTestSupport.click(dialog.getShell(), IDialogConstants.OK_ID);

		File file = project.getFile(LisaConstants.LISA_PROJECT_FILE_NAME).getLocation().toFile();
		Element root = new SAXBuilder().build(file).getRootElement();
		assertEquals("Demo", root.getChildText("Name"));
		assertEquals("New notes", root.getChildText("Notes"));
		// The prefix is added back on save, so the combo's "Configs/b.config" is stored as
		// "{{LISA_PROJ_ROOT}}/Configs/b.config", and the untouched Name survives.
		assertEquals("{{LISA_PROJ_ROOT}}/Configs/b.config", root.getChildText("ActiveConfig"));
	}

	@Test
	public void failedWriteIsLoggedAndShownWithItsException() throws Exception {
		IProject project = LisaTestSupport.createProject("readOnlyProject", true);
		IFile file = project.getFile(LisaConstants.LISA_PROJECT_FILE_NAME);
		ResourceAttributes attributes = file.getResourceAttributes();
		// The read-only attribute is set through the workspace API, so saving the file on OK
		// fails.
		attributes.setReadOnly(true);
		file.setResourceAttributes(attributes);

		PreferenceDialog dialog = openPage(project);
		LisaPropertyPage page = (LisaPropertyPage) dialog.getSelectedPage();
		LisaTestSupport.widgets(page.getControl(), Text.class).get(0).setText("New notes");
		// Both the recorder and the dialog check must exist before the click, because the modal
		// error dialog opens during it.
		List<IStatus> logged = LisaTestSupport.recordLog();
		String[] seen = LisaTestSupport.expectErrorDialog();
		LisaTestSupport.click(dialog.getShell(), IDialogConstants.OK_ID);

		assertEquals(1, logged.size());
		assertEquals(String.format(Messages.LisaPropertyPage_errorProjectUpdate, "readOnlyProject"),
				logged.get(0).getMessage());
		assertEquals(Messages.LisaPropertyPage_errorUpdatingProjectTitle, seen[0]);
		assertTrue(seen[1].contains(Messages.ExceptionDetailsDialog_exceptionPrefix));
		// An exception's toString is the first line that printStackTrace writes, so finding it
		// shows the trace of the logged exception is in the details.
		assertTrue(seen[1].contains(logged.get(0).getException().toString()));
	}

	private static PreferenceDialog openPage(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(LisaTestSupport.workbenchShell(), project,
				PAGE_ID, null, null);
		// Without blocking, open returns at once and the test can reach the page's widgets while
		// the dialog is showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}
}

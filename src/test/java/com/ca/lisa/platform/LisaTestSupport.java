package com.ca.lisa.platform;

import com.ca.lisa.platform.internal.LisaPlatformPlugin;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** Fixtures and widget look-ups shared by the in-workbench tests. */
public class LisaTestSupport {

	/**
	 * Tests assert these values: name Demo, notes "Old notes" and a.config as the active
	 * configuration.
	 */
	private static final String LISA_PROJECT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<Project><Name>Demo</Name><Notes>Old notes</Notes>"
			+ "<ActiveConfig>{{LISA_PROJ_ROOT}}/Configs/a.config</ActiveConfig></Project>\n";

	/** Writes lisa.project and Configs/ with a.config, b.config and a file of another extension. */
	public static File writeLisaFolder(File dir) throws IOException {
		Path configs = Files.createDirectories(dir.toPath().resolve("Configs"));
		Files.writeString(dir.toPath().resolve(LisaConstants.LISA_PROJECT_FILE_NAME), LISA_PROJECT);
		// readme.txt is there so tests can show that files without the .config extension are not
		// offered.
		for (String name : new String[] { "a.config", "b.config", "readme.txt" }) {
			Files.writeString(configs.resolve(name), "");
		}
		return dir;
	}

	/** Creates an open workspace project, holding a LISA folder when lisa is true. */
	public static IProject createProject(String name, boolean lisa) throws CoreException, IOException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (lisa) {
			writeLisaFolder(project.getLocation().toFile());
			// The files were written outside the workspace API; without a refresh the workspace
			// does not see them.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		return project;
	}

	/** Collects from now on what the plug-in logs. */
	public static List<IStatus> recordLog() {
		List<IStatus> logged = new ArrayList<>();
		// The listener stays registered. Each call gets its own list, which fills only with what
		// is logged after the call.
		LisaPlatformPlugin.getDefault().getLog().addLogListener((status, plugin) -> logged.add(status));
		return logged;
	}

	public static Shell workbenchShell() {
		// Uses the first workbench window.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/**
	 * Depth-first, with a parent before its children in child order; tests index into the result,
	 * such as fields.get(0).
	 */
	public static <T extends Control> List<T> widgets(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(widgets(child, type));
			}
		}
		return found;
	}

	/** Clicks the dialog button with the given id, as a person would. */
	public static void click(Control root, int buttonId) {
		for (Button button : widgets(root, Button.class)) {
			// JFace dialog buttons carry their id as an Integer in their data.
			if (Integer.valueOf(buttonId).equals(button.getData())) {
				// Sends the selection event directly, as a click would, without moving focus.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + buttonId);
	}

	/**
	 * Queues, before the call that opens it, a look at the modal error dialog: its title, then after Details its
	 * details text; closes it.
	 * @return the title and the details, filled in once the dialog has been open
	 */
	public static String[] expectErrorDialog() {
		String[] seen = new String[2];
		Display display = Display.getCurrent();
		// Runs once the modal dialog's event loop dispatches, while the caller is blocked in open.
		// If queued after that call, the call would never return.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				// A JFace Window stores itself as its shell's data.
				Object window = shell.getData();
				if (window instanceof ExceptionDetailsDialog) {
					seen[0] = shell.getText();
					click(shell, IDialogConstants.DETAILS_ID);
					// Once Details is pressed, the details text is the first Text in the dialog.
					seen[1] = widgets(shell, Text.class).get(0).getText();
					((Window) window).close();
				}
			}
		});
		return seen;
	}
}

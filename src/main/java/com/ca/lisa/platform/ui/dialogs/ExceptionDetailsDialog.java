/*
 * Shows an error message beside an icon, with OK and Details buttons. Pressing Details adds a
 * read-only text area reporting the bundle name and version, the status message and, when the
 * status carries an exception, that exception's stack trace. Pressing Details again removes the
 * area. The details widget is built on the first toggle and disposed on the next, so detailsText
 * is null exactly while details are hidden. After each toggle the shell is resized to its
 * preferred size.
 */
package com.ca.lisa.platform.ui.dialogs;

import com.ca.lisa.platform.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * An error dialog showing a message, with a Details button that shows the plug-in,
 * the status and the stack trace of its exception.
 */
public class ExceptionDetailsDialog extends IconAndMessageDialog {

	private final String title;

	private final Image image;

	private final IStatus status;

	private final Bundle bundle;

	private Text detailsText;

	public ExceptionDetailsDialog(Shell parentShell, String title, Image image, String message,
			IStatus status, Bundle bundle) {
		super(parentShell);
		this.title = title;
		this.image = image;
		// message is the protected field inherited from IconAndMessageDialog, which
		// createMessageArea reads to build the message label.
		this.message = message;
		this.status = status;
		this.bundle = bundle;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Image getImage() {
		// Falls back to the standard JFace error icon when the caller passed no image.
		return image != null ? image : getErrorImage();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		return createMessageArea(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// Details is not the default button, so pressing Enter still triggers OK.
		createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Details only toggles the extra area and never reaches super, so the dialog stays open;
		// every other id goes to the inherited handling.
		if (buttonId == IDialogConstants.DETAILS_ID) {
			toggleDetails();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	private void toggleDetails() {
		if (detailsText == null) {
			// The text is added to the dialog's top-level contents composite after the existing
			// children, and its span of two columns gives it a whole row at the bottom.
			detailsText = new Text((Composite) getContents(),
					SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			// The height hint of 200 caps the preferred height, so a long stack trace scrolls
			// instead of stretching the shell.
			gd.heightHint = 200;
			detailsText.setLayoutData(gd);
			detailsText.setText(getDetails());
			getButton(IDialogConstants.DETAILS_ID).setText(IDialogConstants.HIDE_DETAILS_LABEL);
		} else {
			// Disposing and nulling the widget means the next press rebuilds it and reads the
			// details again.
			detailsText.dispose();
			detailsText = null;
			getButton(IDialogConstants.DETAILS_ID).setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		// Computing the size with no hints makes the shell grow when the details appear and shrink
		// back when they go.
		getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private String getDetails() {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		// The first line is the Bundle-Name header and the bundle version, separated by a space.
		out.println(bundle.getHeaders().get(Constants.BUNDLE_NAME) + " " + bundle.getVersion()); //$NON-NLS-1$
		out.println(status.getMessage());
		if (status.getException() != null) {
			out.println(Messages.ExceptionDetailsDialog_exceptionPrefix);
			status.getException().printStackTrace(out);
		}
		// The PrintWriter is flushed so that everything printed is in the StringWriter before it
		// is read.
		out.flush();
		return writer.toString();
	}
}

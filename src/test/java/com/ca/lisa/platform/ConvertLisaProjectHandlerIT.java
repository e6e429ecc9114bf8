/*
 * Checks the convert command's menu entry and handler inside a running workbench. Three projects
 * are built: one with a LISA folder, one plain, and one with a LISA folder that already has the
 * nature. The menu entry's visibleWhen expression is evaluated against selections of these
 * projects. The command is then run on all three at once, and the test checks that only the
 * unconverted LISA project gains the nature while nothing is logged.
 */
package com.ca.lisa.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.lisa.platform.ui.utils.ProjectUtils;

import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class ConvertLisaProjectHandlerIT {

	/**
	 * The id is used to find the menu contribution in the extension registry and the command in
	 * the command service, so it must match what the plug-in contributes.
	 */
	private static final String COMMAND_ID = "com.ca.lisa.platform.commands.convert";

	@Test
	public void menuShowsOnlyForLisaProjectsAndCommandAddsTheNature() throws Exception {
		IProject lisa = LisaTestSupport.createProject("convertLisa", true);
		IProject plain = LisaTestSupport.createProject("convertPlain", false);
		IProject converted = LisaTestSupport.createProject("convertDone", true);
		// The nature is added before any evaluation, so this project plays the part of one that is
		// already converted.
		ProjectUtils.addNature(converted, LisaConstants.NATURE_ID);

		Expression visibleWhen = menuVisibleWhen();
		assertEquals(EvaluationResult.TRUE, visibleWhen.evaluate(selection(lisa)));
		assertEquals(EvaluationResult.FALSE, visibleWhen.evaluate(selection(plain)));
		assertEquals(EvaluationResult.FALSE, visibleWhen.evaluate(selection(converted)));
		// A mixed selection must hide the entry even though one of its elements qualifies, so the
		// entry is expected only when every selected element qualifies.
		assertEquals(EvaluationResult.FALSE, visibleWhen.evaluate(selection(lisa, plain)));

		// Listening starts after setup, so only statuses logged while the command runs are
		// counted.
		List<IStatus> logged = LisaTestSupport.recordLog();
		// The nature ids are captured before the run so the test can check that the command leaves
		// an already converted project's description unchanged.
		String[] natures = converted.getDescription().getNatureIds();
		IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Passing false leaves the workbench's own selection out of the snapshot. The selection
		// variable is then set to all three projects, so the handler sees them regardless of what
		// is selected in the UI.
		IEvaluationContext context = handlerService.createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME,
				new StructuredSelection(new Object[] { lisa, plain, converted }));
		// The assertions run right after this call, so they depend on the handler having changed
		// the projects before it returns.
		handlerService.executeCommandInContext(
				new ParameterizedCommand(commandService.getCommand(COMMAND_ID), null), null, context);

		assertTrue(LisaProjectNature.hasNature(lisa));
		assertFalse(LisaProjectNature.hasNature(plain));
		assertArrayEquals(natures, converted.getDescription().getNatureIds());
		assertTrue(logged.isEmpty());
	}

	/**
	 * Searches the command elements directly under each org.eclipse.ui.menus contribution and
	 * takes the first one whose commandId matches. It converts the first child of that element's
	 * first visibleWhen into an Expression, and throws an AssertionError when no element matches.
	 */
	private static Expression menuVisibleWhen() throws Exception {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.menus")) {
			for (IConfigurationElement command : contribution.getChildren("command")) {
				if (COMMAND_ID.equals(command.getAttribute("commandId"))) {
					IConfigurationElement visibleWhen = command.getChildren("visibleWhen")[0];
					return ExpressionConverter.getDefault().perform(visibleWhen.getChildren()[0]);
				}
			}
		}
		throw new AssertionError("no menu entry for " + COMMAND_ID);
	}

	private static IEvaluationContext selection(Object... projects) {
		// With no parent and a bare Object as the default variable, the expression sees nothing
		// but the selection set below.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(projects));
		return context;
	}
}

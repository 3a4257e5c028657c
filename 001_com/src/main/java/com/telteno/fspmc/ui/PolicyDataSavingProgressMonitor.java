/*
 * Shows policy data saving in the main window. When saving starts, a wait cursor and a progress
 * entry appear. The entry advances once per saved file. When saving ends, the cursor is restored
 * and the progress is finished or cancelled depending on the outcome.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.PolicyDataSavingObserver;

import java.awt.Cursor;

final class PolicyDataSavingProgressMonitor implements PolicyDataSavingObserver {
	private final FspmcGUIManager guiManager;
	private final Cursor prevCursor;
	private Object progressID;

	PolicyDataSavingProgressMonitor(final FspmcGUIManager guiManager) {
		this.guiManager = guiManager;
		// The cursor is captured at construction, so savingEnded restores whatever cursor was
		// shown when the monitor was created.
		this.prevCursor = guiManager.getMainWindow().getCursor();
	}

	@Override
	public void savingStarted(final int maxPolicyDataFilesCount) {
		guiManager.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		progressID = guiManager.startProgress(ResourceUtils.getResourceString("saving"),
				maxPolicyDataFilesCount, Integer.MAX_VALUE / 3);
	}

	@Override
	public void policyDataFileSaved() {
		// progressID stays null until savingStarted runs, so this relies on savingStarted having
		// been called first.
		guiManager.incProgress(progressID);
	}

	@Override
	public void savingEnded(final boolean successfully) {
		guiManager.getMainWindow().setCursor(prevCursor);

		if (successfully) {
			guiManager.finishProgress(progressID);
		}
		else {
			// saving was unsuccessful, just stop progress tracking
			guiManager.cancelProgress(progressID);
		}
	}
}

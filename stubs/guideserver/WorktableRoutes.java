/*
 * Replacement server (see GuideServer): worktable figures, service calendar and the guide book page.
 */
package guideserver;

class WorktableRoutes {

	static void register(GuideServer s) {
	}
}

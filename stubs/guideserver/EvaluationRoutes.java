/*
 * Replacement server (see GuideServer): evaluations, customized requests and their pages.
 */
package guideserver;

class EvaluationRoutes {

	static void register(GuideServer s) {
	}
}

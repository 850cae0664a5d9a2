/*
 * Replacement server (see GuideServer): certification data, service info, sellable goods and guide labels.
 */
package guideserver;

class ServiceRoutes {

	static void register(GuideServer s) {
	}
}

/*
 * Replacement server (see GuideServer): finance report, settleable orders, settlements and the settlement account.
 */
package guideserver;

class FinanceRoutes {

	static void register(GuideServer s) {
	}
}

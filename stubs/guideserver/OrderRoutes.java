/*
 * Replacement server (see GuideServer): order lists, the order detail page, price changes, refunds and arbitration.
 */
package guideserver;

class OrderRoutes {

	static void register(GuideServer s) {
	}
}

/*
 * Replacement server (see GuideServer): personal data, cover image and the city list.
 */
package guideserver;

class PersonalRoutes {

	static void register(GuideServer s) {
	}
}

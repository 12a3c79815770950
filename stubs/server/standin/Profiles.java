/*
 * Part of the stand-in server (see StandInServer): the message types of one area of the app.
 */
package standin;

class Profiles {

	static void register(StandInServer s) {
	}
}

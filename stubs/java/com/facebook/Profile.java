// Stand-in for the Facebook SDK's Profile: the signed-in Facebook user's name, told to ProfileTrackers.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Profile {
	private static Profile current;
	static final List<ProfileTracker> trackers = new ArrayList<>();

	private final String id, name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile() { return current; }

	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		if (old == profile) return;
		for (ProfileTracker tracker : new ArrayList<>(trackers)) tracker.onCurrentProfileChanged(old, profile);
	}

	public String getId() { return id; }

	public String getName() { return name; }

	/**
	 * This is taken from the name ("Ann Lee" gives "Ann"); the SDK's Profile stores the first name
	 * separately.
	 */
	public String getFirstName() {
		int space = name.indexOf(' ');
		return space < 0 ? name : name.substring(0, space);
	}
}

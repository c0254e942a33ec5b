/*
 * Mutable pair of an integer start location and a length, with no checks on negative values.
 */
package fr.elteren.localservices.remote.arraycontrollers.common;

public class Range {
	private int location = 0, length = 0;

	public Range(int location, int length) {
		this.location = location;
		this.length = length;
	}

	public final int getLocation() {
		return location;
	}

	public final void setLocation(int location) {
		this.location = location;
	}

	public final int getLength() {
		return length;
	}

	public final void setLength(int length) {
		this.length = length;
	}

}

/*
 * Persisted contact record holding a name, address parts, flags and phone numbers packed into one
 * string column. Equality and hashing use only the case-insensitive identifier. getPhoneNumbers
 * unpacks the packed string into PhoneNumber objects sorted by their order value and caches that
 * list. The typed phone getters search the cached list. The address helpers join the non-empty
 * parts into display text.
 */
package fr.elteren.localservices.models.annuaire;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * Model class for Phone coordinates
 * 
 */
public class Coordinates {

	/**
	 * The packed format is "phone--TYPE--order" entries joined by "&&". For example,
	 * "0102--FIXE--2&&0607--MOBILE--1" holds two numbers.
	 */
	public static final String PHONE_NUMBER_SEPARATOR = "&&";
	public static final String PHONE_PART_SEPARATOR = "--";

	@DatabaseField(id = true)
	private String identifier = null;

	@DatabaseField
	private String name = null;

	@DatabaseField
	private Boolean professional = null;

	@DatabaseField
	private String address = null;
	@DatabaseField
	private String zipCode = null;
	@DatabaseField
	private String city = null;
	@DatabaseField
	private String job = null;

	@DatabaseField
	private Boolean prospect = null;

	@DatabaseField
	private String phoneNumbers = null;
	/**
	 * Not a database column. It is built from phoneNumbers the first time getPhoneNumbers runs and
	 * then returned as-is.
	 */
	private List<PhoneNumber> orderedPhoneNumbers = null;

	public Coordinates() {
	}

	public Coordinates(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Identifiers compare ignoring case, and two null identifiers count as equal. hashCode follows
	 * the same rule.
	 */
	@Override
	public final boolean equals(Object otherObj)
	{
		// Object.equals handles identity first, and identifiers are compared only if that fails.
		boolean areEquals = super.equals(otherObj);
		if (!areEquals && otherObj != null && otherObj instanceof Coordinates)
		{
			Coordinates other = (Coordinates) otherObj;
			if (getIdentifier() != null)
			{
				areEquals = getIdentifier().equalsIgnoreCase(other.getIdentifier());
			}
			else
			{
				areEquals = (other.getIdentifier() == null);
			}
		}

		return areEquals;
	}

	@Override
	public final int hashCode() {
		// Uses the same case-insensitive identifier that equals compares.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(this.identifier);
		sb.append(", name=").append(this.name);
		sb.append(", address=").append(this.address);
		sb.append(", zip=").append(this.zipCode);
		sb.append(", city=").append(this.city);
		sb.append(", phoneNumbers=").append(this.phoneNumbers);
		return sb.toString();
	}

	public final String getIdentifier() {
		return identifier;
	}

	public final void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Boolean isProfessional() {
		return this.professional;
	}

	public final void setProfessional(Boolean professional) {
		this.professional = professional;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getZipCode() {
		return zipCode;
	}

	public final void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final String getJob() {
		return job;
	}

	public final void setJob(String folder) {
		this.job = folder;
	}

	public final Boolean isProspect() {
		return this.prospect;
	}

	public final void setProspect(Boolean prospect) {
		this.prospect = prospect;
	}

	public final void setPhoneNumbers(String phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	/**
	 * A null flag counts as professional, so only an explicit false returns false.
	 */
	public final boolean isPro() {
		boolean result = true;
		if (this.professional != null) {
			result = this.professional;
		}
		return result;
	}

	/**
	 * This returns the inverse of prospect: true gives false, while false or null gives true.
	 */
	public final boolean allowProspection() {
		boolean result = true;
		if (this.prospect != null) {
			if (this.prospect) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	public final String getFullAddress() {

		StringBuffer result = new StringBuffer();

		// Text is added only when it is non-null and non-empty. With no address, the result starts
		// with the newline, as in "\n69001 - LYON".
		if (this.address != null && this.address.compareTo("") != 0) {
			result.append(this.address);
		}
		String fullCity = this.getFullCity();
		if (fullCity != null && fullCity.compareTo("") != 0) {
			result.append("\n" + fullCity);
		}

		return result.toString();
	}

	public final String getFullCity() {
		String result = "";
		// Zip "69001" with city "Lyon" gives "69001 - LYON". Zip alone gives "69001", city alone
		// gives "LYON", and neither gives "".
		if (this.zipCode != null && this.zipCode.compareTo("") != 0) {
			if (this.city != null && this.city.compareTo("") != 0) {
				result = this.zipCode + " - " + this.city.toUpperCase();
			} else {
				result = this.zipCode;
			}
		} else if (this.city != null && this.city.compareTo("") != 0) {
			result = this.city.toUpperCase();
		}
		return result;
	}

	/**
	 * A null phoneNumbers gives an empty list. Entries with other than three parts are skipped, but an
	 * unknown type name or a non-numeric order throws. Numbers are sorted by ascending order
	 * value.
	 */
	public final List<PhoneNumber> getPhoneNumbers() {
		if (this.orderedPhoneNumbers == null) {
			this.orderedPhoneNumbers = new ArrayList<PhoneNumber>();

			String[] eachNumbers = this.phoneNumbers == null ? new String[0]
					: this.phoneNumbers.split(PHONE_NUMBER_SEPARATOR);
			for (String eachNumber : eachNumbers) {
				// With the example format, "0607--MOBILE--1" splits into three parts. An entry
				// like "0607--MOBILE" has two and is dropped.
				String[] parts = eachNumber.split(PHONE_PART_SEPARATOR);
				if (parts.length == 3) {
					PhoneNumber phone = new PhoneNumber();
					phone.setPhone(parts[0]);
					// valueOf matches the enum constant name exactly, so the type text must be
					// spelled exactly as the constant.
					phone.setType(PhoneNumber.PhoneType.valueOf(parts[1]));
					phone.setOrder(Integer.valueOf(parts[2]));
					this.orderedPhoneNumbers.add(phone);
				}
			}
			// order
			Collections.sort(this.orderedPhoneNumbers, new Comparator<PhoneNumber>() {

				// Ascending by order. Collections.sort is stable, so numbers with equal order keep
				// their packed sequence. The example list becomes the MOBILE number (1) first,
				// then FIXE (2).
				public final int compare(PhoneNumber phone1, PhoneNumber phone2) {
					int res = 0;
					if (phone1.getOrder() > phone2.getOrder()) {
						res = 1;
					} else if (phone1.getOrder() < phone2.getOrder()) {
						res = -1;
					}
					return res;
				}
			});

		}
		return this.orderedPhoneNumbers;
	}

	/**
	 * The search walks the sorted list, so it returns the matching number with the lowest order
	 * value. It returns null if no number has that type.
	 */
	public final PhoneNumber getPhoneWithType(PhoneNumber.PhoneType type) {
		PhoneNumber result = null;
		for (PhoneNumber each : this.getPhoneNumbers()) {
			if (each.getType() == type) {
				result = each;
				break;
			}
		}
		return result;
	}

	public final PhoneNumber getHomePhone() {
		return getPhoneWithType(PhoneNumber.PhoneType.FIXE);
	}

	public final PhoneNumber getFaxPhone() {
		return getPhoneWithType(PhoneNumber.PhoneType.FAX);
	}

	public final PhoneNumber getMobilePhone() {
		return getPhoneWithType(PhoneNumber.PhoneType.MOBILE);
	}

}

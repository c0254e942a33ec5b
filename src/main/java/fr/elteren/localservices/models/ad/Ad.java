/*
 * ORMLite-persisted description of an ad. The type field holds one of the two type constants.
 * Equality and hashing use only the identifier, ignoring case, so copies of the same ad loaded at
 * different times collapse in sets and maps.
 */
package fr.elteren.localservices.models.ad;

import com.j256.ormlite.field.DatabaseField;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * Model class for Ad (full screen, banner...)
 * 
 */
public class Ad {

	/**
	 * These are the values stored in the type field. Since that column is indexed, they are the
	 * natural keys for fetching ads of one kind.
	 */
	public static final String AD_FULLSCREEN_TYPE = "intersticiel";
	public static final String AD_BANNER_TYPE = "bandeau";

	/**
	 * Primary key of the ORMLite table. It is also the DAO's String id and the sole input to
	 * equals and hashCode.
	 */
	@DatabaseField(id = true)
	private String identifier = null;

	@DatabaseField(index=true)
	private String type = null;

	@DatabaseField
	private String pageURLString = null;
	
	@DatabaseField
	private String openURLString = null;

	@DatabaseField
	private Long displayDuration = null;
	
	@DatabaseField
	private Long reuseCount = null;

	@DatabaseField
	private Long ttlEndDate = null;


	/**
	 * ORMLite needs a no-argument constructor to build instances when reading rows.
	 */
	public Ad(){
	}
	
	public Ad(String identifier){
		this.identifier = identifier;
	}

	/**
	 * Identifiers compare ignoring case, so "AB1" equals "ab1". Two ads with null identifiers are
	 * equal. hashCode follows the same rule.
	 */
	@Override
	public final boolean equals(Object otherObj)
    {
        // Object.equals covers the same-instance case. Only when it fails are the identifiers
        // compared.
        boolean areEquals = super.equals(otherObj);
        if (!areEquals && otherObj != null && otherObj instanceof Ad)
        {
            Ad other = (Ad) otherObj;
            if (getIdentifier() != null)
            {
                // equalsIgnoreCase returns false for a null argument, so a non-null id never
                // equals a null one.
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
        return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
    }


	@Override
	public String toString() {
		// Every persisted field is listed, and null values print as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(identifier);
		sb.append(", type=").append(type);
		sb.append(", pageURLString=").append(pageURLString);
		sb.append(", openURLString=").append(openURLString);
		sb.append(", reuseCount=").append(reuseCount);
		sb.append(", displayDuration=").append(displayDuration);
		sb.append(", ttlEndDate=").append(ttlEndDate);

		return sb.toString();
	}

	public final void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setPageURLString(String pageURLString) {
		this.pageURLString = pageURLString;
	}

	public final void setOpenURLString(String openURLString) {
		this.openURLString = openURLString;
	}

	public final void setDisplayDuration(Long displayDuration) {
		this.displayDuration = displayDuration;
	}

	public final void setTtlEndDate(Long ttlEndDate) {
		this.ttlEndDate = ttlEndDate;
	}

	public final String getIdentifier() {
		return identifier;
	}

	public final String getType() {
		return type;
	}

	public final String getPageURLString() {
		return pageURLString;
	}

	public final String getOpenURLString() {
		return openURLString;
	}

	public final Long getDisplayDuration() {
		return displayDuration;
	}
	
	public final Long getReuseCount() {
		return reuseCount;
	}

	public final Long getTtlEndDate() {
		return ttlEndDate;
	}

	public final void setReuseCount(Long reuseCount) {
		this.reuseCount = reuseCount;
	}
	
}

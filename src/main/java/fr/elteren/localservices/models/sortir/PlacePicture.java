package fr.elteren.localservices.models.sortir;

import com.j256.ormlite.field.DatabaseField;

import fr.elteren.localservices.models.common.LocalPicture;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * This class represents a Sortir picture associated with a place
 */
public class PlacePicture implements LocalPicture {

    /**
     * The primary key; it must be set before the picture is stored.
     */
    @DatabaseField(id = true)
    private String identifier = null;

    @DatabaseField
    private String pictureURLString = null;

    @DatabaseField
    private Integer rank = null;

    @DatabaseField
    private String thumbnailURLString = null;

    @DatabaseField
    private String title = null;

    /**
     * A nullable foreign key to Place. With foreignAutoRefresh, loading a picture also queries its
     * place.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Place place = null;

    /**
     * Default constructor for ORM Lite. Do not use
     */
    public PlacePicture() {
        super();
    }

    /**
     * Basic Constructor
     * 
     * @param identifier the identifier of the PlacePicture
     * 
     */
    public PlacePicture(String identifier) {
        super();

        this.identifier = identifier;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object o) {
        // A picture always equals itself by reference, even with a null identifier.
        boolean equals = super.equals(o);

        if (!equals && o != null && o instanceof PlacePicture) {
            PlacePicture eventPicture = (PlacePicture) o;

            // Identifiers compare ignoring case, and two null identifiers count as equal;
            // hashCode follows the same rule.
            if (this.getIdentifier() != null) {
                equals = this.getIdentifier().equalsIgnoreCase(eventPicture.getIdentifier());
            } else if (eventPicture.getIdentifier() == null) {
                equals = true;
            } else {
                equals = false;
            }
        }

        return equals;
    }

    @Override
    public final int hashCode() {
        return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Printing the picture also prints its whole Place, and with it the Place's lazy
        // collections, which can query the database.
        return "PlacePicture [identifier=" + identifier + ", pictureURLString=" + pictureURLString + ", rank=" + rank
                + ", thumbnailURLString=" + thumbnailURLString + ", title=" + title + ", place=" + place + "]";
    }

    /**
     * Getter of identifier
     * 
     * @return the identifier
     */
    public final String getIdentifier() {
        return identifier;
    }

    /**
     * Setter of identifier
     * 
     * @param identifier the identifier to set
     */
    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.LocalPicture#getPictureURLString()
     */
    @Override
    public final String getPictureURLString() {
        return pictureURLString;
    }

    /**
     * Setter of pictureURLString
     * 
     * @param pictureURLString the pictureURLString to set
     */
    public final void setPictureURLString(String pictureURLString) {
        this.pictureURLString = pictureURLString;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.LocalPicture#getRank()
     */
    @Override
    public final Integer getRank() {
        return rank;
    }

    /**
     * Setter of rank
     * 
     * @param rank the rank to set
     */
    public final void setRank(Integer rank) {
        this.rank = rank;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.LocalPicture#getThumbnailURLString()
     */
    @Override
    public final String getThumbnailURLString() {
        return thumbnailURLString;
    }

    /**
     * Setter of thumbnailURLString
     * 
     * @param thumbnailURLString the thumbnailURLString to set
     */
    public final void setThumbnailURLString(String thumbnailURLString) {
        this.thumbnailURLString = thumbnailURLString;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.LocalPicture#getTitle()
     */
    @Override
    public final String getTitle() {
        return title;
    }

    /**
     * Setter of title
     * 
     * @param title the title to set
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the place
     */
    public final Place getPlace() {
        return place;
    }

    /**
     * @param place the place to set
     */
    public final void setPlace(Place place) {
        this.place = place;
    }

}

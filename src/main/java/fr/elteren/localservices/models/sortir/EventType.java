package fr.elteren.localservices.models.sortir;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * This class represents Sortir' event type
 */
public class EventType {

    /**
     * The identifier is the primary key of the table, so it must be set before the row is stored.
     */
    @DatabaseField(id = true)
    private String identifier = null;

    @DatabaseField
    private String key = null;

    @DatabaseField
    private String label = null;

    /**
     * Lazy collection: ORMLite fills it only when the type is loaded from the database, so it
     * stays null on objects built with a constructor.
     */
    @ForeignCollectionField(eager = false)
    ForeignCollection<Event> events = null;

    /**
     * Default constructor for ORM Lite. Do not use
     */
    public EventType() {
        super();
    }

    /**
     * Basic Constructor
     * 
     * @param identifier the identifier of the event Type
     * 
     */
    public EventType(String identifier) {
        super();

        this.identifier = identifier;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object o) {
        // Starts from reference identity, so an instance always equals itself even when its
        // identifier is null.
        boolean equals = super.equals(o);

        if (!equals && o != null && o instanceof EventType) {
            EventType eventType = (EventType) o;

            // Identifiers compare ignoring case, so "Concert" and "concert" are the same type.
            // hashCode folds case the same way, so equal types share a hash code.
            if (this.getIdentifier() != null) {
                equals = this.getIdentifier().equalsIgnoreCase(eventType.getIdentifier());
            } else if (eventType.getIdentifier() == null) {
                // Two event types that both lack an identifier count as equal.
                equals = true;
            } else {
                equals = false;
            }
        }

        return equals;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Printing the lazy events collection may go to the database.
        return "EventType [identifier=" + identifier + ", key=" + key + ", label=" + label + ", events=" + events + "]";
    }

    /**
     * Getter of identifier
     * 
     * @return identifier identifier
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Setter of identifier
     * 
     * @param identifier identifier
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Key of the event type
     * @return Key of the event type
     */
    public String getKey() {
        return key;
    }

    /**
     * Key of the event type
     * @param key Key of the event type
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Label of the event type
     * @return Label of the event type
     */
    public String getLabel() {
        return label;
    }

    /**
     * Label of the event type
     * @param label Label of the event type
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Getter of events. Do not call this method if you don't know what you are doing.
     */
    public ForeignCollection<Event> getEvents() {
        return events;
    }

    /**
     * Setter of events
     * 
     * @param events events
     */
    public void setEvents(ForeignCollection<Event> events) {
        this.events = events;
    }

    /**
     * Returns the resource name of the respective icon
     */
    public String getResourceName() {
        String resourceName = null;

        // Returns null when there is no identifier. Dashes become underscores because Android
        // resource names cannot hold '-'; for example "night-club" gives "ic_event_night_club".
        if (this != null && this.getIdentifier() != null) {
            resourceName = "ic_event_" + this.getIdentifier().replace('-', '_');
        }

        return resourceName;
    }

}

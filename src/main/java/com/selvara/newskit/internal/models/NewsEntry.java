package com.selvara.newskit.internal.models;

import com.j256.ormlite.field.DatabaseField;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * The local model for storing RSS news entries into database
 */
public final class NewsEntry {
    /**
     * The entry identifier
     */
	@DatabaseField(id = true)
    private String identifier = null;

    /**
     * The entry text content
     */
	@DatabaseField
    private String content = null;

    /**
     * The content type (WYSIWYG, Markdown, ...)
     */
	@DatabaseField
    private String contentType = null;

    /**
     * The entry link
     */
	@DatabaseField
    private String link = null;

    /**
     * The entry title
     */
	@DatabaseField
    private String entryTitle = null;

    /**
     * The entry icon URL
     */
	@DatabaseField
    private String iconURL = null;

    /**
     * The entry UUID (used for entry identification on server side)
     */
	@DatabaseField
    private String uuid = null;

    /**
     * The entry publish date
     */
	@DatabaseField
    private Long publishedDate = null;

    /**
     * true if entry is already read, false otherwise
     */
	@DatabaseField
    private Boolean read = null;

    /**
     * The entry parent feed
     */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private NewsFeed feed = null;

	/**
	 * Default constructor
	 */
	public NewsEntry() {}
	
    /**
     * Main constructor
     * @param identifier The entry identifier
     */
	public NewsEntry(final String identifier) {
		super();
		
		this.identifier = identifier;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object aObject) {
		// The same instance is always equal. Otherwise identifiers are compared ignoring case.
		boolean isEquals = super.equals(aObject);
		
		if(!isEquals && aObject != null && aObject instanceof NewsEntry) {
			NewsEntry otherEntry = (NewsEntry) aObject;
			if(this.getIdentifier() != null) {
				// A null identifier on the other entry makes this false.
				isEquals = this.getIdentifier().equalsIgnoreCase(otherEntry.getIdentifier());
			}
			else {
				// Two entries without an identifier count as equal.
				isEquals = otherEntry.getIdentifier() == null;
			}
		}
		
		return isEquals;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// Hashing ignores case so that entries equal under equalsIgnoreCase get the same hash
		// code.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
    public final String toString() {
    	StringBuilder builder = new StringBuilder();
        builder.append("id=").append(this.identifier);
        builder.append(", entryTitle=").append(this.entryTitle);
        return builder.toString();
    }
	
    /**
     * Get the entry identifier
     * @return the identifier
     */
	public final String getIdentifier() {
		return this.identifier;
	}

    /**
     * Set the identifier
     * @param identifier the identifier to set
     */
	public final void setIdentifier(final String identifier) {
		// The identifier is the primary key, so changing it on a stored entry makes a later update
		// or createOrUpdate target a different row.
		this.identifier=identifier;
	}

	/**
	 * Get the entry text content
	 * @return the content
	 */
	public final String getContent() {
		return this.content;
	}

    /**
     * Set the entry text content
     * @param content the content to set
     */
	public final void setContent(final String content) {
		this.content=content;
	}

    /**
     * Get the entry content type (WYSIWYG, Markdown, ...)
     * @return the contentType
     */
	public final String getContentType() {
		return this.contentType;
	}

    /**
     * Set the entry content type
     * @param contentType the contentType to set
     */
	public final void setContentType(final String contentType) {
		this.contentType=contentType;
	}

    /**
     * Get the entry RSS link
     * @return the link
     */
	public final String getLink() {
		return this.link;
	}

    /**
     * Set the entry RSS link
     * @param link the link to set
     */
	public final void setLink(final String link) {
		this.link=link;
	}

    /**
     * Get the entry title
     * @return the entryTitle
     */
	public final String getEntryTitle() {
		return this.entryTitle;
	}

    /**
     * Set the entry title
     * @param entryTitle the entryTitle to set
     */
	public final void setEntryTitle(final String entryTitle) {
		this.entryTitle=entryTitle;
	}

    /**
     * Get the entry icon URL
     * @return the iconURL
     */
	public final String getIconURL() {
		return this.iconURL;
	}

    /**
     * Set the entry icon URL
     * @param iconURL the iconURL to set
     */
	public final void setIconURL(final String iconURL) {
		this.iconURL=iconURL;
	}

    /**
     * Get the entry UUID
     * @return the uuid
     */
	public final String getUuid() {
		return this.uuid;
	}

    /**
     * Set the entry UUID
     * @param uuid the uuid to set
     */
	public final void setUuid(final String uuid) {
		this.uuid=uuid;
	}

    /**
     * Get the publish date
     * @return the publishedDate
     */
	public final Long getPublishedDate() {
		return this.publishedDate;
	}

    /**
     * Set the publish date
     * @param publishedDate the publishedDate to set
     */
	public final void setPublishedDate(final Long publishedDate) {
		this.publishedDate=publishedDate;
	}

    /**
     * Indicate if the entry is already read or not
     * @return the read
     */
	public final boolean isRead() {
		// A null read column counts as unread, so isRead never throws on unboxing.
		boolean isRead = false;
		if(this.read != null) {
			isRead = this.read;
		}
		return isRead;
	}

    /**
     * Set the entry read status
     * @param read the read to set
     */
	public final void setRead(final Boolean read) {
		this.read=read;
	}

    /**
     * Get the parent feed
     * @return the feed
     */
	public final NewsFeed getFeed() {
		return this.feed;
	}

    /**
     * Set the parent feed
     * @param feed the feed to set
     */
	public final void setFeed(final NewsFeed feed) {
		// Stored as a foreign key to the feed's identifier. With foreignAutoRefresh the feed is
		// reloaded by an extra query each time the entry is read from the database.
		this.feed=feed;
	}
}

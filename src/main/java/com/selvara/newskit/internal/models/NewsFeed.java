package com.selvara.newskit.internal.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * The local model for storing RSS Feeds into database
 */
public final class NewsFeed {
	
	/**
	 * The feed identifier
	 */
	@DatabaseField(id = true)
	private String identifier = null;

	/**
	 * The feed author
	 */
	@DatabaseField
	private String author = null;

	/**
	 * The feed copyright
	 */
	@DatabaseField
	private String copyright = null;

	/**
	 * The feed description
	 */
	@DatabaseField
	private String feedDescription = null;

	/**
	 * The feed title
	 */
	@DatabaseField
	private String feedTitle = null;

	/**
	 * The feed bundle id
	 */
	@DatabaseField
	private String bundleId = null;

	/**
	 * The bundle link
	 */
	@DatabaseField
	private String link = null;

	/**
	 * The feed inner entries
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<NewsEntry> entries = null;
	
	/**
	 * Default constructor
	 */
	public NewsFeed() {}
	
	/**
	 * Main constructor
	 * @param aUID The feed identifier
	 */
	public NewsFeed(final String aUID) {
		super();
		
		this.identifier = aUID;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object aObject) {
		// The same instance is always equal. Otherwise identifiers are compared ignoring case.
		boolean isEquals = super.equals(aObject);
		
		if(!isEquals && aObject != null && aObject instanceof NewsFeed) {
			NewsFeed otherFeed = (NewsFeed) aObject;
			if(this.getIdentifier() != null) {
				// This must stay case-insensitive to match hashCode. A null identifier on the
				// other feed gives false.
				isEquals = this.getIdentifier().equalsIgnoreCase(otherFeed.getIdentifier());
			}
			else {
				// Two feeds without an identifier count as equal.
				isEquals = otherFeed.getIdentifier() == null;
			}
		}
		
		return isEquals;
	}

	@Override
	public final int hashCode() {
		// Equal feeds (same identifier, ignoring case) must hash alike.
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
		builder.append(", author=").append(this.author);
		return builder.toString();
	}

	/**
	 * Get the feed identifier
	 * @return the identifier
	 */
	public final String getIdentifier() {
		return this.identifier;
	}

    /**
     * Set the feed identifier
     * @param identifier the identifier to set
     */
	public final void setIdentifier(final String identifier) {
		// The identifier is the primary key, so changing it on a stored feed makes a later update
		// target a different row.
		this.identifier=identifier;
	}

    /**
     * Get the feed author
     * @return the autor
     */
	public final String getAuthor() {
		return this.author;
	}

    /**
     * Set the feed author
     * @param author the autor to set
     */
	public final void setAuthor(final String author) {
		this.author=author;
	}

    /**
     * Get the feed copyright
     * @return the copyright
     */
	public final String getCopyright() {
		return this.copyright;
	}

    /**
     * Set the feed copyright
     * @param copyright the copyright to set
     */
	public final void setCopyright(final String copyright) {
		this.copyright=copyright;
	}

    /**
     * Get the feed description
     * @return the feedDescription
     */
	public final String getFeedDescription() {
		return this.feedDescription;
	}

    /**
     * Set the feed description
     * @param feedDescription the feedDescription to set
     */
	public final void setFeedDescription(final String feedDescription) {
		this.feedDescription=feedDescription;
	}

	/**
	 * Get the feed title
	 * @return the feedTitle
	 */
	public final String getFeedTitle() {
		return this.feedTitle;
	}

	/**
	 * Set the feed title
	 * @param feedTitle the feedTitle to set
	 */
	public final void setFeedTitle(final String feedTitle) {
		this.feedTitle=feedTitle;
	}

	/**
	 * Get the bundle id
	 * @return the bundleId
	 */
	public final String getBundleId() {
		return this.bundleId;
	}

    /**
     * Set the bundle id
     * @param bundleId the bundleId to set
     */
	public final void setBundleId(final String bundleId) {
		this.bundleId=bundleId;
	}

    /**
     * Get the url link
     * @return the link
     */
	public final String getLink() {
		return link;
	}

    /**
     * Set the url link
     * @param link the link to set
     */
	public final void setLink(final String link) {
		this.link=link;
	}

    /**
     * Get inner entries
     * @return the entries
     */
	public final ForeignCollection<NewsEntry> getEntries() {
		// This is a lazy collection (eager = false). It is null on a feed built with new, and
		// iterating it queries the database each time.
		return entries;
	}

    /**
     * Set entries
     * @param entries the entries to set
     */
	public final void setEntries(final ForeignCollection<NewsEntry> entries) {
		this.entries=entries;
	}
}

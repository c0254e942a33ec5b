/*
 * Turns an Atom XML string into ModelResource objects for the mapper workers. parseXml builds a
 * DOM Document. parseAtomFeedResource then reads the first feed element into an atom.feed
 * resource, and parseAtomEntriesResources turns each of its entry children into an atom.entry
 * resource. Child elements become string fields keyed by name, and attributes of author, link and
 * summary yield compound keys such as authorname or linkalternate. Both parse methods take the
 * Document from parseXml and share no state.
 */
package com.selvara.newskit.internal.utils;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.model.ModelResource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class AtomParser {

	/**
	 * Returns null on any parse or configuration error, after logging it. A null xmlString makes
	 * the StringReader constructor throw instead.
	 */
	public static final Document parseXml(String xmlString) {
		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// refuse external entities where the parser supports it
		try {
			// If the parser rejects either feature, the failure is logged and parsing continues
			// with the factory's defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
		}

		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));

			doc = db.parse(is);

			// normalize merges adjacent text nodes, so getTextContent sees each field's text as
			// one node.
			doc.getDocumentElement().normalize();

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}

		return doc;
	}

	public static final ModelResource parseAtomFeedResource(Document xmlFeedDoc) {

		/*
		 * Method to parse to fields a <feed> xml atom
		 */

		Map<String, Object> feedFields = new HashMap<String, Object>();

		// Only the first feed element is read. If there is none, the resource has empty fields and
		// a null identifier.
		NodeList feedNodeList = xmlFeedDoc.getElementsByTagName("feed");
		if (feedNodeList.getLength() > 0) {
			Node feedNode = feedNodeList.item(0);

			// what is our feed supposed to have as fields
			List<String> availableFeedsFieldsProperties = new ArrayList<String>(
					Arrays.asList("title", "subtitle", "id", "updated",
							"rights", "author", "link"));

			for (int childNodeIndex = 0; childNodeIndex < feedNode
					.getChildNodes().getLength(); childNodeIndex++) {

				Node childNode = feedNode.getChildNodes().item(childNodeIndex);

				// Only direct children are examined, matched by exact node name, including any
				// namespace prefix. A repeated element overwrites the earlier value, so the last
				// one wins.
				if (availableFeedsFieldsProperties.contains(childNode
						.getNodeName())) {

					String key = childNode.getNodeName();
					String value = childNode.getTextContent();

					// we can rename the keys

					if (childNode.getNodeName().equalsIgnoreCase("author")) {
						// For an author with a name child, the key becomes authorname and the
						// value is the name text. Without one, the key stays author with all the
						// author text.
						for (int authorIndex = 0; authorIndex < childNode
								.getChildNodes().getLength(); authorIndex++) {
							Node authorChildNode = childNode.getChildNodes()
									.item(authorIndex);

							if (authorChildNode.getNodeName().equalsIgnoreCase(
									"name")) {
								key = childNode.getNodeName()
										+ authorChildNode.getNodeName();
								value = authorChildNode.getTextContent();

								break;
							}
						}
					} else {
						if (childNode.getNodeName().equalsIgnoreCase("link")) {
							for (int linkIndex = 0; linkIndex < childNode
									.getAttributes().getLength(); linkIndex++) {
								Node linkEntryNode = childNode.getAttributes()
										.item(linkIndex);

								if (linkEntryNode.getNodeName()
										.equalsIgnoreCase("href")) {
									// A link with an href attribute is stored as linkhref with the
									// attribute value. An Attr node's text content is its value.
									key = childNode.getNodeName()
											+ linkEntryNode.getNodeName();
									value = linkEntryNode.getTextContent();

									break;
								}
							}
						}
					}

					feedFields.put(key, value);
					Log.v(AtomParser.class.getName(), new StringBuilder(key)
							.append(" field found for feed").toString());
				}
			}

		}

		ModelResource feedResource = new ModelResource();
		feedResource.setModel("atom.feed");

		// pk must be the origin uuid
		feedResource.setIdentifier((String) feedFields.get("id"));
		feedResource.setFields(feedFields);

		return feedResource;
	}

	/**
	 * Entries are returned in document order. The list is empty when there is no feed element or
	 * it has no entry children.
	 */
	public static final List<ModelResource> parseAtomEntriesResources(
			Document xmlFeedDoc) {

		/*
		 * 
		 * For each entry create a new ModelResource, and return the list of
		 * entries.
		 */

		List<ModelResource> entriesResources = new ArrayList<ModelResource>();

		NodeList feedNodeList = xmlFeedDoc.getElementsByTagName("feed");
		if (feedNodeList.getLength() > 0) {
			Node feedNode = feedNodeList.item(0);

			for (int childNodeIndex = 0; childNodeIndex < feedNode
					.getChildNodes().getLength(); childNodeIndex++) {

				Node childNode = feedNode.getChildNodes().item(childNodeIndex);

				// Only direct children of the first feed are checked, and the name comparison
				// ignores case.
				if (childNode.getNodeName().equalsIgnoreCase("entry")) {
					// this is an entry

					ModelResource entryResource = AtomParser
							.parseAtomEntryResource(childNode);
					entriesResources.add(entryResource);

				}
			}

		}

		return entriesResources;
	}

	/**
	 * Builds one atom.entry resource. Its keys match those NewsEntryMapperWorker.readMapFields
	 * reads, and the Atom id becomes the identifier, or null if the entry has none.
	 */
	private static final ModelResource parseAtomEntryResource(Node xmlEntryNode) {

		/*
		 * xmlEntryNode must be an <entry> node.
		 */

		Map<String, Object> entryFields = new HashMap<String, Object>();

		// what is our entry supposed to have as fields
		List<String> availableEntryFieldsProperties = new ArrayList<String>(
				Arrays.asList("title", "summary", "id", "updated", "link"));
		ModelResource rootModelResource = new ModelResource();
		for (int entryChildNodeIndex = 0; entryChildNodeIndex < xmlEntryNode
				.getChildNodes().getLength(); entryChildNodeIndex++) {

			Node childNode = xmlEntryNode.getChildNodes().item(
					entryChildNodeIndex);

			if (availableEntryFieldsProperties.contains(childNode
					.getNodeName())) {
				String key = childNode.getNodeName();
				String value = childNode.getTextContent();

				// The rel attribute is found first, because it names the compound key. A link with
				// no rel, or a rel but no href, is stored under link with its text content.
				if (childNode.getNodeName().equalsIgnoreCase("link")) {
					String rel = null;
					for (int linkIndex = 0; linkIndex < childNode
							.getAttributes().getLength(); linkIndex++) {
						Node linkEntryNode = childNode.getAttributes().item(
								linkIndex);

						if (linkEntryNode.getNodeName().equalsIgnoreCase("rel")) {
							// alternate or enclosure or self
							rel = linkEntryNode.getTextContent();
							break;
						}
					}
					if (rel != null) {
						for (int linkIndex = 0; linkIndex < childNode
								.getAttributes().getLength(); linkIndex++) {
							Node linkEntryNode = childNode.getAttributes()
									.item(linkIndex);

							if (linkEntryNode.getNodeName().equalsIgnoreCase(
									"href")) {

								// The plain link key is written first with the element's text. The
								// compound key is then written below: with rel alternate and an
								// href, the href lands under linkalternate.
								entryFields.put(key, value);
								Log.v(AtomParser.class.getName(),
										new StringBuilder(key)
												.append(" field found for entry")
												.toString());

								key = childNode.getNodeName() + rel;
								value = linkEntryNode.getTextContent();
								break;
							}
						}
					}

				} else {
					// For summary, the text goes under summary and the type attribute under
					// summarytype. So a summary with type html yields summary set to its text and
					// summarytype set to html.
					if (childNode.getNodeName().equalsIgnoreCase("summary")) {

						entryFields.put(key, value);
						Log.v(AtomParser.class.getName(),
								new StringBuilder(key).append(
										" field found for entry").toString());

						for (int linkIndex = 0; linkIndex < childNode
								.getAttributes().getLength(); linkIndex++) {
							Node linkEntryNode = childNode.getAttributes()
									.item(linkIndex);

							if (linkEntryNode.getNodeName().equalsIgnoreCase(
									"type")) {

								key = childNode.getNodeName()
										+ linkEntryNode.getNodeName();
								value = linkEntryNode.getTextContent();
								break;

							}
						}

					}
				}
				// This writes the last key chosen: the plain field, or the compound link or
				// summary key. For a summary with no type attribute, it rewrites the same summary
				// value.
				entryFields.put(key, value);
				Log.v(AtomParser.class.getName(),
						new StringBuilder(key).append(
								" field found for entry").toString());
			}

		}

		rootModelResource.setModel("atom.entry");
		// pk must be the origin uuid
		rootModelResource.setIdentifier((String) entryFields.get("id"));
		rootModelResource.setFields(entryFields);

		return rootModelResource;

		
	}

}

/*
 * Downloads an RSS or Atom feed and parses it with SAX, acting as its own handler and turning each
 * item or entry element into an Article. startElement clears the text buffer and reads attributes
 * (image URLs, href links), and endElement applies the gathered text to the current Article by
 * element name. Closed items are appended to a list that fetch returns even after a failure. Once
 * maxItems items are read, a SAXException ends parsing early and fetch returns the partial list.
 * setTimeout and setAtom must be called before fetch.
 */
package com.dordalix.app.freader.helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class FeedParser extends DefaultHandler {

    private List<Article> items;
    /**
     * Elements outside any item, such as a channel title, are written to this same object until
     * the first item closes.
     */
    private Article currentItem = new Article();
	/**
	 * Holds only the text since the most recent startElement, so for mixed content it is the text
	 * after the last child.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	private boolean atomFeed; // Default is false.
	private int itemCount = 0;
	/**
	 * Zero or less means no limit.
	 */
	private int maxItems = AppSettings.syncArticleCount;
	/**
	 * Zero leaves the connection's default timeouts.
	 */
	private int timeoutMillis = 0;

	public FeedParser() {
		atomFeed = false;
		this.items = new ArrayList<Article>();
	}

    /**
     * Fetches the feed at the given URL.
     * Populates a list of article objects with their properties.
     */
    public final List<Article> fetch(String url) {

	XMLReader xmlReader;
	InputStream inputStream = null;

	try {

	    /** Initialize parser. */
	    SAXParserFactory spf = SAXParserFactory.newInstance();
	    // endElement reads localName, which only a namespace-aware parser fills in.
	    spf.setNamespaceAware(true);
	    SAXParser sp = spf.newSAXParser();
	    xmlReader = sp.getXMLReader();

	    // Feeds need no external entities; parsers that can't turn them off are used as they are.
	    try {
	        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (SAXException ignored) {
	    }

	    URL xmlUrl = new URL(url);
	    URLConnection conn = xmlUrl.openConnection();
	    /** Desktop browser user agent. */
	    conn.setRequestProperty("User-Agent",
	    "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

	    /** Parse events come back to this handler. */
            xmlReader.setContentHandler(this);

	    // With setTimeout(3000) reads time out after 3000 ms and connecting after 1500 ms; with 8
	    // the half is 4, so connecting uses 5.
	    if(this.timeoutMillis > 0) {
			conn.setReadTimeout(this.timeoutMillis);

			/** Connect timeout is half the read timeout, at least 5 ms. */
			if((timeoutMillis / 2) > 5)
				conn.setConnectTimeout( (timeoutMillis / 2) );
			else
				conn.setConnectTimeout(5);
		}

	    // This opens the connection, so the timeouts have to be set before it.
	    inputStream = conn.getInputStream();
	    // The parser reads the bytes, so the feed's own encoding declaration decides the decoding.
	    InputSource isrc = new InputSource(inputStream);

	    /** Parse the content of the InputSource.**/
	    xmlReader.parse(isrc);

    } catch (IOException ige) {
    } catch (SAXException sae) {
    } catch (ParserConfigurationException pce) {
    } catch (Exception e) {
        // Only unexpected exceptions are printed; network, SAX and setup failures, including the
        // early stop, just end parsing.
        e.printStackTrace();
    } finally {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

	// Never null: an empty or partial list on failure.
	return this.items;

    }

    public final void setTimeout(int timeoutMillis) {
	    this.timeoutMillis = timeoutMillis;
    }

    public final void setAtom(boolean isAtomFeed) {
    	this.atomFeed = isAtomFeed;
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
    	this.textBuffer.append(new String(ch, start, length));
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName)
	    	throws SAXException {

	    // Only an unprefixed image element counts, and only text that is non-blank and has no
	    // space after trimming.
	    if (localName.equalsIgnoreCase("image") &&
        		qName.equalsIgnoreCase("image")) {
        	if (!this.textBuffer.toString().trim().equalsIgnoreCase("") &&
                    this.textBuffer.toString().trim().contains(" ") == false) {
                currentItem.setImageUrl(this.textBuffer.toString());
            }
        }

	    // A blank title removes the current Article from the list if it is there; otherwise the
	    // HTML-converted title is set.
	    if(!qName.equalsIgnoreCase("media:title") &&
	       localName.equalsIgnoreCase("title")) {
		if(this.textBuffer.toString() == null ||
		   this.textBuffer.toString().trim().equalsIgnoreCase(""))
		    this.items.remove(currentItem);
		else
		    currentItem.setTitle(this.textBuffer.toString());
	    } else if(!qName.equalsIgnoreCase("og:description") &&
		      !qName.equalsIgnoreCase("twitter:description") &&
		      !qName.equalsIgnoreCase("media:content") &&
		      !qName.equalsIgnoreCase("media:description") &&
		      (localName.equalsIgnoreCase("description") ||
		       localName.equalsIgnoreCase("content") ||
		       localName.equalsIgnoreCase("summary"))) {
		/** description >> content >> summary **/
    	if(localName.equalsIgnoreCase("description") ||
    			currentItem.getDescription() == null ||
    			currentItem.getDescription().trim().equalsIgnoreCase("")) {
    		// description always replaces; content or summary only fill an empty description, so
    		// an entry with summary then content keeps the summary. Atom text is stored raw, RSS
    		// text is stripped and shortened by setDescriptionHtml.
    		if(this.atomFeed) {
    			currentItem.setDescription(this.textBuffer.toString());
    		} else {
    			currentItem.setDescriptionHtml(this.textBuffer.toString());
    		}
    	}
    }
	    else if(localName.equalsIgnoreCase("pubDate") ||
		    	localName.equalsIgnoreCase("updated")) {
    	currentItem.setPubTime(this.textBuffer.toString());
    } else if(localName.equalsIgnoreCase("encoded")) {
    	// Encoded content is ignored.
    } else if(!qName.equalsIgnoreCase("media:content") &&
	      !qName.equalsIgnoreCase("og:url") &&
	      (localName.equalsIgnoreCase("link") || localName.equalsIgnoreCase("id"))) {
		try {
		    if(this.textBuffer.toString() == null ||
		       this.textBuffer.toString().trim().equalsIgnoreCase("")) {
		    	if (currentItem.getLink() == null) {
		    		this.items.remove(currentItem);
		    	}
		    } else {
			currentItem.setLink(new URL(this.textBuffer.toString()));
		    }
		} catch (MalformedURLException mue){
		    mue.printStackTrace();
		    // An id that is no URL (tag: or urn:) keeps the href link read earlier.
		    if (!localName.equalsIgnoreCase("id")) {
			currentItem.setLink(null);
		    }
		}
	    }

	    // For example, with maxItems 20 the exception is thrown as the twentieth item closes,
	    // after it has been added.
	    if(localName.equalsIgnoreCase("item") ||
	       localName.equalsIgnoreCase("entry")) {
		this.items.add(currentItem);

		currentItem = new Article();
		this.itemCount++;

		// Stop parsing once enough items are read.
		if(this.maxItems > 0 && this.itemCount >= this.maxItems) {
			throw new SAXException();
		}
	    }

	}

    @Override
    public final void startElement(String namespaceURI, String localName, String qName,
	    			   Attributes attributes) {
    	this.textBuffer = new StringBuffer(); // Reset.

	    // A usable url attribute overwrites any earlier image URL; otherwise the empty string
	    // marks no image, which a thumbnail or enclosure can still fill.
	    if(qName.equalsIgnoreCase("media:content")) {
		// DON'T download here, just extract the URL.
		if (attributes != null &&
		    attributes.getValue("url") != null &&
            !attributes.getValue("url").equalsIgnoreCase("null")) {
			currentItem.setImageUrl(attributes.getValue("url"));
		}else{
				currentItem.setImageUrl(""); // Set to empty string to denote that we have no article image to show.
		}
	}

	    if(qName.equalsIgnoreCase("thumbnail")) {
		/** Use the thumbnail URL unless an image URL is already set. */
		if (attributes != null && attributes.getValue("url") != null &&
		    !attributes.getValue("url").equalsIgnoreCase("null") &&
		    (currentItem.getImageUrl() == null ||
		     currentItem.getImageUrl().equalsIgnoreCase(""))) {
		    currentItem.setImageUrl(attributes.getValue("url"));
		}
	}

	    // Matches types such as "image/png" or "image/jpeg".
	    if( qName.equalsIgnoreCase("enclosure")) {
		    if(attributes != null && attributes.getValue("type") != null &&
		       (attributes.getValue("type").contains("image") ||
			attributes.getValue("type").contains("jpeg") ||
			attributes.getValue("type").contains("jpg")) &&
		        attributes.getValue("url") != null &&
                !attributes.getValue("url").equalsIgnoreCase("null") &&
		        (currentItem.getImageUrl() == null ||
			 currentItem.getImageUrl().equalsIgnoreCase(""))) {
    			currentItem.setImageUrl(attributes.getValue("url"));
		    }
	}

	    // Only the first href of an item is kept, as later ones find a link already set.
	    if(localName.equalsIgnoreCase("link") &&
	       attributes != null &&
	       attributes.getValue("href") != null &&
           !attributes.getValue("href").equalsIgnoreCase("null")) {
		try {
		    if (currentItem.getLink() == null)
			currentItem.setLink(new URL(attributes.getValue("href")));
		} catch (MalformedURLException mue) {
		    mue.printStackTrace();
		    currentItem.setLink(null);
		}
    	}

    }

}

/*
 * Holds one feed item: its title, link, description, image URL or base64 image, publication time
 * and read flag. The setters clean their input: setTitle and setDescriptionHtml turn HTML into
 * text, setDescriptionHtml also takes the first img tag's source as the image URL, and setPubTime
 * parses the date while keeping the raw text. The parsed date drives compareTo, so
 * Collections.sort puts newer articles first.
 */
package com.dordalix.app.freader.helper;

import android.text.Html;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Article implements Comparable<Object> {
    private String title;
    private String description;
    private String imageUrl;
    private String pubTimeText;
    private String rawPubTime;
    private URL link;
    private String image;
    private Date publishedDate;
    /**
     * Parses dates such as "Tue, 03 Jun 2008 11:05:30 GMT"; Locale.US keeps day and month names
     * English whatever the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
            Locale.US);
    private boolean read = false;

    /**
     * HTML-to-text converted title.
     */
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        // Only null or exactly one space is stored unchanged; other titles go through
        // Html.fromHtml, so "&amp;" becomes "&".
        if(title != null && !title.equalsIgnoreCase(" "))
        	this.title = Html.fromHtml(title).toString();
        else this.title = title;
    }

    public final void setLink(URL link) {
        this.link = link;
    }

    public final void setRead(boolean read) {
        this.read = read;
    }

    public final URL getLink() {
        return this.link;
    }

    /**
     * Sets HTML description.
     * @param descHtml
     */
    public final void setDescriptionHtml(String descHtml) {
    	this.description = descHtml;

    	// Example: for "<p>Hi<img src="a.jpg"/></p>" the tag is cut at its first '>' to "<img
    	// src="a.jpg"/>". Skipping "src=" and the quote leaves "a.jpg"/>", which is cut at the
    	// closing quote to "a.jpg".
    	if(descHtml.contains("<img ")) {
    		String imgTag = descHtml.substring(descHtml.indexOf("<img "));
			imgTag = imgTag.substring(0, imgTag.indexOf(">")+1);
			String src = imgTag.substring(imgTag.indexOf("src=")+5);
			int quotPos = src.indexOf("\"");
			if(quotPos == -1) {
				// An unquoted or missing source gives an empty URL, which counts as no image.
				quotPos = Math.max(src.indexOf("'"), 0);
			}
			src = src.substring(0, quotPos);
			this.imageUrl = src;

			// Handle protocol-relative sources such as <img src="//host.example/fb.gif" />
			if(this.imageUrl.startsWith("//")) {
				this.imageUrl = "http:"+this.imageUrl;
			}

			// Every copy of this exact tag is removed before the HTML becomes text; any other img
			// tags stay.
			descHtml = descHtml.replace(imgTag, "");
		}

    	String desc = Html.fromHtml(descHtml).toString();
    	// Occurrences of the string these bytes decode to in the default charset become spaces, as
    	// newlines do next.
    	desc = desc.replace(new String(new byte[] { (byte) 0xEF, (byte) 0xBF, (byte) 0xBC }), " ");
    	desc = desc.replace("\n", " ");

    	this.description = desc.trim();
    	// Longer text is cut to AppSettings.maxDescriptionLength characters plus "...".
    	if(desc.length() > AppSettings.maxDescriptionLength)
    		this.description = desc.substring(0, AppSettings.maxDescriptionLength) + "...";
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
    	// Store raw description.
        this.description = description;
    }

    /** Order by latest date first so the list view is displayed top down; undated articles go last. */
	@Override
	public final int compareTo(Object another) {
		Article that = (Article) another;
		if(that != null) {
					// With both dated, the arguments are swapped so the newer one sorts first;
					// otherwise 1 minus 0 puts an undated article after a dated one, and two
					// undated ones compare equal.
					if(this.publishedDate != null &&
							that.publishedDate != null) {
						return that.publishedDate.compareTo(this.publishedDate);
					} else return (this.publishedDate == null ? 1 : 0) - (that.publishedDate == null ? 1 : 0);
		} else return 1;
	}

    public final String getPubTime() {
    	// Never returns null; an unset time reads as one space.
    	if(this.pubTimeText == null) this.pubTimeText = " ";
    	return this.pubTimeText;
    }

    public final void setPubTime(String pubTime) {
    	// raw text.
    	this.pubTimeText = pubTime;
    	this.rawPubTime = pubTime;

    	// reformatted.
    	if(pubTime != null) {
    		try {
    			this.publishedDate = dateFormat.parse(pubTime.trim());
    			this.pubTimeText = this.publishedDate.toString();
    		} catch(ParseException pe) {
    			// On a parse failure publishedDate keeps its earlier value, null on a fresh
    			// article, so the article sorts last; text without "GMT", such as
    			// "2008-06-03T11:05:30Z", shows as "2008-06-03 11:05:30 ".
    			if(this.pubTimeText != null && !this.pubTimeText.contains("GMT"))
    			{
    				this.pubTimeText = this.pubTimeText.replace('T',' ');
    				this.pubTimeText = this.pubTimeText.replace('Z',' ');
    			}
    		}
    	}
    }

    public final String getRawPubTime() {
    	return this.rawPubTime;
    }

    public final void setImageUrl(String imageLink) {
    	this.imageUrl = imageLink;
    }

    public final String getImageUrl() {
    	return this.imageUrl;
    }

    public final void setImage(String imageBase64) {
        this.image = imageBase64;
    }

    public final String getImage() {
        return this.image;
    }

    public final boolean isRead() {
    	return this.read;
    }

    /**
     * The search rule of the article lists: an empty query matches every article, else the title or
     * the description must hold it (the query is trimmed and lower-cased).
     */
    public final boolean matches(CharSequence text) {
        String query = text == null ? "" : text.toString().trim().toLowerCase();
        return query.length() == 0
                || (title != null && title.toLowerCase().contains(query))
                || (description != null && description.toLowerCase().contains(query));
    }
}

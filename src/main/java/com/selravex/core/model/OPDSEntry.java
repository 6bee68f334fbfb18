/*
 * Holds one parsed catalog entry: text fields, per-format acquisition Links, image bytes and
 * several lists filled through add methods while the entry is built. The lists start empty rather
 * than null, so callers can iterate them without checks. hasAcquisitionUrl reports whether any
 * downloadable book format is present. Some add methods filter their input before appending.
 */
package com.selravex.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OPDSEntry implements Serializable {
    private static final long serialVersionUID = 3088535383236254310L;

    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_BROWSER = 2;

    public String catalogUrl;
    public String id;
    public String fullEntryTitle;
    public String title;
    public String subText;
    public String summary;
    public String content;
    public String language;
    public String rights;
    public String fullEntryUrl;
    public String lastUpdated;
    public String uniqueId;
    public String published;
    public String price;
    public String coverImageUrl;
    public String thumbnailImageUrl;
    public Link htmlLink;
    public Link htmlAcquisitionLink;
    public Link epubBookAcquisitionLink;
    public Link mobiBookAcquisitionLink;
    public Link pdfBookAcquisitionLink;
    public Link fb2BookAcquisitionLink;
    public Link cbrBookAcquisitionLink;
    public Link cbzBookAcquisitionLink;
    public String contentsUrl;
    public boolean isSound;
    public int extent;
    public byte[] thumbnailImageBase64Data;
    public byte[] coverImageBase64Data;
    public List<String> categories = new ArrayList<>();
    public List<String> authors = new ArrayList<>();
    public ArrayList<Contributor> contributors = new ArrayList<>();
    public List<String> inkstoneCategories = new ArrayList<>();
    public List<String> inkstoneGenres = new ArrayList<>();
    public List<String> inkstoneTags = new ArrayList<>();
    public List<Link> relatedLinks = new ArrayList<>();
    public ArrayList<AudioAcquisitionLink> audioAcquisitonLinks = new ArrayList<>();

    /**
     * Looks only at the six book-format links with a non-empty href. htmlAcquisitionLink, htmlLink
     * and the audio links are ignored, so an entry with only audio returns false.
     */
    public boolean hasAcquisitionUrl() {
        return Link.isNotEmpty(epubBookAcquisitionLink) ||
                Link.isNotEmpty(pdfBookAcquisitionLink) ||
                Link.isNotEmpty(mobiBookAcquisitionLink) ||
                Link.isNotEmpty(fb2BookAcquisitionLink) ||
                Link.isNotEmpty(cbzBookAcquisitionLink) ||
                Link.isNotEmpty(cbrBookAcquisitionLink);
    }

    /**
     * Skips null and exact duplicates: adding "A" twice keeps one copy, but "a" is still added
     * because the check is case-sensitive.
     */
    public void addAuthor(String author) {
        if (author != null && !authors.contains(author)) {
            authors.add(author);
        }
    }

    /**
     * These appenders neither reject null nor remove duplicates.
     */
    public void addContributor(Contributor contributor) {
        contributors.add(contributor);
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public void addInkstoneCategory(String category) {
        inkstoneCategories.add(category);
    }

    public void addInkstoneGenre(String genre) {
        inkstoneGenres.add(genre);
    }

    public void addInkstoneTag(String tag) {
        // Drops null and a fixed set of audio-related names, ignoring case, so "AudioBook" is
        // rejected while "Audio Books" is kept.
        if (tag != null && !tag.equalsIgnoreCase("librivox") && !tag.equalsIgnoreCase("ibrivox") && !tag.equalsIgnoreCase("audio") &&
                !tag.equalsIgnoreCase("audio book") && !tag.equalsIgnoreCase("audiobook")) {
            inkstoneTags.add(tag);
        }
    }

    public void addAudioAcquisitionLinkURL(String url, String type, long fileSize) {
        // Requires a non-null url and type and a size of zero or more. The .zip check is
        // case-sensitive, so "x.zip" is dropped but "x.ZIP" is kept.
        if (url != null && fileSize >= 0 && type != null && !url.endsWith(".zip")) {
            audioAcquisitonLinks.add(new AudioAcquisitionLink(url, type, fileSize));
        }
    }
}

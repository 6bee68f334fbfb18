/*
 * Turns the text of an OPDS Atom catalog into an OPDSFeed, or a single-entry document into an
 * OPDSEntry, by acting as its own SAX handler. The two public parse methods set the catalog URL
 * and a mode flag, then hand the string to a parser whose callbacks fill shared fields:
 * startElement empties the text buffer for wanted elements and sorts links, characters appends to
 * the buffer, and endElement stores the buffered text. Elements inside an entry go to the current
 * entry and the others go to the feed. Prefixed Dublin Core, OpenSearch and thread names are built
 * from the xmlns attributes of the root. The parse calls reset only the catalog URL and the mode
 * flag, so one instance parses one document at a time.
 */
package com.selravex.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.selravex.core.R;
import com.selravex.core.config.Config;
import com.selravex.core.model.Contributor;
import com.selravex.core.model.Link;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSFacets;
import com.selravex.core.model.OPDSFeed;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OPDSParser extends DefaultHandler
{

    /**
     * Set between contributor start and end tags inside an entry, so that name and uri text is
     * routed into the contributor object.
     */
    private boolean parsingContributor_;
    /**
     * Contributor being built; it is added to the entry at its end tag only when it received a
     * name.
     */
    private Contributor contributor;
    /**
     * Base for resolving relative hrefs and for choosing per-catalog referrer parameters; each
     * parse call sets it.
     */
    private String opdsCatalogUrl;
    /**
     * True in single-entry mode: entries are kept rather than added to a feed, and the entry's own
     * attributes are scanned for namespace declarations.
     */
    boolean requestForBookDetails;

    private boolean loadingAudiobookContents_;
    /**
     * Link from an acquisition/buy rel, held until the following opds:price end tag turns it into
     * a priced related link.
     */
    private Link buyLink;
    /**
     * Currency code from the opds:price start tag, used in the title of that priced link.
     */
    private String buyCurrency;


    /**
     * Entry that receives data between entry start and end tags; in feed mode it is set to null
     * once added, and in single-entry mode it is what parseOPDSEntry returns.
     */
    OPDSEntry currentOPDSEntry_;

    /**
     * Text buffer appended by characters and emptied after every end tag except inside HTML
     * content; start tags of wanted elements empty it too, which drops whitespace seen since the
     * previous end tag.
     */
    String currentText_;
    OPDSFeed opdsFeed;

    /**
     * When false, isBannedBook lets every entry through.
     */
    boolean doCensor_;	

    /**
     * Chooses between the entry branch and the feed branch in both element callbacks.
     */
    private boolean parsingEntry_;
    /**
     * Set for an author element inside or outside an entry, so that name text goes either to the
     * entry's authors or to the feed publisher.
     */
    private boolean parsingAuthor_;
    /**
     * Prefix declared for the Dublin Core terms namespace; the next four fields are that prefix
     * plus a local name, such as dc:language when the prefix is dc.
     */
    private String dctermsNamespace_;
    private String dctermsLanguage_;
    private String dctermsIssued_;
    private String dctermsType_;
    private String dctermsExtent_;
    private String opdsNamespace_;
    private String opensearchNamespace_;
    /**
     * Qualified itemsPerPage element name, for example os:itemsPerPage; it stays null until an
     * OpenSearch namespace is declared, and equals(null) is false, so the feed-level match cannot
     * fire before then.
     */
    private String openSearchItemsPerPageElement_;
    private Object thrNamespace_;
    /**
     * Qualified attribute name read from facet links to get their item count.
     */
    private String thrCount_;
    boolean isBannedBook;

    /**
     * True while inside HTML content; nested tags are copied into the buffer as markup instead of
     * being handled as catalog elements.
     */
    boolean parsingHTMLContent_;

    /**
     * Used only to format the localized title of priced buy links.
     */
    private Context context;

    public OPDSParser( Context applicationContext )
    {
        this.context = applicationContext;
    }

    boolean isItunes_; // we are parsing an RSS feed from iTunes.
    boolean wasParsedRSSItunesAsXML_;

    /**
     * With namespace processing off, the qName argument of the callbacks keeps its prefix, such as
     * dc:language, and with namespace-prefixes on, xmlns declarations arrive as ordinary
     * attributes for parseNamespaces to read.
     */
    private SAXParser createNewSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory saxPF = SAXParserFactory.newInstance();
        saxPF.setFeature("http://xml.org/sax/features/namespaces", false);
        saxPF.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        // Do not resolve external entities from downloaded feeds
        saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return saxPF.newSAXParser();
    }

    /**
     * Parses a whole catalog document; the returned feed is the one created at the feed start tag,
     * with entries appended at each entry end tag. If the document has no feed element, the field
     * keeps whatever it held before, which is null on a fresh parser.
     */
    public OPDSFeed parseOPDSFeed(String opdsFeedUrl,String webServiceResponseString)
            throws IOException,
            ParserConfigurationException, SAXException  {
        opdsCatalogUrl = opdsFeedUrl;
        requestForBookDetails = false;
            // Callbacks run synchronously on this thread, so opdsFeed is complete when parse
            // returns; SAX and IO errors propagate to the caller.
            createNewSAXParser().parse(new InputSource(new StringReader(webServiceResponseString)), this);
        return opdsFeed;
    }

    /**
     * Single-entry mode: the result is the last entry built from the document, because in this
     * mode entries are not cleared at their end tags.
     */
    public OPDSEntry parseOPDSEntry(String opdsFeedUrl, OPDSEntry opdsEntry, String webServiceResponseString)
            throws IOException,
            ParserConfigurationException, SAXException {
        opdsCatalogUrl = opdsFeedUrl;
        // Must be set before parsing, since it changes how entry start, title and entry end events
        // are handled.
        requestForBookDetails = true;
        createNewSAXParser().parse(new InputSource(new StringReader(webServiceResponseString)), this);
        return currentOPDSEntry_;
    }

    /**
     * Runs for every start tag, and the first matching branch wins: HTML content is checked first,
     * then elements inside an entry, then feed-level ones.
     */
    @Override
    public void startElement( String nsURI, String strippedName, String tagName, Attributes attributes )
    {
        // Inside HTML content each start tag is re-serialized into the buffer without its
        // attributes, except anchors, which keep their href; no other handling takes place.
        if ( parsingHTMLContent_ && tagName != null && currentText_ != null ) {
            if ( tagName != null && tagName.equals( "a" ) ) {
                String href = attributes.getValue( "href" );
                if ( !TextUtils.isEmpty( href ) ) {
                    String referrer = "";
                    // For one store host, an href ending in referrer= gets the referrer value
                    // appended, so that the query parameter carries a value.
                    if ( href.contains( "allromanceebooks.com" ) && href.endsWith( "referrer=" ) ) {
                        referrer = "YOUR_REFERRER_ID";
                    }
                    // Assume there are no other attributes on this link...
                    currentText_ += String.format( "<a href=\"%1$s%2$s\">", href, referrer );
                    return;
                }
            }

            // Example: an em start tag appends <em> to the buffer.
            currentText_ += String.format( "<%1$s>", tagName );
            return;
        }

        // Entry fields: elements whose text is wanted empty the buffer here, and endElement stores
        // the text.
        if ( parsingEntry_ ) {
            // <title>

            if ( tagName != null && tagName.equals( "title" ) ) {
                currentText_ = "";
            }
            else if ( tagName != null && tagName.equals( "author" ) ) {
                parsingAuthor_ = true;
            }
            else if ( tagName != null && tagName.equals( "contributor" ) ) {
                contributor = new Contributor();
                parsingContributor_ = true;
            }
            else if ( tagName != null && tagName.equals( "name" ) ) {
                // Name text is collected only under author or contributor; other name elements are
                // left alone.
                if ( parsingAuthor_ || parsingContributor_ ) {
                    currentText_ = "";
                }
            }
            else if ( tagName != null && tagName.equals( "uri" ) ) {
                if ( parsingContributor_ ) {
                    currentText_ = "";
                }
            }
            else if ( tagName != null && tagName.equals( "id" ) ) {
                currentText_ = "";
            }
            else if ( tagName != null && tagName.equals( "im:image" ) ) {
                String height = attributes.getValue( "height" );
                if ( height != null ) {
                    // Only parse 60x60 or 170x170 images:
                    if ( height.equals( "60" ) || height.equals( "170" ) ) {
                        currentText_ = "";
                    }
                }
            }
            else if ( tagName != null && tagName.equals( "im:releaseDate" ) ) {
                currentText_ = "";
            }
            else if ( tagName != null && tagName.equals( "updated" ) ) {
                currentText_ = "";
            }

            else if ( tagName != null && tagName.equals( "category" ) ) {

                // Categories without a label are dropped, and the scheme picks which lists of the
                // entry receive the label.
                String label = attributes.getValue( "label" );
                if ( label != null ) {

                    String scheme = attributes.getValue( "scheme" );
                    if ( scheme == null ) {
                        currentOPDSEntry_.categories.add( label );
                    }
                    else {
                        if ( scheme.equals( "http://selravex.com/category/" ) ) {
                            currentOPDSEntry_.addInkstoneCategory( label );
                        }
                        else if ( scheme.equals( "http://selravex.com/genre/" ) ) {
                            currentOPDSEntry_.addInkstoneGenre( label );
                        }

                        if ( scheme.equals( "http://selravex.com/tag/" ) ) {
                            currentOPDSEntry_.addInkstoneTag( label );
                        }
                        else {
                            currentOPDSEntry_.addCategory( label );
                        }
                    }
                }
            }

            // Catch these before catching <content>
            else if (tagName != null && tagName.equals(dctermsLanguage_)) {
                currentText_ = "";
            }
            else if (tagName != null && tagName.equals( dctermsIssued_ )) {
                currentText_ = "";
            }
            else if (tagName != null && tagName.equals( dctermsType_ )) {
                currentText_ = "";
            }
            else if (tagName != null && tagName.equals( dctermsExtent_ )) {
                currentText_ = "";
            }
            else if (tagName != null && tagName.equals("summary")) {
                currentText_ = "";
            }
            else if (tagName != null && tagName.equals("rights")) {
                currentText_ = "";
            }

            else if ( tagName != null && tagName.equals( "content" ) ) {
                // Only text and html-like types empty the buffer; a content element with another
                // type or no type does not clear it.
                String contentType = attributes.getValue( "type" );
                if ( contentType != null ) {
                    if ( contentType.equals( "text" ) ) {
                        currentText_ = "";
                    }
                    else if ( contentType.contains( "html" ) ) {
                        // In isItunes_ mode html content is collected as plain text, so nested
                        // tags go through the normal branches.
                        if ( !isItunes_ ) {
                            parsingHTMLContent_ = true;
                        }
                        currentText_ = "";
                    }
                }
            }
            else if ( tagName != null && tagName.equals( "im:artist" ) ) {
                String href = attributes.getValue( "href" );
                if ( href != null ) {
                    currentText_ = "";
                }
            }
            else if ( tagName != null && tagName.equals( "im:price" ) ) {
                currentText_ = "";
            }
            // buy related link
            else if ( tagName != null && tagName.equals( "opds:price" ) ) {
                currentText_ = "";
                // Read from the attribute named currencycode; null when absent, and that null then
                // goes into the formatted title.
                buyCurrency = attributes.getValue( "currencycode" );
            }

            // <link>
            else if ( tagName != null && tagName.equals( "link" ) ) {

                // Link sorting: the href is made absolute first, then the branches below are tried
                // in order and the first match sets one field.
                boolean parsedLinkIsAtomFeed;
                String linkType = attributes.getValue( "type" );
                String linkHref = attributes.getValue( "href" );
                String linkRel = attributes.getValue( "rel" );
                String linkTitle = attributes.getValue( "title" );


                if ( linkHref != null ) {
                    linkHref = linkHref.trim();
                    // Resolve the HREF against the feed URL
                    String absoluteLinkURL = relativeToURL( linkHref, opdsCatalogUrl );
                    if ( absoluteLinkURL != null ) {
                        parsedLinkIsAtomFeed = false;
                        // Any type starting with application/atom+xml counts, whatever profile or
                        // kind parameters follow it.
                        if ( linkType != null ) {
                            parsedLinkIsAtomFeed = linkType
                                    .startsWith( "application/atom+xml" );
                        }

                        // Example: type application/atom+xml;type=entry;profile=opds-catalog with
                        // rel alternate is the full entry document, while the same type with rel
                        // subsection falls to the catalog branch below.
                        if ( parsedLinkIsAtomFeed && linkRel != null
                                && linkRel.equals( "alternate" )
                                && linkType.contains( "type=entry" ) ) {
                            // Link to a representation of the entry
                            currentOPDSEntry_.fullEntryUrl = absoluteLinkURL;
                        }
                        else if ( parsedLinkIsAtomFeed && linkRel != null
                                && linkRel.equals( "contents" ) ) {
                            currentOPDSEntry_.contentsUrl = absoluteLinkURL;
                        }
                        else if ( parsedLinkIsAtomFeed && (linkRel == null || linkRel.equals( "subsection" )
                                || linkRel.equals( "alternate" )
                                || linkRel.equals( "http://opds-spec.org/sort/new" )
                                || linkRel.equals( "http://opds-spec.org/sort/popular" )
                                || linkRel.equals( "http://opds-spec.org/featured" )
                                || linkRel.equals( "http://opds-spec.org/shelf" )
                                || linkRel.equals( "http://opds-spec.org/subscriptions" )
                                || linkRel.equals( "http://opds-spec.org/recommended" ) )) {
                            currentOPDSEntry_.catalogUrl = absoluteLinkURL;
                            // For catalogs on one host, the link title replaces the entry title; a
                            // failure to parse the catalog URL is printed and ignored.
                            if ( linkTitle != null ) {
                                try {
                                    URL url = new URL( opdsCatalogUrl );
                                    String host = url.getHost();
                                    if ( host.contains( "manybooks.net" ) )
                                        currentOPDSEntry_.title = linkTitle;
                                }
                                catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if ( (Config.config.ENABLE_AUDIOBOOKS || Config.config.ENABLE_CONCERTS) && linkType != null && ((Config.config.MEGAAUDIOBOOKS_VERSION && (linkType.startsWith( "audio/mpeg" )
                                || linkType.startsWith( "audio/x-caf" )))
                                        || (linkType.startsWith( "audio/mpeg" )
                                        && linkRel != null
                                        && linkRel.startsWith( "http://opds-spec.org/acquisition" ) && !linkRel.startsWith( "http://opds-spec.org/acquisition/buy" )))) {
                            long length;
                            // A missing or non-numeric length attribute makes parseLong throw, and
                            // the length is then 0.
                            try {
                                length = Long.parseLong( attributes.getValue( "length" ) );
                            }
                            catch ( Exception e ) {
                                e.printStackTrace();
                                length = 0;
                            }
                            if ( absoluteLinkURL != null ) {
                                currentOPDSEntry_.addAudioAcquisitionLinkURL( absoluteLinkURL, linkType, length );
                            }
                        }
                        // Links to the actual books:
                        else if ( linkType != null && linkType.startsWith( "application/epub+zip" ) && (linkRel == null || linkRel != null && linkRel.startsWith( "http://opds-spec.org/acquisition" )
                                && !linkRel.startsWith( "http://opds-spec.org/acquisition/buy" ))) {
                            currentOPDSEntry_.epubBookAcquisitionLink = new Link(
                                    "application/epub+zip", absoluteLinkURL, linkTitle );
                        }
                        else if ( linkType != null && linkType.startsWith( "application/x-mobipocket-ebook" ) && (linkRel == null || linkRel != null && linkRel.startsWith( "http://opds-spec.org/acquisition" )
                                && !linkRel.startsWith( "http://opds-spec.org/acquisition/buy" ))) {
                            currentOPDSEntry_.mobiBookAcquisitionLink = new Link(
                                    "application/x-mobipocket-ebook", absoluteLinkURL,
                                    linkTitle );
                        }
                        else if ( linkType != null && linkType.startsWith( "application/fb2" ) && (linkRel == null || linkRel != null && linkRel.startsWith( "http://opds-spec.org/acquisition" )
                                && !linkRel.startsWith( "http://opds-spec.org/acquisition/buy" ))) {
                            currentOPDSEntry_.fb2BookAcquisitionLink = new Link(
                                    "application/fb2", absoluteLinkURL, linkTitle );
                        }
                        else if ( linkType != null && linkType.startsWith( "application/x-cbz" ) && (linkRel == null || linkRel != null && linkRel.startsWith( "http://opds-spec.org/acquisition" )
                                && !linkRel.startsWith( "http://opds-spec.org/acquisition/buy" ))) {
                            currentOPDSEntry_.cbzBookAcquisitionLink = new Link("application/x-cbz", absoluteLinkURL, linkTitle);
                        }
                        else if ( linkType != null && linkType.startsWith( "application/x-cbr" ) && (linkRel == null || linkRel != null && linkRel.startsWith( "http://opds-spec.org/acquisition" )
                                && !linkRel.startsWith( "http://opds-spec.org/acquisition/buy" ))) {
                            currentOPDSEntry_.cbrBookAcquisitionLink = new Link("application/x-cbr", absoluteLinkURL, linkTitle);
                        }
                        else if ( linkType != null && linkType.startsWith( "application/pdf" ) && (linkRel == null || linkRel != null && linkRel.startsWith( "http://opds-spec.org/acquisition" )
                                && !linkRel.startsWith( "http://opds-spec.org/acquisition/buy" ))) {
                            currentOPDSEntry_.pdfBookAcquisitionLink = new Link( "application/pdf",
                                    absoluteLinkURL, linkTitle );
                        }
                        else if ( linkType != null && linkType.equals( "text/html" ) && linkRel == null ) {
                            currentOPDSEntry_.htmlLink = new Link( "text/html", absoluteLinkURL, linkTitle );
                        }
                        else if ( linkType != null && linkType.equals( "text/html" ) && (linkTitle != null && linkTitle.startsWith( "Buy Now" )) ) {
                            // An HTML page whose title starts with Buy Now gets the catalog's
                            // referrer appended and is also listed among the related links.
                            absoluteLinkURL = combineWithReferrerForCatalog(opdsCatalogUrl, absoluteLinkURL);
                            currentOPDSEntry_.htmlAcquisitionLink = new Link( "text/html", absoluteLinkURL, linkTitle );
                            currentOPDSEntry_.relatedLinks.add( currentOPDSEntry_.htmlAcquisitionLink );
                        }
                        else if ( linkType != null && linkType.contains( "image" ) ) {
                            byte[] linkBase64Data = null;
                            if ( linkHref != null ) {
                                if ( linkHref.contains( "base64" ) ) {
                                    // data:image/jpeg;base64,...
                                    linkBase64Data = getImageDataFromString( linkHref );
                                    // Set the linkURL to null; so it doesn't get set.
                                    absoluteLinkURL = null;
                                }
                            }
                            // Rels are matched exactly, and an image link with any other rel is
                            // ignored. The base64 field is assigned even when it is null, so a
                            // later URL image clears the bytes from an earlier data URI of the
                            // same kind.
                            if ( linkRel != null
                                    && (linkRel.equals( "http://opds-spec.org/thumbnail" )
                                        || linkRel.equals( "http://opds-spec.org/image/thumbnail" )
                                        || linkRel.equals( "x-stanza-cover-image-thumbnail" )
                                        || linkRel.equals( "http://opds-spec.org/opds-cover-image-thumbnail" ) )) {
                                currentOPDSEntry_.thumbnailImageBase64Data = linkBase64Data;
                                if ( absoluteLinkURL != null ) {
                                    currentOPDSEntry_.thumbnailImageUrl = relativeToURL( absoluteLinkURL, opdsCatalogUrl );
                                }
                            }
                            else if ( linkRel != null
                                    && (linkRel.equals( "http://opds-spec.org/cover" )
                                            || linkRel.equals( "http://opds-spec.org/image" )
                                            || linkRel.equals( "x-stanza-cover-image" ) 
                                            || linkRel.equals( "http://opds-spec.org/opds-cover-image" )))
                            {
                                currentOPDSEntry_.coverImageBase64Data = linkBase64Data;
                                if ( absoluteLinkURL != null ) {
                                    currentOPDSEntry_.coverImageUrl = relativeToURL( absoluteLinkURL, opdsCatalogUrl );
                                }
                            }
                        }
                        else if ( linkRel != null && linkRel.equals( "http://opds-spec.org/acquisition/buy" ) ) {
                            absoluteLinkURL = combineWithReferrerForCatalog(opdsCatalogUrl, absoluteLinkURL);
                            buyLink = new Link( linkType, absoluteLinkURL, linkTitle );
                        }
                        // Otherwise, add to the array of related links.
                        else if ( linkRel != null && 
                                (linkRel.equals( "related" ) || linkRel.equals( "alternate" ) || 
                                        linkRel.equals( "Author Search" )) ) 
                        {
                            if ( !excludeRelatedLinkWithUrl(absoluteLinkURL, linkTitle) && !isItunes_ ) {
                                absoluteLinkURL = combineWithReferrerForCatalog(opdsCatalogUrl, absoluteLinkURL);
                                Link link = new Link( linkType, absoluteLinkURL, linkTitle );
                                currentOPDSEntry_.relatedLinks.add( link );
                            }
                        }
                    }
                }
            }
        }
        // <entry>
        else if ( tagName != null && tagName.equals( "entry" ) ) {
            parsingEntry_ = true;

            // In single-entry mode the entry element can be the document root, so its xmlns
            // attributes are scanned as they would be for a feed.
            if ( requestForBookDetails && !loadingAudiobookContents_ ) {
                currentOPDSEntry_ = new OPDSEntry();
                parseNamespaces( attributes );
            }
            else
                currentOPDSEntry_ = new OPDSEntry();
        }
        // <feed>
        else if ( tagName != null && tagName.equals( "feed" ) ) {
            // Feed start: the feed that parseOPDSFeed returns is created here, and the root's
            // namespace declarations define the prefixed names used afterwards.
            opdsFeed = new OPDSFeed();
            parseNamespaces( attributes );
        }
        else if ( tagName != null && tagName.equals( "updated" ) ) {
            currentText_ = "";
        }
        else if ( tagName != null && tagName.equals( "author" ) ) {
            parsingAuthor_ = true;
        }
        else if ( parsingAuthor_ && tagName != null && tagName.equals( "name" ) ) {
            currentText_ = "";
        }
        else if ( tagName.equals( openSearchItemsPerPageElement_ ) )
        {
            currentText_ = "";
        }
        else if ( tagName != null && tagName.equals( "title" ) ) {
            currentText_ = "";
        }

        // <link> on the feed: search description, search template, next page and facets
        else if ( tagName != null && tagName.equals( "link" ) ) {
            String linkType = attributes.getValue( "type" );
            String linkHref = attributes.getValue( "href" );
            String linkRel = attributes.getValue( "rel" );

            if ( linkHref != null ) {
                linkHref = linkHref.trim();

                // The OpenSearch description link needs both its type and the search rel;
                // atom-typed links are then sorted by rel into search template, next page or
                // facet.
                if ( linkType != null
                        && linkType.equals( "application/opensearchdescription+xml" )
                        && (linkRel != null && linkRel.equals( "search" )) ) {
                    opdsFeed.openSearchDescriptionUrl =  relativeToURL( linkHref, opdsCatalogUrl );
                }
                else if ( linkType != null
                        && linkType.startsWith( "application/atom+xml" ) ) {
                    if ( linkRel != null && linkRel.equals( "search" ) ) {
                        // Search templates keep their braces, such as a {searchTerms} placeholder,
                        // because relativeToURL escapes and then restores them.
                        opdsFeed.searchUrlStringTemplate = relativeToURL( linkHref, opdsCatalogUrl );
                    }
                    else if ( linkRel != null && linkRel.equals( "next" ) ) {
                        opdsFeed.moreEntriesUrl =  relativeToURL( linkHref, opdsCatalogUrl );
                    }
                    else if ( linkRel != null
                            && linkRel.equals( "http://opds-spec.org/facet" )) {
                        String absoluteLinkURL = relativeToURL( linkHref, opdsCatalogUrl );
                        // Facet attributes are read by their literal prefixed names, not through
                        // the prefixes found by parseNamespaces.
                        String opdsFacetGroup = attributes.getValue( "opds:facetGroup" );

                        String facetTitle = attributes.getValue( "title" );
                        String opdsActiveFacet = attributes.getValue( "opds:activeFacet" );
                        // A flag is set only for the exact string true; any other value or a
                        // missing attribute counts as false.
                        boolean isActive = opdsActiveFacet != null && opdsActiveFacet.equals( "true" );
                        String defaultFacetAttributeValue = attributes.getValue( "is:defaultFacet" );
                        boolean isDefaultFacet = defaultFacetAttributeValue != null && defaultFacetAttributeValue.equals( "true" );

                        String defaultFacetsLinkAttributeValue = attributes.getValue( "is:defaultFacetsLink" );
                        boolean isDefaultFacetsLink = defaultFacetsLinkAttributeValue != null && defaultFacetsLinkAttributeValue.equals( "true" );

                        // Total number of items in a facet (thr:count), or '0'
                        String countStr = attributes.getValue(thrCount_);
                        int facetCount;
                        try
                        {
                            // A missing attribute makes this parseInt(null), which throws, so the
                            // count falls to 0, as it does for non-numeric text.
                            facetCount = Integer.parseInt(countStr);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            facetCount = 0;
                        }

                        // Create an OPDSFacet:
                        if ( opdsFeed.facets == null ) {
                            opdsFeed.facets = new OPDSFacets();
                        }

                        // A link marked as the default facets link goes to its own list, without
                        // count or active flags.
                        if ( !isDefaultFacetsLink ) {
                            opdsFeed.facets.addFacet( facetTitle, opdsFacetGroup, absoluteLinkURL, facetCount, isActive, isDefaultFacet );
                        }
                        else {
                            opdsFeed.facets.addDefaultFacet( facetTitle, opdsFacetGroup, absoluteLinkURL );
                        }
                    }
                }
            }
        }
    }


    /*
     * Reads the xmlns:prefix declarations and builds the prefixed element
     * and attribute names used while parsing.
     */
    private void parseNamespaces( Attributes attributes ) {
        // Example: xmlns:dc with the Dublin Core terms URI sets the prefix dc and the names
        // dc:language, dc:issued, dc:type and dc:extent; declarations with other URIs and plain
        // attributes are skipped.
        int nl = attributes.getLength();
        for ( int i = 0; i < nl; ++i ) {
            String prefixUriKeyValue = attributes.getLocalName( i );
            String[] prefixUriSplit = null;
            if ( prefixUriKeyValue != null ) {
                // Splits into at most two parts, so xmlns:dc gives xmlns and dc; a name without a
                // colon gives one part and is ignored.
                prefixUriSplit = prefixUriKeyValue.split( ":", 2 );
            }
            String prefix;
            String uri = attributes.getValue( i );
            if ( prefixUriSplit != null
                    && prefixUriSplit.length == 2
                    && prefixUriSplit[ 0 ] != null
                    && prefixUriSplit[ 0 ].equals( "xmlns" ) ) {
                prefix = prefixUriSplit[ 1 ];

                // URIs must match exactly, including the trailing slash.
                if ( uri.equals( "http://purl.org/dc/terms/" ) ) {
                    dctermsNamespace_ = prefix;
                    // dc:language or dcterms:language
                    dctermsLanguage_ = String.format( "%1$s:language", dctermsNamespace_ );
                    dctermsIssued_ = String.format( "%1$s:issued", dctermsNamespace_ );
                    dctermsType_ = String.format( "%1$s:type", dctermsNamespace_ );
                    dctermsExtent_ = String.format( "%1$s:extent", dctermsNamespace_ );
                    thrCount_ = String.format( "%1$s:count", thrNamespace_ );
                }
                else if ( uri.equals( "http://opds-spec.org/2010/catalog" ) ) {
                    opdsNamespace_ = prefix;
                }
                else if ( uri.equals( "http://a9.com/-/spec/opensearch/1.1/" ) ) {
                    opensearchNamespace_ = prefix;
                    openSearchItemsPerPageElement_ = String.format( "%1$s:itemsPerPage", opensearchNamespace_ );
                }
                else if ( uri.equals( "http://purl.org/syndication/thread/1.0" ) ) {
                    thrNamespace_ = prefix;
                    // The thread prefix gives the facet count attribute name, for example
                    // thr:count.
                    thrCount_ = String.format( "%1$s:count", thrNamespace_ );
                }
            }
        }
    }

    /**
     * A parser may split one text node across several calls, so text is appended rather than
     * assigned.
     */
    @Override
    public void characters( char[] ch, int start, int length ) {
        currentText_ += new String( ch, start, length );
    }

    // tag is a non-namespace aware tag
    @Override
    public void endElement( String nsURI, String strippedName, String tagName ) {
        // Inside HTML content each end tag other than content itself is appended as a closing tag,
        // and the method returns early, skipping the buffer reset at the end.
        if ( parsingHTMLContent_ && tagName != null && !tagName.equals( "content" ) && currentText_ != null ) {
            currentText_ += String.format( "</%1$s>", tagName );
            return;
        }

        if ( parsingEntry_ ) {
            // </entry>
            if ( tagName != null && tagName.equals( "entry" ) ) {
                // In feed mode the kept entry is appended and then cleared, while a filtered entry
                // stays current until the next entry start replaces it; in single-entry mode the
                // entry is kept for parseOPDSEntry to return.
                parsingEntry_ = false;
                // Banned or ignored entries are not added to the feed.

                if ( !requestForBookDetails && !isBannedBook(currentOPDSEntry_) &&
                        !ignoreEntry( currentOPDSEntry_ )) {
                    // Add to the feed:
                    if (opdsFeed != null) {
                        opdsFeed.opdsEntries.add( currentOPDSEntry_ );
                    }

                    currentOPDSEntry_ = null;
                }

            }
            else if ( tagName != null && tagName.equals( "title" ) ) {
                // In single-entry mode the full title is stored separately, and the short title is
                // filled only when it is still empty.
                if ( requestForBookDetails ) {
                    currentOPDSEntry_.fullEntryTitle = stringByDecodingHTMLEntities( currentText_ ).trim();
                    // Only set the title if we're not overwriting an existing title:
                    if ( currentOPDSEntry_.title == null )
                        currentOPDSEntry_.title = stringByDecodingHTMLEntities( currentText_ ).trim();
                }
                else {
                    currentOPDSEntry_.title = stringByDecodingHTMLEntities( currentText_ ).trim();
                    if ( isItunes_ ) {
                        wasParsedRSSItunesAsXML_ = true;

                        // iTunes titles look like "Title - Author"; separate out the author name:
                        String[] itunesTitleAndAuthor = currentOPDSEntry_.title.split( " - ", 2 );
                        // Example: A - B gives title A and subText B; because the split stops at
                        // two parts, A - B - C gives A and B - C, and a title without the
                        // separator stays whole.
                        if ( itunesTitleAndAuthor != null && itunesTitleAndAuthor.length == 2 ) {
                            currentOPDSEntry_.subText = itunesTitleAndAuthor[ 1 ]
                                    .trim();
                            currentOPDSEntry_.title = itunesTitleAndAuthor[ 0 ].trim();
                        }

                    }
                }
            }

            else if ( tagName != null && tagName.equals( "updated" ) ) {
                currentOPDSEntry_.lastUpdated = currentText_;
            }
            else if ( tagName != null && tagName.equals( "id" ) ) {
                currentOPDSEntry_.uniqueId = currentText_;
            }
            else if ( tagName != null && tagName.equals( "im:image" ) ) {
                // Assume currentText stores the URL string
                if ( currentText_ != null ) {
                    // The first im:image becomes the thumbnail and each later one the cover,
                    // overwriting any earlier cover.
                    if ( currentOPDSEntry_.thumbnailImageUrl == null )
                        currentOPDSEntry_.thumbnailImageUrl = currentText_;
                    else
                        currentOPDSEntry_.coverImageUrl = currentText_;
                }
            }
            else if ( tagName != null && tagName.equals( "im:artist" ) ) {
                currentOPDSEntry_.authors.add( currentText_ );
            }
            // <im:price>2.99</im:price>
            else if ( tagName != null && tagName.equals( "im:price" ) ) {
                currentOPDSEntry_.price = currentText_;
            }
            else if ( tagName != null && tagName.equals( "opds:price" ) ) {
                // The price end tag completes a pending buy link: it is added to the related links
                // with a localized title formatted from the price text and the currency, then
                // cleared, so the next price needs its own buy link.
                if (buyLink != null) {
                    currentOPDSEntry_.relatedLinks.add(new Link(
                            buyLink.type, buyLink.href,
                            context.getString(R.string.book_fragment_buy_for, currentText_, buyCurrency),
                            true
                    ));
                    buyLink = null;
                }
            }
            // <im:releaseDate>2012-03-09T08:00:00-07:00</im:releaseDate>
            else if ( tagName != null && tagName.equals( "im:releaseDate" ) ) {
                // Keeps the first four characters, the year, such as 2012 from the sample above.
                currentOPDSEntry_.published = currentText_.substring( 0, 4 );
            }

            // </author>
            else if ( tagName != null && tagName.equals( "author" ) ) {
                parsingAuthor_ = false;
            }

            else if ( tagName != null && tagName.equals( "contributor" ) ) {
                // A contributor that never received a name is not added.
                if (contributor.name != null) {
                    currentOPDSEntry_.contributors.add(contributor);
                    contributor = null;
                }
                parsingContributor_ = false;
            }

            // <dc:language>eng</dc:language>
            else if ( tagName != null && tagName.equals( dctermsLanguage_ ) ) {
                currentOPDSEntry_.language = currentText_;
            }
            // <dc:issued>1960</dc:issued>
            else if ( tagName != null && tagName.equals( dctermsIssued_ )) {
                // Only a whole positive integer is kept: 1960 is stored, text such as 1960-05-01
                // makes parseInt throw and is ignored, and 0 or a negative value is skipped.
                try {
                    int published = Integer.parseInt(currentText_);
                    if (published > 0) {
                        currentOPDSEntry_.published = currentText_;
                    }
                } catch (Exception ignore) {}
            }
            // <dc:type>Sound</dc:type>
            else if ( tagName != null && tagName.equals( dctermsType_ )) {
                // The match ignores case and surrounding spaces; any other type leaves isSound
                // unchanged.
                if (currentText_ != null && currentText_.length() > 0) {
                    if (currentText_.trim().equalsIgnoreCase( "sound" )) {
                        currentOPDSEntry_.isSound = true;
                    }
                }
            }
            // <dc:extent>3394 KB</dc:extent>
            // Joins the leading numeric words, ignoring commas.
            else if (tagName != null && tagName.equals( dctermsExtent_ )) {
                String extent = "";
                int extentInt;

                if (currentText_.length() > 0) {
                    // Example: 3,394 KB becomes 3394 and KB; 3394 parses, KB stops the loop, and
                    // extent is 3394. Numbers are joined as digits, so 1 200 pages gives 1200, 007
                    // gives 7, and text that starts with a word gives nothing.
                    String[] pages = currentText_.replaceAll(",","").split("\\s");
                    if (pages!=null)
                        for (String page : pages)
                        {
                            try
                            {
                                extentInt = Integer.parseInt(page);
                                extent+= extentInt;
                            }
                            catch(Exception e2)
                            {
                                break;
                            }
                        }
                }

                if (!TextUtils.isEmpty(extent))
                {
                    try
                    {
                        // A joined value past the int range makes this parseInt throw, which is
                        // printed and leaves extent unset.
                        currentOPDSEntry_.extent = Integer.parseInt(extent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            else if ( tagName != null && tagName.equals( "summary" ) ) {
                currentOPDSEntry_.summary = stringByDecodingHTMLEntities( currentText_ );
            }
            
            // <rights>Creative Commons</rights>
            else if (tagName != null && tagName.equals( "rights" )) {
                // Rights text containing that licence domain is wrapped in an anchor whose href is
                // the whole text; anything else is stored as it is.
                if (currentText_.contains( "creativecommons.org" ))
                    currentOPDSEntry_.rights = String.format("<a href='%1$s'>Creative Commons</a>", currentText_);
                else
                    currentOPDSEntry_.rights = currentText_;
            }

            else if ( tagName != null && tagName.equals( "name" ) && currentText_ != null ) {
                // Each author name is added and also joined into subText: a first name A gives A,
                // then a second name B gives A, B.
                if (parsingAuthor_) {
                    currentOPDSEntry_.addAuthor(currentText_);
                    // NB: A subText is also populated here:
                    if ( currentOPDSEntry_.authors.size() > 1 ) {
                        currentOPDSEntry_.subText = String.format("%1$s, %2$s", currentOPDSEntry_.subText, currentText_).trim();
                    }
                    else {
                        currentOPDSEntry_.subText = currentText_.trim();
                    }
                }
                else if (parsingContributor_ && currentText_ != null && currentText_.length() > 0) {
                    if (contributor != null) {
                        contributor.name = currentText_;
                    }
                }
            }
            else if ( tagName != null && tagName.equals( "uri" ) && currentText_ != null ) {
                if (parsingContributor_ && currentText_ != null && currentText_.length() > 0) {
                    if (contributor != null) {
                        contributor.uri = currentText_;
                    }
                }
            }

            else if ( tagName != null && tagName.equals( "content" ) && currentText_ != null ) {
                // HTML content keeps its re-serialized markup, is decoded, and ends HTML mode;
                // plain text content fills subText instead, except in isItunes_ mode.
                if ( parsingHTMLContent_ ) {
                    currentOPDSEntry_.content = stringByDecodingHTMLEntities( currentText_ );
                    parsingHTMLContent_ = false;
                }
                else if ( !isItunes_ ) {
                    // Store plain text content in the subtext field
                    currentOPDSEntry_.subText = stringByDecodingHTMLEntities( currentText_ ).trim();
                }
            }
        }
        else if ( tagName != null && tagName.equals( "title" ) ) {
            // Feed-level end tags store the title, the publisher name and the items per page.
            opdsFeed.title = currentText_.trim();
        }
        else if ( tagName != null && tagName.equals( "author" ) ) {
            parsingAuthor_ = false;
        }
        // <name>
        else if ( parsingAuthor_ && tagName != null && tagName.equals( "name" ) ) {
            opdsFeed.catalogPublisherName = currentText_;
        }
        else if ( tagName != null && tagName.equals(openSearchItemsPerPageElement_)) {
            // A non-numeric value is printed and leaves itemsPerPage unchanged.
            try {
                opdsFeed.itemsPerPage = Integer.parseInt(currentText_);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reset after every handled end tag so text belongs to one element; HTML mode has already
        // returned, which keeps the text accumulating.
        currentText_ = "";
    }

    /**
     * The text is URL-decoded as UTF-8, so %20 becomes a space. A malformed escape such as a lone
     * % makes decode throw; the exception is printed and the text comes back unchanged, and a null
     * input comes back as null.
     */
    private String stringByDecodingHTMLEntities( String htmlString ) {
        try { 
            // A plus sign is text here, not an encoded space, so it is kept as it is.
            htmlString = URLDecoder.decode(htmlString.replace("+", "%2B"), "UTF-8"); }
        catch (Exception e)
        {
             e.printStackTrace(); 
        }
        return htmlString;
    }
    
    /**
     * Runs only when censoring is on; it matches two fixed titles exactly, and those titles have
     * already been decoded and trimmed at the title end tag.
     */
    private boolean isBannedBook( OPDSEntry opdsEntry )
    {
        if ( !doCensor_ )
            return false;
        if ( opdsEntry == null || opdsEntry.title == null )
            return false;
        return opdsEntry.title.equals("The Kama Sutra") ||
                opdsEntry.title.equals("Le Kama Sutra");
    }

    /**
     * Drops one personal-shelf entry of a particular catalog and, when paid books are excluded,
     * entries whose catalog link starts with a store path.
     */
    private boolean ignoreEntry( OPDSEntry opdsEntry )
    {
        return (opdsEntry.title != null && opdsEntry.title.equals("My Books") && opdsEntry.catalogUrl != null &&
                    opdsEntry.catalogUrl.equals("http://www.baenebooks.com/stanza.aspx?feed=mybooks")) ||
            (!Config.config.INCLUDE_PAID_BOOKS && opdsEntry.catalogUrl != null && opdsEntry.catalogUrl.startsWith("http://www.feedbooks.com/store"));


	}
	/**
	 * Matches a data URI whose media type starts with image/ and whose parameters end in base64;
	 * group 1 is the payload after the comma.
	 */
	private static final Pattern BASE_64_REG_EXP = Pattern.compile("^data:image/.+;.*base64,(.*)$");

	/**
	 * Returns a byte array of the data contained in the data string.
	 * Returns null if data:image/.+;.*base64 data isn't there. If it is,
	 * then it returns a byte array of the image data.
	 */
	public static byte[] getImageDataFromString(String dataStr) {
		// The pattern is anchored at both ends, so find must match the whole string, and
		// groupCount is 1 for this pattern. Base64.decode throws IllegalArgumentException on bad
		// input, and that is not caught here.
		Matcher m = BASE_64_REG_EXP.matcher(dataStr);
		if (m.find()) {
			if (m.groupCount() >= 1)
			{
				return Base64.decode(m.group(1), Base64.DEFAULT);
			}
		}
		return null;
	}


    private static boolean excludeRelatedLinkWithUrl( String newLinkURL, String linkTitle ) {
        return false;
    }

    // Resolves a relative URL against the catalog URL.
    private static String relativeToURL(String relativeURLString, String catalogUrl) {
        // A null base or a null href returns the href unchanged.
        if (catalogUrl != null && relativeURLString != null) {
            // Escape braces of search templates so URI accepts them
            relativeURLString = relativeURLString.replace("{","%7b");
            relativeURLString = relativeURLString.replace("}","%7d");

            try {
                // Example: href next.xml against a catalog URL ending in /opds/root.xml resolves
                // to next.xml in the same directory, and search?q={searchTerms} resolves too and
                // gets its braces back; an absolute href is kept as it is.
                URI nUrl = new URI(relativeURLString);
                if (!nUrl.isAbsolute()) {
                    URI base = new URI(catalogUrl);
                    URI abs = base.resolve(relativeURLString);
                    relativeURLString = abs.toString();
                }
            }
            catch (URISyntaxException e)
            {
                // A malformed href or base is printed, and the href is returned unresolved.
                e.printStackTrace();
            }
            // Absolute URLs get their braces back too
            relativeURLString = relativeURLString.replace("%7b","{");
            // Any lowercase %7b or %7d already in the href, not only an escaped brace, comes out
            // as a brace.
            relativeURLString = relativeURLString.replace("%7d","}");
        }

        return relativeURLString;
    }

	/*
	 * Appends a referrer to the link URL for known catalogs.
	 */
	private static String combineWithReferrerForCatalog(String catalogUrl, String linkURL) {

		// Catalog URLs are compared exactly, so another path or scheme on the same host gets no
		// parameter.
		if ("http://www.feedbooks.com/catalog.atom".equals(catalogUrl)) {
			linkURL = combineWithReferrer(linkURL, "referer=YOUR_FEEDBOOKS_REFERRER_ID");
		}
        else if ("http://opds.litres.ru/".equals(catalogUrl)) {
            linkURL = combineWithReferrer(linkURL, "lfrom=YOUR_LITRES_PARTNER_ID");
        }

		return linkURL;
	}

	private static String combineWithReferrer(String linkURL, String referrerString) {
		// Example: book?id=1 becomes book?id=1& plus the parameter, while book becomes book? plus
		// the parameter; the parameter always goes at the very end, after a fragment if there is
		// one.
		if (linkURL.contains("?")) {
			linkURL = linkURL + "&" + referrerString;
		}
		else {
			linkURL = linkURL + "?" + referrerString;
		}
		return linkURL;
	}
}

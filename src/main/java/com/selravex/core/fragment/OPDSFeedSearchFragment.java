/*
 * Runs catalog searches for an OPDS feed fragment by filling a URL template with the query and
 * loading the parsed feed into the inherited list. When arguments carry no template but do carry
 * an OpenSearch description URL, onCreate starts a request that parses that description into a
 * template. A query that arrives before the template does is parked in pendingSearchQuery and
 * replayed by the success callback. Both request kinds use this fragment as their tag and cancel
 * earlier tagged requests before queuing, so only the newest one stays queued.
 */
package com.selravex.core.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selravex.core.model.OPDSFeed;
import com.selravex.core.util.OPDSParser;
import com.selravex.core.util.OpenSearchDescriptionParser;
import com.selravex.core.util.Utils;
import com.selravex.core.volley.MyVolleyRequest;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class OPDSFeedSearchFragment extends OPDSFeedFragment {

    /**
     * Null until supplied by arguments or parsed from the description; while it is null and a
     * description URL exists, searches are deferred.
     */
    String searchUrlStringTemplate;
    private String openSearchDescriptionUrl;
    String pendingSearchQuery;
    /**
     * True from queuing the description request until either callback runs or the view is
     * destroyed; it keeps a second fetch from starting.
     */
    boolean openSearchDescriptionRequestRunning;

    public static OPDSFeedSearchFragment newInstance(String opdsCatalogUrl, String searchUrlStringTemplate, String openSearchDescriptionUrl) {
        OPDSFeedSearchFragment searchFragment = new OPDSFeedSearchFragment();
        Bundle args = new Bundle();
        args.putString("catalog_url", opdsCatalogUrl);
        args.putString("search_url_string_template", searchUrlStringTemplate);
        args.putString("open_search_description_url", openSearchDescriptionUrl);
        searchFragment.setArguments(args);
        return searchFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchUrlStringTemplate = getArguments().getString("search_url_string_template");
            openSearchDescriptionUrl = getArguments().getString("open_search_description_url");
            getNewSearchTemplate();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag lets a later forced search start a fresh description fetch once the
        // view returns.
        openSearchDescriptionRequestRunning = false;
        super.onDestroyView();
    }

    @Override
    protected boolean isSearchFragment() {
        return true;
    }

    /**
     * Nothing is fetched on its own here; the adapter is told data is ready and stops appending,
     * so the grid shows an empty list until a search runs.
     */
    @Override
    protected void getNewList() {
        genericEndlessAdapter.onDataReady();
        genericEndlessAdapter.stopAppending();
        setGridShownNoAnimation(true);
    }

    private void getNewSearchTemplate() {
        // Returns early when a template already exists, when there is no description URL, or when
        // a fetch is already in flight.
        if (searchUrlStringTemplate != null || openSearchDescriptionUrl == null || openSearchDescriptionRequestRunning)// no need to get search template if we got it
            return;
        try {
            MyVolleyRequest<String> myVolleyRequest = new MyVolleyRequest<String>(getActivity(), null, opdsCatalogUrl, openSearchDescriptionUrl, null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    openSearchDescriptionRequestRunning = false;
                    searchUrlStringTemplate = response;
                    // Replays a deferred query with force off, so a null template parks the query
                    // again rather than looping into another fetch.
                    if (pendingSearchQuery != null)
                        getNewSearchList(pendingSearchQuery, false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    openSearchDescriptionRequestRunning = false;
                    Utils.showToastError(OPDSFeedSearchFragment.this.getActivity());
                    searchUrlStringTemplate = null;
                }
            }) {
                @Override
                protected String doInBackground(String requestUrl) throws IOException, ParserConfigurationException, SAXException {
                    return new OpenSearchDescriptionParser().parseOpenSearchTemplate(requestUrl);
                }

                @Override
                protected Context getContextForDialog() {
                    return OPDSFeedSearchFragment.this.getActivity();
                }
            };
            myVolleyRequest.setTag(this);
            // Also drops any pending search request, since both kinds share this tag.
            mRequestQueue.cancelAll(this);
            mRequestQueue.add(myVolleyRequest);
            openSearchDescriptionRequestRunning = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getNewSearchList(String query, boolean forceFetchOpenSearchTemplate) {
        // With no template yet, the query is stored and the template fetch restarts only when
        // forced and none is running; the fetch's success callback re-issues the search.
        if (searchUrlStringTemplate == null && openSearchDescriptionUrl != null) {
            pendingSearchQuery = query;
            if (!openSearchDescriptionRequestRunning && forceFetchOpenSearchTemplate)// if we get a template, list is requested again
                getNewSearchTemplate();
            return;
        }
        pendingSearchQuery = null;
        try {
            // Requires a non-null template; reaching here with both the template and the
            // description URL null throws, and the catch shows an error and clears the list.
            final String searchUrl = generateSearchTemplateUrl(opdsCatalogUrl, query);

            MyVolleyRequest<OPDSFeed> myVolleyRequest = new MyVolleyRequest<OPDSFeed>(getActivity(), null, opdsCatalogUrl, searchUrl, null, new Response.Listener<OPDSFeed>() {
                @Override
                public void onResponse(OPDSFeed response) {
                    setNewList(response, false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.showToastError(OPDSFeedSearchFragment.this.getActivity());
                    setNewList(null, false);
                }
            }) {
                @Override
                protected OPDSFeed doInBackground(String requestUrl) throws IOException, ParserConfigurationException, SAXException {
                    return new OPDSParser(OPDSFeedSearchFragment.this.getActivity()).parseOPDSFeed(OPDSFeedSearchFragment.this.opdsCatalogUrl, requestUrl);

                }

                @Override
                protected Context getContextForDialog() {
                    return OPDSFeedSearchFragment.this.getActivity();
                }
            };
            myVolleyRequest.setTag(this);
            mRequestQueue.cancelAll(this);
            mRequestQueue.add(myVolleyRequest);
            // Passes false while the request is pending; the success or error callback then calls
            // setNewList.
            setGridShownNoAnimation(false);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToastError(getActivity());
            setNewList(null, false);
        }
    }

    /**
     * Example: template "s?q={searchTerms}&p={startPage?}&l={language?}" with query "a b" becomes
     * "s?q=a%20b&p=0&l=".
     */
    private String generateSearchTemplateUrl(String opdsCatalogUrl, String query) {
        String searchUrlStringTemplate = OPDSFeedSearchFragment.this.searchUrlStringTemplate;
        // Only the first occurrence is replaced, and the required form wins over the optional one
        // when both appear.
        if (searchUrlStringTemplate.contains("{searchTerms}")) {
            searchUrlStringTemplate = searchUrlStringTemplate.replaceFirst("\\{searchTerms\\}", Uri.encode(query));
        } else if (searchUrlStringTemplate.contains("{searchTerms?}")) {
            searchUrlStringTemplate = searchUrlStringTemplate.replaceFirst("\\{searchTerms\\?\\}", Uri.encode(query));
        }
        searchUrlStringTemplate = searchUrlStringTemplate.replaceFirst("\\{startPage\\?\\}", "0");
        // Any remaining brace placeholder, including a second search-terms one, is removed; the
        // non-greedy pattern stops at the first closing brace.
        String searchUrl = searchUrlStringTemplate.replaceAll("\\{.+?\\}", "");
        // Searches from this one exact catalog URL keep its free-only filter by appending it to
        // the search URL.
        if ("http://www.feedbooks.com/catalog.atom?free=true".equals(opdsCatalogUrl)) {
            searchUrl += "&free=true";
        }
        // Search URLs on this host get fixed extra parameters; they are joined with "&", which
        // presumes the URL already has a query string.
        if (searchUrl.contains("itunes.apple.com")) {
            searchUrl += "&entity=ebook&&limit=200&attribute=allTrackTerm";
        }
        return searchUrl;
    }

}

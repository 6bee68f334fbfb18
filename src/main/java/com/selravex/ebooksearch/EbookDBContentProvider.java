/*
 * Concrete provider keeping every default of AbstractEbookDBContentProvider; its implicit
 * constructor selects non-debug mode.
 */
package com.selravex.ebooksearch;

public class EbookDBContentProvider extends AbstractEbookDBContentProvider {
}

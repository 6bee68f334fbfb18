package com.selravex.ebooksearchfree.fragment;

import com.selravex.ebooksearch.fragment.EbookFragment;

/**
 * The free edition's book screen. AbsBookFragment creates it by reflection, so it keeps the
 * public no-argument constructor.
 */
public class EbookFreeFragment extends EbookFragment
{
}

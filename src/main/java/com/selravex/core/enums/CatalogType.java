package com.selravex.core.enums;

/**
 * Two catalog kinds, bonjur and custom, with no data or behaviour.
 */
public enum CatalogType
{
	bonjur, custom;
}

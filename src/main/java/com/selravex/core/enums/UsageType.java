package com.selravex.core.enums;

/**
 * Two usage kinds, conversion and detail, with no data or behaviour.
 */
public enum UsageType
{
	conversion, detail;
}

package com.selravex.core.enums;

/**
 * Kind of user in the first-start log. Constant names are used as written.
 */
public enum UserType
{
	new_user, new_user_cracked;
}

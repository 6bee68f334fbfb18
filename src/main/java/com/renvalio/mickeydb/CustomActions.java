package com.renvalio.mickeydb;

/**
 * Base of the application's own actions classes.
 */
public abstract class CustomActions extends ContentProviderActions {
}

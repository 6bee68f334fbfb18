/*
 * Serializable name and URI pair for a contributor; both fields start null.
 */
package com.selravex.core.model;

import java.io.Serializable;

public class Contributor implements Serializable {

    private static final long serialVersionUID = 5131022153137926485L;

    public String name;
    public String uri;

    public Contributor(){
    }
}

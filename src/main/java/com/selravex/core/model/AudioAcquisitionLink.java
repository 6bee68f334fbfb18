/*
 * Immutable record of one audio download: URL, type string and file size, fixed at construction.
 * OPDSEntry creates these only after its own checks.
 */
package com.selravex.core.model;

import java.io.Serializable;

public class AudioAcquisitionLink implements Serializable {

    private static final long serialVersionUID = -5403359439779269219L;

    public final String url;
    public final String type;
    public final long fileSize;

    public AudioAcquisitionLink(String url, String type, long fileSize){
        this.url = url;
        this.type = type;
        this.fileSize = fileSize;
    }
}

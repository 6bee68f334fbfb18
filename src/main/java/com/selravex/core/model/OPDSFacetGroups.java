/*
 * Maps each facet group name to its list of facets and adds Java serialization to SimpleArrayMap
 * by writing the entries itself.
 */
package com.selravex.core.model;

import android.support.v4.util.SimpleArrayMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class OPDSFacetGroups extends SimpleArrayMap<String, ArrayList<OPDSFacet>> implements Serializable {
    private static final long serialVersionUID = 4576291161199140681L;

    public OPDSFacetGroups() {
        super();
    }

    /**
     * SimpleArrayMap is not Serializable and its entries are not written by default, so they are
     * written here one by one.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the count first, then each key followed by its value; readObject must read them
        // in exactly this order.
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeObject(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The superclass's no-argument constructor has already run and left the map empty. This
        // loop refills it with the count key-value pairs that writeObject wrote.
        for (int count = in.readInt(); count > 0; count--) {
            put((String) in.readObject(), (ArrayList<OPDSFacet>) in.readObject());
        }
    }
}

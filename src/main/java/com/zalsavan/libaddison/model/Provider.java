/*
 * Provider record whose equality and hash use only id; a null id hashes to 0.
 */
package com.zalsavan.libaddison.model;

public class Provider {

    public String id;
    public String name;
    public String ctv_type;
    public String location;

    @Override
    public boolean equals(Object obj) {
        Provider provider = (Provider) obj;
        return id.equals(provider.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}

package com.branevex.db.model;

import java.io.Serializable;

/**
 * A postal address as the server sends it with a bank.
 */
public class Address implements Serializable {

    private String addressLine;
    private String city;
    private String province;
    private String country;
    private String postalCode;

    public Address() {
    }

    @Override
    public String toString() {
        return "Address{" +
                "addressLine=" + addressLine +
                ", city=" + city +
                ", province=" + province +
                ", country=" + country +
                ", postalCode=" + postalCode +
                '}';
    }
}

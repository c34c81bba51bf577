/*
 * Plain container for a nested map from country keys to keyed lists of strings.
 */
package com.fenvirel.social.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CountriesModel {
    /**
     * LinkedHashMap keeps both levels in insertion order when iterated.
     */
    LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> countries;

    public LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> getCountries() {
        return countries;
    }

    public void setCountries( LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> countries) {
        this.countries = countries;
    }
}

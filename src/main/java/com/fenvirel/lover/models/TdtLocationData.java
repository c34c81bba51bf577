package com.fenvirel.lover.models;

/**
 * Top-level Tdt location result holding the structured address, formatted text and location. Each
 * part is null when the input lacks it.
 */
public class TdtLocationData {
    private TdtAddressComponent addressComponent;
    private String formatted_address;
    private TdtGps location;

    public TdtAddressComponent getAddressComponent() {
        return addressComponent;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public TdtGps getLocation() {
        return location;
    }

    public void setAddressComponent(TdtAddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public void setLocation(TdtGps location) {
        this.location = location;
    }
}

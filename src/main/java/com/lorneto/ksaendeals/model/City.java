/*
 * Plain holder that pairs a city's id with its display name.
 */
package com.lorneto.ksaendeals.model;

public class City {
    public String cityId;
    public String cityName;
}

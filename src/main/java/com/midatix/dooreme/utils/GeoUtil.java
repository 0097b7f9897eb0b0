/*
 * Formats a distance in metres: values below 1000 are truncated to whole 米 (999.9 gives "999米"),
 * and larger ones become 公里 with one decimal (1234 gives "1.2公里").
 */
package com.midatix.dooreme.utils;

public class GeoUtil {
    public static String formatDistance(double rawMeters) {
        String distText;

        if (rawMeters < 1000) {
            int convertedM = (int) rawMeters;
            distText = String.format("%s米", convertedM);
        } else {
            double convertedKm = rawMeters / 1000;
            distText = String.format("%s公里", String.format("%.1f", convertedKm));
        }

        return distText;
    }
}

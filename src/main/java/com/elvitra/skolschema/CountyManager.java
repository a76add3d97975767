/*
 * Maps between short county codes and county names taken from the counties_array string resource.
 * It keeps one static two-way map that both lookups share. Each lookup fills the map on first use,
 * and loadCounties rebuilds it.
 */
package com.elvitra.skolschema;

import android.content.Context;

@SuppressWarnings("unused")
public class CountyManager {
    /**
     * Filled only by loadCounties. getValue turns a code into a name and getKey turns a name into
     * a code.
     */
    private static TwoWayHashmap counties;

    public static String getCountyName(Context context, String countyCode){
        // The map is loaded only when it is missing or empty, so an already filled map keeps its
        // names until loadCounties is called directly.
        if(counties == null || counties.size() < 1)
            loadCounties(context);
        return (String) counties.getValue(countyCode);
    }

    public static String getCountyCode(Context context, String countyName){
        if(counties == null || counties.size() < 1)
            loadCounties(context);
        return (String) counties.getKey(countyName);
    }

    /**
     * Call after the resources change, for example after a locale switch; the FOREIGN check below
     * skips the rebuild when that name already matches.
     */
    public static void loadCounties(Context context){
        // Skip if already loaded with the names of the current resources
        if(counties != null && ((String)counties.getValue("FOREIGN")).equals(context.getResources().getStringArray(R.array.counties_array)[21]))
            return;

        // The map is built from scratch, so a rebuild replaces every name instead of mixing old
        // and new ones.
        counties = new TwoWayHashmap<>();

        // Codes are paired with counties_array by position: index 0 is the name for K and index 21
        // the name for FOREIGN. Reordering the array changes the name each code gets, and the
        // array needs at least 22 entries.
        counties.put("K", context.getResources().getStringArray(R.array.counties_array)[0]);
        counties.put("W", context.getResources().getStringArray(R.array.counties_array)[1]);
        counties.put("I", context.getResources().getStringArray(R.array.counties_array)[2]);
        counties.put("X", context.getResources().getStringArray(R.array.counties_array)[3]);
        counties.put("N", context.getResources().getStringArray(R.array.counties_array)[4]);
        counties.put("Z", context.getResources().getStringArray(R.array.counties_array)[5]);
        counties.put("F", context.getResources().getStringArray(R.array.counties_array)[6]);
        counties.put("H", context.getResources().getStringArray(R.array.counties_array)[7]);
        counties.put("G", context.getResources().getStringArray(R.array.counties_array)[8]);
        counties.put("BD", context.getResources().getStringArray(R.array.counties_array)[9]);
        counties.put("M", context.getResources().getStringArray(R.array.counties_array)[10]);
        counties.put("AB", context.getResources().getStringArray(R.array.counties_array)[11]);
        counties.put("D", context.getResources().getStringArray(R.array.counties_array)[12]);
        counties.put("C", context.getResources().getStringArray(R.array.counties_array)[13]);
        counties.put("S", context.getResources().getStringArray(R.array.counties_array)[14]);
        counties.put("AC", context.getResources().getStringArray(R.array.counties_array)[15]);
        counties.put("Y", context.getResources().getStringArray(R.array.counties_array)[16]);
        counties.put("U", context.getResources().getStringArray(R.array.counties_array)[17]);
        counties.put("O", context.getResources().getStringArray(R.array.counties_array)[18]);
        counties.put("T", context.getResources().getStringArray(R.array.counties_array)[19]);
        counties.put("E", context.getResources().getStringArray(R.array.counties_array)[20]);
        counties.put("FOREIGN", context.getResources().getStringArray(R.array.counties_array)[21]);
    }
}
